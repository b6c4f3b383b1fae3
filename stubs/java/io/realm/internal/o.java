// Stand-in for the Realm library, which cannot run on a desktop JVM: the mediator between model classes and their proxies.
package io.realm.internal;

import io.realm.Realm;
import io.realm.y;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class o {
    public abstract Map<Class<? extends y>, OsObjectSchemaInfo> a();

    public abstract c_2 a(Class<? extends y> clazz, OsSchemaInfo osSchemaInfo);

    /** The table name of a model class; public so that one mediator can ask another. */
    public String a(Class<? extends y> clazz) {
        return b(clazz);
    }

    protected abstract String b(Class<? extends y> clazz);

    /** The model classes this mediator owns. */
    public abstract Set<Class<? extends y>> b();

    public abstract <E extends y> E a(Class<E> clazz, Object baseRealm, p row, c_2 columnInfo,
            boolean acceptDefaultValue, List<String> excludeFields);

    public abstract <E extends y> E a(Realm realm, E object, boolean update, Map<y, RealmObjectProxy> cache);

    public abstract <E extends y> E a(E realmObject, int maxDepth, Map<y, RealmObjectProxy.CacheData<y>> cache);

    public boolean c() {
        return false;
    }
}
