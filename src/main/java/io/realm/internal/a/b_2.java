package io.realm.internal.a;

import io.realm.RealmFieldType;
import io.realm.internal.Table;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Handles creating validated descriptors from field descriptions that are link
 * traversals (i.e. of the form {@code "field1.field2.field3..."}) on the given table/column
 * topology.
 */
final class b_2 extends c_2 {

    private final Table h;

    b_2(final Table h,
        final String fieldDescription,
        final Set<RealmFieldType> validation) {
        super(fieldDescription, validation);
        this.h = h;
    }

    /**
     * Every name except the last must lead to a link target table. fieldIndices gets one column
     * index per step, so "a.b.c" yields three indices looked up in three successive tables.
     */
    @Override
    protected final void a(final List<String> fieldNames) {

        // We configure these locations on each iteration and use them after the loop
        int size = fieldNames.size();
        long[] fieldIndices = new long[size];
        Table subtable = h;
        String tableName = null;
        String fieldName = null;
        long index;
        RealmFieldType fieldType = null;

        for (int i = 0; i < size; i++) {
            // Check each field in the list and find its index

            fieldName = fieldNames.get(i);
            // An empty name comes from a leading period or adjacent periods in the description.
            if (fieldName == null || fieldName.length() <= 0) {
                throw new IllegalArgumentException("Invalid query: Field descriptor contains an empty field.  "
                        + "A field description may not begin with or contain adjacent periods ('.').");
            }
            // The name is taken before the lookup so the error below names the table that was
            // searched.
            tableName = Table.b(subtable.b());

            index = subtable.a(fieldName);
            if (index < 0) {
                throw new IllegalArgumentException(String.format(Locale.US,
                        "Invalid query: field '%s' not found in table '%s'.", fieldName, tableName));
            }

            fieldType = subtable.a(index);

            // If the field is not the last in the list, then we expect to traverse a link
            // so that the next field looked up is in the link target table
            if (i < size - 1) {
                // Intermediate fields are checked here, before their target table is opened for
                // the next name.
                a(tableName, fieldName, fieldType);
                long linkTableIndex = subtable.nativeGetLinkTarget(subtable.b, index);
                subtable = new Table(subtable.c, linkTableIndex);
            }

            fieldIndices[i] = index;
        }

        // After the loop, tableName, fieldName and fieldType describe the last field. emptyLinks
        // is zero-filled with one entry per path element.
        long[] emptyLinks = new long[size];
        a(tableName, fieldName, fieldType, fieldIndices, emptyLinks);
    }

}
