package tika.words;

import tika.words.internal.CollectionUtil;

/**
 * Specifies the mapped name in the data source that corresponds to a specific field in the primary
 * document.
 */

public class OdsoFieldMapData implements Cloneable {
    /**
     * Creates a deep clone of the current object.
     */
    public OdsoFieldMapData deepClone() {
        // Object.clone copies every field. All fields are primitives or immutable strings, so this
        // shallow copy shares no mutable state with the original.
        return (OdsoFieldMapData) this.memberwiseClone();
    }

    /**
     * The column in the data source that corresponds to a specific merge field in
     * a document. Zero-based.
     */
    public int getColumn() {
        return column;
    }

    /**
     * The column in the data source that corresponds to a specific merge field in
     * a document. Zero-based.
     */
    public void setColumn(int value) {
        // Negative columns are rejected. Zero is the first column and the starting value.
        if (!isValidColumn(value))
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        column = value;
    }
    
    /** Sets the column only if it is valid; an invalid value is silently ignored.*/
    final void trySetColumn(int column) {
        // This is the quiet form of setColumn for callers that must not throw. A negative value
        // keeps the previous column.
        if (isValidColumn(column)) this.column = column;
    }

    /**
     * A column index is valid when it is not negative.
     */
    private static boolean isValidColumn(int column) {
        return column >= 0;
    }

    /**
     * Gets whether the field is nullable.
     */
    final boolean isNullable() {
        return nullable;
    }

    /**
     * Sets whether the field is nullable.
     */
    final void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    /**
     * Gets the locale identifier.
     */
    final int getLcid() {
        return lcid;
    }

    /**
     * Sets the locale identifier.
     */
    final void setLcid(int lcid) {
        this.lcid = lcid;
    }

    /**
     * Name of the field in the data source. To see a list of valid values, see
     * OdsoDataSourceInfo.FieldNames.
     */
    public String getMappedName() {
        return mappedName;
    }

    /**
     * Name of the field in the data source. To see a list of valid values, see
     * OdsoDataSourceInfo.FieldNames.
     */
    public void setMappedName(String value) {
        // Null is rejected and the field starts non-null, so getMappedName never returns null.
        CollectionUtil.checkNotNull((Object) value, "value");
        mappedName = value;
    }

    /**
     * Field name in the document.
     */
    public String getName() {
        return name;
    }

    /**
     * Field name in the document.
     */
    public void setName(String value) {
        // The same rule as setMappedName applies, so getName never returns null.
        CollectionUtil.checkNotNull((Object) value, "value");
        name = value;
    }

    /**
     * Gets the mapping type between merge field and document field.
     */
    public int getType() {
        // The type starts at 1, which equals OdsoFieldMappingType.NULL, so a fresh instance counts
        // as unmapped.
        return type;
    }

    /**
     * Sets the mapping type between merge field and document field.
     */
    public void setType(int value) {
        type = value;
    }

    /**
     * Backing field for <see cref="Column" />.
     */
    private int column = 0;
    /**
     * Backing field for <see cref="IsNullable" />.
     */
    private boolean nullable = false;
    /**
     * Backing field for <see cref="LCID" />.
     */
    private int lcid = 1033;
    /**
     * Backing field for <see cref="MappedName" />.
     */
    private String mappedName = "";
    /**
     * Backing field for <see cref="Name" />.
     */
    private String name = "";
    /**
     * Backing field for <see cref="Type" />.
     */
    private int type = 1;

    /**
     * Creates a shallow copy of the current object.
     */
    protected Object memberwiseClone() {
        try {
            // The class implements Cloneable, so this exception is not expected. It is rethrown
            // unchecked so callers need not declare it.
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
