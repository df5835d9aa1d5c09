/*
 * Stand-in for Realm written for this project: the base class of stored model classes. The model
 * object itself is what the stand-in stores (see Realm), so deleting it removes this instance.
 */
package io.realm;

import java.util.Collections;

public abstract class RealmObject implements RealmModel {

    /** Removes this object from its class table and from every managed list that holds it. */
    public final void deleteFromRealm() {
        if (!Realm.isManaged(this)) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        Realm.checkInTransaction();
        Realm.delete(Collections.singletonList(this));
    }
}
