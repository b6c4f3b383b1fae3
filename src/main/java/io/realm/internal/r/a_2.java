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

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class wrapping multiple {@link o} allowing them all
 * to be handled by only one {@link o}
 */
public class a_2 extends o {

    private final Map<Class<? extends y>, o> a;

    /**
     * A null argument yields an empty schema. If two mediators list the same class, the later
     * module in the argument order wins, because put overwrites. The map is unmodifiable after
     * construction.
     */
    public a_2(o... modules) {
        Map<Class<? extends y>, o> localMediators = new HashMap<Class<? extends y>, o>();
        if (modules != null) {
            for (o mediator : modules) {
                for (Class<? extends y> clazz : mediator.b()) {
                    localMediators.put(clazz, mediator);
                }
            }
        }
        a = Collections.unmodifiableMap(localMediators);
    }

    /**
     * Every delegating call below goes through here, so an unknown class always throws rather than
     * returning null.
     */
    private o e(Class<? extends y> clazz) {
        o m = a.get(clazz);
        if (m == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return m;
    }

    @Override
    @SuppressWarnings("unchecked")
    public c_2 a(Class<? extends y> clazz, OsSchemaInfo osSchemaInfo) {
        return e(clazz).a(clazz, osSchemaInfo);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends y> E a(Realm realm, E obj, boolean update, Map<y, RealmObjectProxy> cache) {
        // The lookup key comes from the object's runtime class via Util.a, not from a declared
        // type.
        Class<? extends y> clazz = Util.a(((y) obj).getClass());
        return (E) e(clazz).a(realm, obj, update, cache);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends y> E a(E realmObject, int maxDepth, Map<y, RealmObjectProxy.CacheData<y>> cache) {
        Class<? extends y> clazz = Util.a(((y) realmObject).getClass());
        return (E) e(clazz).a(realmObject, maxDepth, cache);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends y> E a(Class<E> clazz, Object json, p excludeFields, c_2 schemaInfo, boolean update, List<String> excludeFieldNames) {
        return e(clazz).a(clazz, json, excludeFields, schemaInfo, update, excludeFieldNames);
    }

    @Override
    public Map<Class<? extends y>, OsObjectSchemaInfo> a() {
        Map<Class<? extends y>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends y>, OsObjectSchemaInfo>();
        // Merges all mediators' info. If two report the same class, the value from whichever
        // HashMap iteration visits last wins.
        for (o mediator : a.values()) {
            infoMap.putAll(mediator.a());
        }
        return infoMap;
    }

    @Override
    protected String b(Class<? extends y> clazz) {
        // Delegates to the owning mediator's a(clazz), not its b.
        return e(clazz).a(clazz);
    }

    @Override
    public Set<Class<? extends y>> b() {
        return a.keySet();
    }

    @Override
    public boolean c() {
        // True only when every mediator reports true. An empty map gives true.
        for(Map.Entry<Class<? extends y>, o> entry : a.entrySet()) {
            if (!entry.getValue().c()) {
                return false;
            }
        }
        return true;
    }
}
