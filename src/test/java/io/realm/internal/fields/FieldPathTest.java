/*
 * Checks that a dotted path is resolved table by table into one column index per step, plus the
 * last column's type. It also checks that an unknown field or an empty step is refused with
 * IllegalArgumentException and an exact message. Columns stands in for each table: names are
 * looked up in its list, types by position in its array, and every link column leads to the one
 * table held in link.
 */
package io.realm.internal.fields;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import io.realm.RealmFieldType;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FieldPathTest {

    /** A table with named columns of the given types; every link leads to one table. */
    static class Columns extends Table {
        final String name;
        final List<String> columns;
        final RealmFieldType[] types;
        /**
         * Target returned for every link column, whatever index is asked; null until the test sets
         * it.
         */
        Table link;

        Columns(String name, List<String> columns, RealmFieldType... types) {
            this.name = name;
            this.columns = columns;
            this.types = types;
        }

        @Override
        public String getClassName() {
            return name;
        }

        @Override
        public long getColumnIndex(String column) {
            // Gives -1 for a name not in the list, as for "height" below.
            return columns.indexOf(column);
        }

        @Override
        public RealmFieldType getColumnType(long column) {
            return types[(int) column];
        }

        @Override
        public Table getLinkTarget(long column) {
            return link;
        }
    }

    /**
     * Construction and getColumnIndices both sit inside the try, so a refusal from either one
     * counts; fail(path) names a path that was wrongly accepted.
     */
    private static void assertRefused(Table table, String path, String message) {
        try {
            new DynamicFieldDescriptor(table, path, null, null).getColumnIndices();
            fail(path);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void resolvesDottedPathAndRefusesEmptyOrUnknownField() {
        Columns person = new Columns("Person", Arrays.asList("name", "age"), RealmFieldType.STRING, RealmFieldType.INTEGER);
        Columns job = new Columns("Job", Arrays.asList("label", "owner"), RealmFieldType.STRING, RealmFieldType.OBJECT);
        job.link = person;

        DynamicFieldDescriptor path = new DynamicFieldDescriptor(job, "owner.age", null, null);
        // "owner" is column 1 of Job and links to Person, where "age" is column 1, hence {1, 1}.
        assertArrayEquals(new long[] {1, 1}, path.getColumnIndices());
        assertEquals(RealmFieldType.INTEGER, path.getFinalColumnType());

        assertRefused(job, "owner.height", "Invalid query: field 'height' not found in table 'Person'.");
        String empty = "Invalid query: Field descriptor contains an empty field.  "
                + "A field description may not begin with or contain adjacent periods ('.').";
        assertRefused(job, "owner..name", empty);
        // An empty path gets the same message as adjacent periods.
        assertRefused(job, "", empty);
    }
}
