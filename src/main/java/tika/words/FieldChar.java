package tika.words;

/**
 * Base class for the special characters that delimit a field.
 */
public abstract class FieldChar extends SpecialChar
{
  //#region Constructor
  FieldChar(DocumentBase doc, char fieldChar, PropertyCollection2 runPr, int type)
  {
    super(doc, fieldChar, runPr);
    setFieldTypeInternal(type);
  }

//#endregion

  //#region public
  /**
   * Gets Field based on this instance.
   */
  public Field getField() throws Exception {
    // Parts are located from this char on every call, and no Field is kept here.
    FieldParts fieldParts = FieldParts.fromChars(this);
    return NodeUtils.createField(fieldParts.getStart(), fieldParts.getSeparator(), fieldParts.getEnd());
  }

    /**
     * Gets the type of this field.
   */
  public int getFieldType() { return fieldType; }

  /**
   * This is package-private, so the type can be changed only from inside tika.words.
   */
  final void setFieldTypeInternal(int fieldType) { this.fieldType = fieldType; }

    /**
     * Gets the value whether the field is locked to updates. The default value is false.
     */
  public boolean isLocked() { return locked; }

  /**
   * This only sets the flag held on this char.
   */
  public void isLocked(boolean value) { locked = value; }

    /**
     * Gets the value whether the field is marked as dirty.
   */
  public boolean isDirty() { return dirty; }

  public void isDirty(boolean value) { dirty = value; }
//#endregion

  //#region internals
  /**
   * Gets the "IsModified" status of this field.
   */
  final boolean isModified() { return modified; }

  /**
   * This is an internal flag, kept separate from isDirty.
   */
  final void setModified(boolean modified) { this.modified = modified; }
    //endregion

    //#region private
    private int fieldType;
    /**
     * All three flags start false.
     */
    private boolean locked;
    private boolean dirty;
    private boolean modified;
//#endregion
}
