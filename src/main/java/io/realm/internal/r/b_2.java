package io.realm.internal.r;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Util;
import io.realm.internal.c_2;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.o;
import io.realm.internal.p;
import io.realm.Realm;
import io.realm.y;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Delegates work to another mediator but filters out all classes not allowed in this Realm.
 * If a RealmObject is passed to this mediator that isn't part of the mediator, an
 * IllegalArgumentException is thrown.
 */
public class b_2 extends o {

    private final o a;
    private final Set<Class<? extends y>> b;

    /**
     * Keeps only classes that are both allowed and known to the delegate. A null delegate gives an
     * empty set, so every class-checked call then throws. With a non-null delegate, allowedClasses
     * must be non-null.
     */
    public b_2(o delegate, Collection<Class<? extends y>> allowedClasses) {
        this.a = delegate;
        Set<Class<? extends y>> classes = new HashSet<Class<? extends y>>();
        if (delegate != null) {
            Set<Class<? extends y>> mediatorClasses = delegate.b();
            for (Class<? extends y> clazz : allowedClasses) {
                if (mediatorClasses.contains(clazz)) {
                    classes.add(clazz);
                }
            }
        }
        this.b = Collections.unmodifiableSet(classes);
    }

    /**
     * Every class-taking call runs this guard before reaching the delegate, so the delegate never
     * sees a class outside the set.
     */
    private void e(Class<? extends y> clazz) {
        if (!b.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public c_2 a(Class<? extends y> clazz, OsSchemaInfo osSchemaInfo) {
        e(clazz);
        return a.a(clazz, osSchemaInfo);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends y> E a(Realm realm, E obj, boolean update, Map<y, RealmObjectProxy> cache) {
        e(Util.a(((y) obj).getClass()));
        return a.a(realm, obj, update, cache);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends y> E a(E realmObject, int maxDepth, Map<y, RealmObjectProxy.CacheData<y>> cache) {
        e(Util.a(((y) realmObject).getClass()));
        return a.a(realmObject, maxDepth, cache);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends y> E a(Class<E> clazz, Object json, p excludeFields, c_2 schemaInfo, boolean update, List<String> excludeFieldNames) {
        e(clazz);
        return a.a(clazz, json, excludeFields, schemaInfo, update, excludeFieldNames);
    }

    @Override
    public Map<Class<? extends y>, OsObjectSchemaInfo> a() {
        // Builds a fresh map on each call, restricted to allowed classes. The delegate's own map
        // is left as is.
        Map<Class<? extends y>, OsObjectSchemaInfo> filteredMap = new HashMap<Class<? extends y>, OsObjectSchemaInfo>();
        for (Map.Entry<Class<? extends y>, OsObjectSchemaInfo> entry : a.a().entrySet()) {
            if (b.contains(entry.getKey())) {
                filteredMap.put(entry.getKey(), entry.getValue());
            }
        }
        return filteredMap;
    }

    @Override
    protected String b(Class<? extends y> clazz) {
        e(clazz);
        // Delegates to the delegate's a(clazz) after the membership check.
        return a.a(clazz);
    }

    @Override
    public Set<Class<? extends y>> b() {
        // Returns the unmodifiable set itself.
        return b;
    }

    @Override
    public boolean c() {
        // A null delegate counts as true.
        return a == null ? true : a.c();
    }
}
