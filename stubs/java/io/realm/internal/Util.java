// Stand-in for the Realm library, which cannot run on a desktop JVM: the model class behind a proxy class.
package io.realm.internal;

import io.realm.y;

public class Util {
    @SuppressWarnings("unchecked")
    public static Class<? extends y> a(Class<? extends y> clazz) {
        return RealmObjectProxy.class.isAssignableFrom(clazz) ? (Class<? extends y>) clazz.getSuperclass() : clazz;
    }
}
