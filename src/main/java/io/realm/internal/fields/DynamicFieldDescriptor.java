/*
 * Resolves a dotted field path, given as a list of names, one segment at a time: each name becomes
 * a column index in the current table, and every segment but the last must pass the inherited type
 * check before the walk follows its link into the target table. The last segment's table name,
 * field name and type, with all column indices, go to setCompilationResults. An empty or unknown
 * name stops the walk with IllegalArgumentException.
 */
package io.realm.internal.fields;

import io.realm.RealmFieldType;
import io.realm.internal.Table;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Resolves a field-name query.field.expression against a table and constructs a long[] of column indices.
 * Throws IllegalArgumentException if a field is empty or cannot be found.
 *
 */
class DynamicFieldDescriptor extends FieldDescriptor {
	private final Table table;

	DynamicFieldDescriptor(Table table, String fieldName, 
                       Set<RealmFieldType> allowedFieldTypes, Set<RealmFieldType> allowedListTypes) {
		super(fieldName, allowedFieldTypes, allowedListTypes);
		this.table = table;
	}

	@Override
	protected void compileFieldDescription(List<String> fieldNames) {
	    int len = fieldNames.size();
        long[] columnIndices = new long[len];
        String fieldName = null;
        String tableName = null;
        RealmFieldType fieldType = null;
		// Starts at the root table and is replaced at each link, so each later name is looked up
		// in the table the previous segment points to.
		Table  currentTable = this.table;
		
		long column;
        for (int i = 0; i < len; i++) {
        	fieldName = fieldNames.get(i);
            if (fieldName != null && fieldName.length() > 0) {
            	tableName = currentTable.getClassName();
            	column    = currentTable.getColumnIndex(fieldName);
            	// A negative index means the name is absent, which ends the walk with the current
            	// table's name in the message.
            	if (column >= 0) {
            		fieldType	= currentTable.getColumnType(column);
                    // Only intermediate segments go through verifyInternalColumnType
                    // before descending.
                    if (i < len - 1) {
						verifyInternalColumnType(tableName, fieldName, fieldType);
						currentTable = currentTable.getLinkTarget(column);
                    }
                    columnIndices[i] = column;
                }
                else {
                	throw new IllegalArgumentException(
                		String.format(Locale.US,
                			"Invalid query: field '%s' not found in table '%s'.", fieldName, tableName));
                }
            } 
            else {
                throw new IllegalArgumentException(
                    "Invalid query: Field descriptor contains an empty field.  " +
                    "A field description may not begin with or contain adjacent periods ('.')."
                );
            }
        }
		// With an empty list the loop never runs, so the table name, field name and type passed
		// here are all null.
		setCompilationResults(tableName, fieldName, fieldType, columnIndices, new long[len]);
	}	
}
