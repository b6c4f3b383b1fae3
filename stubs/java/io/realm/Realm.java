// Stand-in for the Realm library, which cannot run on a desktop JVM: one in-memory store per database path.
package io.realm;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An instance on the store of the default configuration. A managed object is the stored instance
 * itself, so its setters write straight into the store, and every result reads the store again.
 */
public class Realm {
    private static final Map<String, Store> stores = new HashMap<>();
    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    /** Databases are kept under the files dir of the given context, as files would be. */
    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
    }

    static synchronized File filesDir() {
        return filesDir;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** A store starts empty, as a new file does, so no migration runs; reopening keeps its data. */
    public static synchronized Realm getDefaultInstance() {
        Store store = stores.get(defaultConfiguration.path);
        if (store == null) {
            store = new Store();
            stores.put(defaultConfiguration.path, store);
        }
        return new Realm(store);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E object = newInstance(clazz);
        store.add(object);
        return object;
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        E copy = copy(object);
        store.add(copy);
        return copy;
    }

    /** The copy is not managed: it may go to another thread and be changed outside a transaction. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        return copy(object);
    }

    /** One writer at a time; writes are seen by every instance and result when they are made. */
    public void beginTransaction() {
        store.writeLock.lock();
    }

    public void commitTransaction() {
        store.writeLock.unlock();
    }

    /** The store outlives its instances, as the file does, so closing one leaves the others open. */
    public void close() {
    }

    private static <E extends RealmObject> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a no-argument constructor", e);
        }
    }

    /** Copies every instance field that the model declares below RealmObject. */
    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object) {
        E copy = newInstance((Class<E>) object.getClass());
        try {
            for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(copy, field.get(object));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }

    /** The objects of each model class, in insertion order. */
    static final class Store {
        private final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();
        private final ReentrantLock writeLock = new ReentrantLock();

        List<RealmObject> of(Class<?> clazz) {
            List<RealmObject> rows = objects.get(clazz);
            if (rows == null) {
                rows = new ArrayList<>();
                objects.put(clazz, rows);
            }
            return rows;
        }

        void add(RealmObject object) {
            object.rows = of(object.getClass());
            object.rows.add(object);
        }
    }
}
