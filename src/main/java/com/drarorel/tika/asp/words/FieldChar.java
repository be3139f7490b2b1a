package com.drarorel.tika.asp.words;

/**
 * Represents a field character (field start, field separator or field end).
 */
public abstract class FieldChar extends SpecialChar {
    /**
     * Creates a new instance of this class.
     *
     * @param doc       The document.
     * @param charValue The control character value.
     * @param attrs     The formatting attributes of this node.
     * @param fieldType The field type.
     */
    FieldChar(DocumentBase doc, char charValue, RunAttrCollection attrs, int fieldType) {
        // The field type is set only after the base constructor has run.
        super(doc, charValue, attrs);

        setFieldType(fieldType);
    }

    /**
     * Gets the field type of the corresponding field.
     *
     * @return The field type.
     */
    public int getFieldType() {
        return fieldType;
    }

    /**
     * Sets the field type of the corresponding field.
     *
     * @param value The new field type.
     */
    final void setFieldType(int value) {
        fieldType = value;
    }

    /**
     * Gets whether this field is locked.
     *
     * @return <b>true</b> if this field is locked; otherwise <b>false</b>.
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Sets whether this field is locked.
     *
     * @param value <b>true</b> if this field is locked; otherwise <b>false</b>.
     */
    public void isLocked(boolean value) {
        // This setter shares the getter's name and is told apart by its boolean parameter. The
        // same holds for isDirty.
        locked = value;
    }

    /**
     * Gets whether the result of this field needs to be recalculated.
     *
     * @return <b>true</b> if this field is marked as dirty.
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Sets whether the result of this field needs to be recalculated.
     *
     * @param value <b>true</b> to mark this field as dirty.
     */
    public void isDirty(boolean value) {
        dirty = value;
    }

    /**
     * Returns a wrapper for the complete field.
     *
     * @return A corresponding {@link Field} object.
     */
    public Field getField() throws Exception {
        FieldParts fieldParts;

        // Each call creates a new Field wrapper from the start, separator and end found from this
        // character.
        fieldParts = FieldParts.parse(this);
        return NodeUtils.createField(fieldParts.getStart(), fieldParts.getSeparator(), fieldParts.getEnd());
    }

    /**
     * The updated flag is kept separately from dirty and can only be read or set within this
     * package.
     */
    final boolean isUpdated() {
        return updated;
    }

    final void setUpdated(boolean value) {
        updated = value;
    }

    /**
     * Until they are set, the flags default to false. The field type is always set by the
     * constructor.
     */
    private int fieldType;
    private boolean locked;
    private boolean dirty;

    private boolean updated;
}
