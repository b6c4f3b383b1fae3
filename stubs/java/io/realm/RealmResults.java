// Stand-in for the Realm library, which cannot run on a desktop JVM: live results of a query.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Every read runs the query against the store again, so the results follow later commits. The
 * conditions and the sort are read on the objects' fields by reflection.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<String> nullFields;
    private final String sortField;
    private final Sort sortOrder;

    RealmResults(Realm.Store store, Class<E> clazz, List<String> nullFields, String sortField, Sort sortOrder) {
        this.store = store;
        this.clazz = clazz;
        this.nullFields = nullFields;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    @Override
    public E get(int location) {
        return evaluate().get(location);
    }

    @Override
    public int size() {
        return evaluate().size();
    }

    public E first() {
        return get(0);
    }

    private List<E> evaluate() {
        List<E> matches = new ArrayList<>();
        rows:
        for (RealmObject row : store.of(clazz)) {
            for (String fieldName : nullFields) {
                if (read(row, fieldName) != null) {
                    continue rows;
                }
            }
            matches.add(clazz.cast(row));
        }
        if (sortField != null) {
            // Stable, with null lowest; descending reverses the order, not the list.
            Comparator<E> byField = (a, b) -> compare(read(a, sortField), read(b, sortField));
            matches.sort(sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
        }
        return matches;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable) a).compareTo(b);
    }

    private Object read(RealmObject row, String fieldName) {
        for (Class<?> c = row.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(row);
            } catch (NoSuchFieldException e) {
                // declared further up, if anywhere
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName
                + "' not found in table '" + clazz.getSimpleName() + "'.");
    }
}
