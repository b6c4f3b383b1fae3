// Stand-in for the Realm library, which cannot run on a desktop JVM: a dotted query field path, resolved by a subclass.
package io.realm.internal.fields;

import io.realm.RealmFieldType;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The path is split at its periods, keeping empty parts, and resolved on first use: a subclass may
 * set what it resolves against only after this constructor has run.
 */
public abstract class FieldDescriptor {
    private final List<String> fields;
    private long[] columnIndices;
    private RealmFieldType finalColumnType;

    protected FieldDescriptor(String fieldDescription, Set<RealmFieldType> allowedFinalTypes, Set<RealmFieldType> allowedListTypes) {
        this.fields = Arrays.asList(fieldDescription.split("\\.", -1));
    }

    public final long[] getColumnIndices() {
        compile();
        return columnIndices;
    }

    public final RealmFieldType getFinalColumnType() {
        compile();
        return finalColumnType;
    }

    private void compile() {
        if (columnIndices == null) {
            compileFieldDescription(fields);
        }
    }

    protected abstract void compileFieldDescription(List<String> fields);

    /** Called for each segment but the last, before its link is followed; nothing is kept of it. */
    protected final void verifyInternalColumnType(String tableName, String fieldName, RealmFieldType fieldType) {
    }

    /** Keeps what the path resolved to: the column of each segment and the last segment's type. */
    protected final void setCompilationResults(String tableName, String fieldName, RealmFieldType fieldType,
            long[] columnIndices, long[] nativeTablePointers) {
        this.columnIndices = columnIndices;
        this.finalColumnType = fieldType;
    }
}
