/*
 * Tests two mediators built from others: CompositeMediator joins the classes of several modules
 * and sends each per-class call to the module that owns the class. FilterableMediator exposes only
 * the allowed classes that its module also knows. The Module stub stands for one module: it
 * reports its classes, prefixes names with its own name, and records the last object given to
 * either copy method. The tests read that record to see which module got the call. A class outside
 * the result is expected to be refused with IllegalArgumentException.
 */
package io.realm.internal.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import io.realm.Realm;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmModel;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class MediatorsTest {

    static class A implements RealmModel {
    }

    static class B implements RealmModel {
    }

    static class C implements RealmModel {
    }

    /**
     * A proxy subclass of A; the composite is expected to route it to A's module, as the check on
     * first.copied shows.
     */
    static class AProxy extends A implements RealmObjectProxy {
        @Override
        public void realm$injectObjectContext() {
        }
    }

    /** A module's mediator: owns the given classes, names their tables and keeps the last object it copied. */
    static class Module extends RealmProxyMediator {
        final String name;
        final Set<Class<? extends RealmModel>> classes;
        /**
         * Last object passed to copyOrUpdate or createDetachedCopy; stays null while neither is
         * called, which the filter test relies on.
         */
        Object copied;

        @SafeVarargs
        Module(String name, Class<? extends RealmModel>... classes) {
            this.name = name;
            // The varargs go into a set, so a class given twice counts once.
            this.classes = new HashSet<>(Arrays.asList(classes));
        }

        @Override
        public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
            // A new map on each call, holding one empty schema info per owned class, so its keys
            // always equal getModelClasses.
            Map<Class<? extends RealmModel>, OsObjectSchemaInfo> info = new HashMap<>();
            for (Class<? extends RealmModel> clazz : classes) {
                info.put(clazz, new OsObjectSchemaInfo());
            }
            return info;
        }

        @Override
        public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo info) {
            return null;
        }

        @Override
        protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
            // The module name in front shows which mediator answered, e.g. "second:B".
            return name + ":" + clazz.getSimpleName();
        }

        @Override
        public Set<Class<? extends RealmModel>> getModelClasses() {
            return classes;
        }

        @Override
        public <E extends RealmModel> E newInstance(Class<E> clazz, Object realm, Row row, ColumnInfo info, boolean defaults, List<String> excluded) {
            return null;
        }

        @Override
        public <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
            copied = object;
            return object;
        }

        @Override
        public <E extends RealmModel> E createDetachedCopy(E object, int depth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
            copied = object;
            return object;
        }
    }

    /**
     * The expected message is fixed to class C, so this helper suits only calls made with C.
     */
    private static void assertRefused(Runnable call) {
        try {
            call.run();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("C is not part of the schema for this Realm", e.getMessage());
        }
    }

    @Test
    public void compositeRoutesEachClassToItsModule() {
        Module first = new Module("first", A.class);
        Module second = new Module("second", B.class);
        CompositeMediator all = new CompositeMediator(first, second);
        // The composite's classes are the union of its modules' classes.
        assertEquals(new HashSet<>(Arrays.asList(A.class, B.class)), all.getModelClasses());
        assertEquals(all.getModelClasses(), all.getExpectedObjectSchemaInfoMap().keySet());
        assertEquals("second:B", all.getSimpleClassName(B.class));

        AProxy proxy = new AProxy();
        // The cast gives null the Realm type of copyOrUpdate's first parameter.
        assertSame(proxy, all.copyOrUpdate((Realm) null, proxy, false, new HashMap<>()));
        assertSame(proxy, first.copied);
        B b = new B();
        all.createDetachedCopy(b, 1, new HashMap<>());
        assertSame(b, second.copied);
        // C belongs to neither module, so no module can take the call.
        assertRefused(() -> all.getSimpleClassName(C.class));
    }

    @Test
    public void filterLetsOnlyAllowedKnownClassesThrough() {
        Module module = new Module("module", A.class, B.class);
        // C is allowed but unknown to the module, and A is known but not allowed, so only B
        // passes.
        FilterableMediator filtered = new FilterableMediator(module, Arrays.asList(B.class, C.class));
        assertEquals(Collections.singleton(B.class), filtered.getModelClasses());
        assertEquals(Collections.singleton(B.class), filtered.getExpectedObjectSchemaInfoMap().keySet());
        assertEquals("module:B", filtered.getSimpleClassName(B.class));
        try {
            // A is refused before the module is reached, so module.copied stays null.
            filtered.createDetachedCopy(new A(), 1, new HashMap<>());
            fail();
        } catch (IllegalArgumentException e) {
            assertNull(module.copied);
        }
        // Allowing C does not help, since the module does not own it.
        assertRefused(() -> filtered.getSimpleClassName(C.class));
    }
}
