/*
 * Stand-in for Realm written for this project: a list of model objects. Once the object holding it
 * is managed, the list is managed too: changing it needs a write transaction, and an added object
 * is managed (an object with a @PrimaryKey is stored once, and the stored instance goes in).
 * Removing or clearing only unlinks; deleteAllFromRealm deletes the objects.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    final List<E> items = new ArrayList<>();
    /** The object whose field holds this list, set when that object is managed. */
    Object owner;

    public RealmList() {
    }

    private boolean isManagedList() {
        return owner != null && Realm.isManaged(owner);
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int location, E object) {
        if (object == null) {
            throw new IllegalArgumentException("RealmList does not accept null values.");
        }
        if (isManagedList()) {
            Realm.checkInTransaction();
            object = Realm.manage(object, true);
        }
        items.add(location, object);
        modCount++;
    }

    @Override
    public E remove(int location) {
        if (isManagedList()) {
            Realm.checkInTransaction();
        }
        modCount++;
        return items.remove(location);
    }

    @Override
    public void clear() {
        if (isManagedList()) {
            Realm.checkInTransaction();
        }
        modCount++;
        items.clear();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(null, () -> new ArrayList<>(items));
    }

    /** Deletes every object in the list from the Realm; false when there was none. */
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
