// Stand-in for the Realm library, which cannot run on a desktop JVM: a query on the objects of one model class.
package io.realm;

import java.util.ArrayList;
import java.util.List;

/** isNull and sort change this query; the find methods give results that run it on every read. */
public class RealmQuery<E extends RealmObject> {
    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<String> nullFields = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> isNull(String fieldName) {
        nullFields.add(fieldName);
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, clazz, new ArrayList<>(nullFields), sortField, sortOrder);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return sort(fieldName, sortOrder).findAll();
    }
}
