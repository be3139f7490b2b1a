/*
 * Maps the DDE field code to properties. Arguments 0, 1 and 2 are the program id, the source full
 * name and the source item. Eight switches are read as presence flags with isKnown and written
 * with setSwitch. All state lives in the parsed field code returned by getFieldCodeInfo, and the
 * class adds no fields of its own. getSwitchType reports a type for each of the eight switches by
 * its position in switchKeys.
 */
package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Represents the DDE field.
 */
public class FieldDde extends Field implements SwitchedField
{
  //#region APIs
  public String getProgId() throws Exception { return getFieldCodeInfo().lookupName(0); }

  /**
   * Each argument setter writes the same position that its getter reads with lookupName, so the
   * pairs for indexes 0, 1 and 2 must stay in step.
   */
  public void setProgId(String value) throws Exception { getFieldCodeInfo().setArgument(0, value); }

  public String getSourceFullName() throws Exception { return getFieldCodeInfo().lookupName(1); }

  public void setSourceFullName(String value) throws Exception { getFieldCodeInfo().setArgument(1, value); }

  public String getSourceItem() throws Exception { return getFieldCodeInfo().lookupName(2); }

  public void setSourceItem(String value) throws Exception { getFieldCodeInfo().setArgument(2, value); }

  public boolean getAutoUpdate() throws Exception { return getFieldCodeInfo().isKnown(DDE_AUTO_UPDATE); }

  /**
   * Uses setSwitch, the boolean form shared by all eight flag setters in this class, rather than
   * setSwitchValue.
   */
  public void setAutoUpdate(boolean value) throws Exception { getFieldCodeInfo().setSwitch(DDE_AUTO_UPDATE, value); }

  public boolean getInsertAsBitmap() throws Exception { return getFieldCodeInfo().isKnown(DDE_INSERT_AS_DRAWING_OBJECT); }

  public void setInsertAsBitmap(boolean value) throws Exception { getFieldCodeInfo().setSwitch(DDE_INSERT_AS_DRAWING_OBJECT, value); }

  /**
   * Specifies whether or not the DDE update is linked.
   */
  public boolean isLinked() throws Exception { return getFieldCodeInfo().isKnown(DDE_EMBEDDED_OBJECT); }

  /**
   * isLinked reads and writes the \d switch, which is held in the constant DDE_EMBEDDED_OBJECT.
   */
  public void isLinked(boolean value) throws Exception { getFieldCodeInfo().setSwitch(DDE_EMBEDDED_OBJECT, value); }

  public boolean getInsertAsHtml() throws Exception { return getFieldCodeInfo().isKnown(DDE_INSERT_AS_HTML); }

  public void setInsertAsHtml(boolean value) throws Exception { getFieldCodeInfo().setSwitch(DDE_INSERT_AS_HTML, value); }

  public boolean getInsertAsPicture() throws Exception { return getFieldCodeInfo().isKnown(DDE_INSERT_AS_PICTURE); }

  public void setInsertAsPicture(boolean value) throws Exception { getFieldCodeInfo().setSwitch(DDE_INSERT_AS_PICTURE, value); }

  public boolean getInsertAsRtf() throws Exception { return getFieldCodeInfo().isKnown(DDE_INSERT_AS_RTF); }

  public void setInsertAsRtf(boolean value) throws Exception { getFieldCodeInfo().setSwitch(DDE_INSERT_AS_RTF, value); }

  public boolean getInsertAsText() throws Exception { return getFieldCodeInfo().isKnown(DDE_INSERT_AS_TEXT); }

  public void setInsertAsText(boolean value) throws Exception { getFieldCodeInfo().setSwitch(DDE_INSERT_AS_TEXT, value); }

  public boolean getInsertAsUnicode() throws Exception { return getFieldCodeInfo().isKnown(DDE_INSERT_AS_UNICODE); }

  public void setInsertAsUnicode(boolean value) throws Exception { getFieldCodeInfo().setSwitch(DDE_INSERT_AS_UNICODE, value); }

  //#endregion

  //#region SwitchedField members
  @Override
  @ReservedForInternalUse
  @Deprecated
  public int getSwitchType(String switchName)
  {
    // Every listed switch, indexes 0 to 7, gives type 2, even though all eight are exposed as
    // flags above.
    switch (switchKeys.indexOf(switchName))
    {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7: return 2;
    }
    // Any index outside 0 to 7 falls through to type 0.
    return 0;
  }
//#endregion

  //#region STATIC_API
  private static final String DDE_AUTO_UPDATE = "\\a";
  private static final String DDE_INSERT_AS_DRAWING_OBJECT = "\\b";
  private static final String DDE_EMBEDDED_OBJECT = "\\d";
  private static final String DDE_INSERT_AS_HTML = "\\h";
  private static final String DDE_INSERT_AS_PICTURE = "\\p";
  private static final String DDE_INSERT_AS_RTF = "\\r";
  private static final String DDE_INSERT_AS_TEXT = "\\t";
  private static final String DDE_INSERT_AS_UNICODE = "\\u";
  private static final KeywordTable switchKeys
          = new KeywordTable(
          DDE_AUTO_UPDATE,
          DDE_INSERT_AS_DRAWING_OBJECT,
          DDE_EMBEDDED_OBJECT,
          DDE_INSERT_AS_HTML,
          DDE_INSERT_AS_PICTURE,
          DDE_INSERT_AS_RTF,
          DDE_INSERT_AS_TEXT,
          DDE_INSERT_AS_UNICODE
  );
//#endregion
}
