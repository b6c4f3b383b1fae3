// Stand-in for the Realm library, which cannot run on a desktop JVM: the mark of a generated model proxy (the stand-in makes none).
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();

    /** The cache of a detached copy, as the mediators hand it on. */
    final class CacheData<E> {
    }
}
