/*
 * Exposes the BIBLIOGRAPHY field's \l switch argument as a language id string and reports switch
 * types for \l, \f and \m.
 */
package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Represents the BIBLIOGRAPHY field.
 */
public class FieldBibliography extends Field implements SwitchedField
{
  //#region APIs
    /**
     * 获取bibliography的语言id值。 字段数据中的文本将显示为适合该语言的格式
   */
  public String getFormatLanguageId() throws Exception { return getFieldCodeInfo().getSwitchValue(FORMAT_LANGUAGE_ID, false); }

  public void setFormatLanguageId(String value) throws Exception { getFieldCodeInfo().setSwitchValue(FORMAT_LANGUAGE_ID, value); }
  //#endregion

  //#region SwitchedField members
  @Override
  @ReservedForInternalUse
  @Deprecated
  public int getSwitchType(String switchName)
  {
    // All three switches in the table, \l, \f and \m at indexes 0 to 2, give type 2, although only
    // \l has accessors here. Any other index gives 0.
    switch (switchKeys.indexOf(switchName))
    {
      case 0:
      case 1:
      case 2: return 2;
    }
    return 0;
  }
//#endregion

  //#region STATIC_API
  private static final String FORMAT_LANGUAGE_ID = "\\l";
  private static final String FORMAT_START_CHAR = "\\f";
  private static final String FORMAT_END_CHAR = "\\m";
  private static final KeywordTable switchKeys
          = new KeywordTable(
          FORMAT_LANGUAGE_ID,
          FORMAT_START_CHAR,
          FORMAT_END_CHAR
  );
//#endregion
}
