/*
 * Wraps one delegate mediator and narrows it to the classes that are both in a caller-given
 * collection and in the delegate's model classes. The narrowed set is computed once, in the
 * constructor. Each per-class method checks membership first and then forwards unchanged to the
 * delegate. The expected schema map is filtered to the same set, and getModelClasses returns it.
 * With a null delegate the set is empty, so per-class methods throw IllegalArgumentException and
 * transformerApplied reports true.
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
public class FilterableMediator extends RealmProxyMediator {

    private final RealmProxyMediator originalMediator;
    /**
     * The intersection is unmodifiable. A class that is allowed but unknown to the delegate is
     * dropped without an error: allowed {Dog, Cat} with delegate classes {Dog} gives {Dog}.
     */
    private final Set<Class<? extends RealmModel>> allowedClasses;

    public FilterableMediator(RealmProxyMediator delegate, Collection<Class<? extends RealmModel>> allowedClasses) {
        this.originalMediator = delegate;
        Set<Class<? extends RealmModel>> classes = new HashSet<Class<? extends RealmModel>>();
        // The allowed collection is read only when a delegate is present.
        if (delegate != null) {
            Set<Class<? extends RealmModel>> mediatorClasses = delegate.getModelClasses();
            for (Class<? extends RealmModel> clazz : allowedClasses) {
                if (mediatorClasses.contains(clazz)) {
                    classes.add(clazz);
                }
            }
        }
        this.allowedClasses = Collections.unmodifiableSet(classes);
    }

    /**
     * Throws the same message as the composite mediator, so callers see one error form whichever
     * wrapper rejects the class.
     */
    private void checkSchemaHasClass(Class<? extends RealmModel> clazz) {
        if (!allowedClasses.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo osSchemaInfo) {
        checkSchemaHasClass(clazz);
        return originalMediator.createColumnInfo(clazz, osSchemaInfo);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // The check maps the object's runtime class through Util.getOriginalModelClass, so an
        // instance whose runtime class differs is checked under the model class that call returns.
        checkSchemaHasClass(Util.getOriginalModelClass(obj.getClass()));
        return originalMediator.copyOrUpdate(realm, obj, update, cache);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        checkSchemaHasClass(Util.getOriginalModelClass(realmObject.getClass()));
        return originalMediator.createDetachedCopy(realmObject, maxDepth, cache);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // Here the class argument itself is checked, with no runtime-class mapping.
        checkSchemaHasClass(clazz);
        return originalMediator.newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> filteredMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>();
        // Builds a new mutable map on each call by keeping only the delegate's entries for allowed
        // classes; classes the delegate reports but that are filtered out never appear.
        for (Map.Entry<Class<? extends RealmModel>, OsObjectSchemaInfo> entry : originalMediator.getExpectedObjectSchemaInfoMap().entrySet()) {
            if (allowedClasses.contains(entry.getKey())) {
                filteredMap.put(entry.getKey(), entry.getValue());
            }
        }
        return filteredMap;
    }

    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkSchemaHasClass(clazz);
        // Delegates to the delegate's getSimpleClassName(clazz) after the membership check.
        return originalMediator.getSimpleClassName(clazz);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // The same unmodifiable set is returned on every call.
        return allowedClasses;
    }

    @Override
    public boolean transformerApplied() {
        // A null delegate reports true rather than asking anything.
        return originalMediator == null ? true : originalMediator.transformerApplied();
    }
}
