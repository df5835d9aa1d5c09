/*
 * Stand-in for Realm written for this project: the result of a RealmQuery, a snapshot of the
 * matching objects taken when the query ran.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    /** The instance queried, or null for a query over a RealmList. */
    private final Realm realm;
    private final List<E> items;

    RealmResults(Realm realm, List<E> items) {
        this.realm = realm;
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    public E last() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return items.get(items.size() - 1);
    }

    public boolean isValid() {
        return realm == null || !realm.isClosed();
    }

    /** Deletes every object in the results from the Realm; false when there was none. */
    public boolean deleteAllFromRealm() {
        if (items.isEmpty()) {
            return false;
        }
        Realm.checkInTransaction();
        Realm.delete(new ArrayList<>(items));
        modCount++;
        items.clear();
        return true;
    }
}
