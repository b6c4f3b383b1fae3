// Stand-in for the Realm library, which cannot run on a desktop JVM: the schema of a database.
package io.realm.internal;

public class OsSchemaInfo {
}
