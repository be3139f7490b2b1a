/*
 * Presents two parallel arrays of field names and values as a one-row DataSource without any
 * DataRow. Lookups by name go through a map that also holds normalized aliases, and lookups by
 * index go straight to the value array. The cursor ends after index 0, just as for a single
 * DataRow, and there are no child sources.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.ref.Ref;

final class NamedValueSource extends AbstractRowSource implements DataSource {
    NamedValueSource(MailMerge mailMerge, String[] fieldNames, Object[] fieldValues) throws Exception {
        super(mailMerge);

        // A mismatch would leave names without values or values out of reach, so construction
        // fails before anything is stored.
        if (fieldValues.length != fieldNames.length)
            throw new IllegalArgumentException("Length of fieldValues must be same as length of fieldNames.");

        normalizedNames = new String[fieldNames.length];
        values = new EndMarkerMap<Object>(false);

        // Each value is stored under its own name and, unless that key is already taken,
        // under its normalized name as well.

        for (int i = 0; i < fieldNames.length; i++) {
            String name = fieldNames[i];
            Object value = fieldValues[i];

            values.put(name, value);

            // Also register the value under the normalized name
            String normalizedName = NodeUtils.normalizeFieldName(name);

            if (!MessageFormatter.areEqual(name, normalizedName) && values.containsKey(normalizedName) == false)
                values.put(normalizedName, value);

            // Kept in step with fieldNames, so an index found in either array points into
            // fieldValues.
            normalizedNames[i] = normalizedName;
        }

        this.fieldNames = fieldNames;
        this.fieldValues = fieldValues;
    }

    private com.drarorel.tika.asp.words.internal.EndMarkerMap<Object> values;

    private String[] fieldNames;
    private String[] normalizedNames;
    private Object[] fieldValues;

    @Override
    protected final boolean isAtEnd() throws Exception {
        return (this.getRowIndex() > 0);
    }

    @Override
    public final String getTableName() {
        return "";
    }

    @Override
    public final int getFieldCount() throws Exception {
        if (isAtEnd()) {

        }
        // The count comes from the value array, so this override does not touch getRow, which this
        // class leaves returning null.
        return fieldValues.length;
    }

    @Override
    public final void reset() throws Exception {
        super.reset();
    }

    @Override
    public final int getFieldIndex(String fieldName) throws Exception {
        if (isAtEnd()) {

        }

        // Exact names are tried before normalized ones, so a field whose original name matches
        // wins over another field's normalized name.
        int index = com.drarorel.tika.asp.words.internal.ArrayUtils.indexOf(fieldNames, fieldName);
        if (index != -1) return index;
        return com.drarorel.tika.asp.words.internal.ArrayUtils.indexOf(normalizedNames, fieldName);
    }

    @Override
    public final boolean getFieldValue(int fieldIndex, Ref<Object> fieldValue) throws Exception {
        if (isAtEnd()) {

        }

        // Index lookups read fieldValues directly, bypassing the map.
        if (NodeUtils.isValidFieldIndex(this, fieldIndex)) {
            fieldValue.set(fieldValues[fieldIndex]);
            return true;
        } else {
            fieldValue.set(null);
            return false;
        }
    }

    @Override
    public final boolean getValue(String columnName, Ref<Object> columnValue) throws Exception {
        if (isAtEnd()) {

        }


        // Name lookup uses the map, not the arrays, so it also finds the normalized aliases
        // registered in the constructor.
        if (values.containsKey(columnName)) {
            columnValue.set(values.get(columnName));
            return true;
        } else {
            columnValue.set(null);
            return false;
        }
    }

    @Override
    public final DataSource getChild(String relationName, boolean throwError) {

        return null;
    }
}
