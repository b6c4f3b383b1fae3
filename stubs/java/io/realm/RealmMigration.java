// Stand-in for the Realm library, which cannot run on a desktop JVM: a schema change from one version to the next.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
