/*
 * Combines several mediators into one by building, once in the constructor, an unmodifiable map
 * from each model class to the mediator that lists it. Per-class calls look up the owning mediator
 * and forward the call unchanged. Schema-map and transformer queries fold over all the mediators
 * instead. A null modules array gives an empty composite, so every per-class call throws
 * IllegalArgumentException.
 */
package io.realm.internal.modules;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Util;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.Realm;
import io.realm.RealmModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class wrapping multiple {@link RealmProxyMediator} allowing them all
 * to be handled by only one {@link RealmProxyMediator}
 */
public class CompositeMediator extends RealmProxyMediator {

    /**
     * Keyed by model class, so a mediator that owns several classes appears as the value of
     * several entries.
     */
    private final Map<Class<? extends RealmModel>, RealmProxyMediator> mediators;

    public CompositeMediator(RealmProxyMediator... modules) {
        Map<Class<? extends RealmModel>, RealmProxyMediator> localMediators = new HashMap<Class<? extends RealmModel>, RealmProxyMediator>();
        if (modules != null) {
            for (RealmProxyMediator mediator : modules) {
                for (Class<? extends RealmModel> clazz : mediator.getModelClasses()) {
                    // A later mediator overwrites an earlier one for the same class: if modules A
                    // and B both list Dog, Dog is routed to B.
                    localMediators.put(clazz, mediator);
                }
            }
        }
        mediators = Collections.unmodifiableMap(localMediators);
    }

    /**
     * The single routing point for per-class calls; an unknown class fails here with a message
     * such as "Dog is not part of the schema for this Realm" before any mediator is touched.
     */
    private RealmProxyMediator getMediator(Class<? extends RealmModel> clazz) {
        RealmProxyMediator m = mediators.get(clazz);
        if (m == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return m;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo osSchemaInfo) {
        return getMediator(clazz).createColumnInfo(clazz, osSchemaInfo);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // The lookup key comes from the object's runtime class via Util.getOriginalModelClass, not
        // from a declared type.
        Class<? extends RealmModel> clazz = Util.getOriginalModelClass(obj.getClass());
        return getMediator(clazz).copyOrUpdate(realm, obj, update, cache);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        Class<? extends RealmModel> clazz = Util.getOriginalModelClass(realmObject.getClass());
        return getMediator(clazz).createDetachedCopy(realmObject, maxDepth, cache);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // Unlike the copy methods, the lookup uses the class argument as given, not the object's
        // runtime class.
        return getMediator(clazz).newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>();
        // A mediator owning several classes is visited once per class; repeating putAll with the
        // same entries changes nothing. If two mediators report info for the same class, HashMap
        // iteration order decides which one is kept.
        for (RealmProxyMediator mediator : mediators.values()) {
            infoMap.putAll(mediator.getExpectedObjectSchemaInfoMap());
        }
        return infoMap;
    }

    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // Delegates to the owning mediator's getSimpleClassName(clazz), not its getSimpleClassNameImpl.
        return getMediator(clazz).getSimpleClassName(clazz);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // The key set of an unmodifiable map, so callers cannot add or remove classes through it.
        return mediators.keySet();
    }

    @Override
    public boolean transformerApplied() {
        // True only if every mediator reports true; an empty composite reports true.
        for(Map.Entry<Class<? extends RealmModel>, RealmProxyMediator> entry : mediators.entrySet()) {
            if (!entry.getValue().transformerApplied()) {
                return false;
            }
        }
        return true;
    }
}
