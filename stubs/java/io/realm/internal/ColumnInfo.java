// Stand-in for the Realm library, which cannot run on a desktop JVM: the column information of one model class.
package io.realm.internal;

public abstract class ColumnInfo {
}
