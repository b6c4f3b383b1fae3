// Stand-in for the Realm library, which cannot run on a desktop JVM: the database as a migration sees it.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
