package io.realm.internal.r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import io.realm.Realm;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.c_2;
import io.realm.internal.o;
import io.realm.internal.p;
import io.realm.y;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class MediatorsTest {

    static class A implements y {
    }

    static class B implements y {
    }

    static class C implements y {
    }

    static class AProxy extends A implements RealmObjectProxy {
        @Override
        public void realm$injectObjectContext() {
        }
    }

    /** A module's mediator: owns the given classes, names their tables and keeps the last object it copied. */
    static class Module extends o {
        final String name;
        final Set<Class<? extends y>> classes;
        Object copied;

        @SafeVarargs
        Module(String name, Class<? extends y>... classes) {
            this.name = name;
            this.classes = new HashSet<>(Arrays.asList(classes));
        }

        @Override
        public Map<Class<? extends y>, OsObjectSchemaInfo> a() {
            Map<Class<? extends y>, OsObjectSchemaInfo> info = new HashMap<>();
            for (Class<? extends y> clazz : classes) {
                info.put(clazz, new OsObjectSchemaInfo());
            }
            return info;
        }

        @Override
        public c_2 a(Class<? extends y> clazz, OsSchemaInfo info) {
            return null;
        }

        @Override
        protected String b(Class<? extends y> clazz) {
            return name + ":" + clazz.getSimpleName();
        }

        @Override
        public Set<Class<? extends y>> b() {
            return classes;
        }

        @Override
        public <E extends y> E a(Class<E> clazz, Object realm, p row, c_2 info, boolean defaults, List<String> excluded) {
            return null;
        }

        @Override
        public <E extends y> E a(Realm realm, E object, boolean update, Map<y, RealmObjectProxy> cache) {
            copied = object;
            return object;
        }

        @Override
        public <E extends y> E a(E object, int depth, Map<y, RealmObjectProxy.CacheData<y>> cache) {
            copied = object;
            return object;
        }
    }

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
        a_2 all = new a_2(first, second);
        assertEquals(new HashSet<>(Arrays.asList(A.class, B.class)), all.b());
        assertEquals(all.b(), all.a().keySet());
        assertEquals("second:B", all.a(B.class));

        AProxy proxy = new AProxy();
        assertSame(proxy, all.a((Realm) null, proxy, false, new HashMap<>()));
        assertSame(proxy, first.copied);
        B b = new B();
        all.a(b, 1, new HashMap<>());
        assertSame(b, second.copied);
        assertRefused(() -> all.a(C.class));
    }

    @Test
    public void filterLetsOnlyAllowedKnownClassesThrough() {
        Module module = new Module("module", A.class, B.class);
        b_2 filtered = new b_2(module, Arrays.asList(B.class, C.class));
        assertEquals(Collections.singleton(B.class), filtered.b());
        assertEquals(Collections.singleton(B.class), filtered.a().keySet());
        assertEquals("module:B", filtered.a(B.class));
        try {
            filtered.a(new A(), 1, new HashMap<>());
            fail();
        } catch (IllegalArgumentException e) {
            assertNull(module.copied);
        }
        assertRefused(() -> filtered.a(C.class));
    }
}
