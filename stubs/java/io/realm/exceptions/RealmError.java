/*
 * Stand-in for Realm written for this project: an unrecoverable error in Realm's storage.
 */
package io.realm.exceptions;

public class RealmError extends Error {

    public RealmError(String detailMessage) {
        super(detailMessage);
    }
}
