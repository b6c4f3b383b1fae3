// Stand-in for the Realm library, which cannot run on a desktop JVM: a table as a field path is resolved on it.
package io.realm.internal;

import io.realm.RealmFieldType;

public abstract class Table {
    /** The class name of the table. */
    public abstract String getClassName();

    /** The index of the named column, negative when there is none. */
    public abstract long getColumnIndex(String columnName);

    public abstract RealmFieldType getColumnType(long columnIndex);

    /** The table that a link column leads to. */
    public abstract Table getLinkTarget(long columnIndex);
}
