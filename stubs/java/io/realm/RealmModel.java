/*
 * Stand-in for Realm written for this project: the marker interface of stored model classes.
 */
package io.realm;

public interface RealmModel {
}
