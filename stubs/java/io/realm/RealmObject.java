// Stand-in for the Realm library, which cannot run on a desktop JVM: the base class of the stored models.
package io.realm;

import java.util.List;

public abstract class RealmObject implements RealmModel {
    /** The store's list that holds this object while it is managed, null when it is not. */
    List<RealmObject> rows;

    public final void deleteFromRealm() {
        rows.remove(this);
        rows = null;
    }
}
