/*
 * Stand-in for Realm written for this project: sort order for RealmQuery.sort.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
