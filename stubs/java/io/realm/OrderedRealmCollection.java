/*
 * Stand-in for Realm written for this project: the ordered collection type shared by RealmList and
 * RealmResults.
 */
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
