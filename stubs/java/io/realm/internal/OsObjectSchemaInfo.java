// Stand-in for the Realm library, which cannot run on a desktop JVM: the schema of one model class.
package io.realm.internal;

public class OsObjectSchemaInfo {
}
