/*
 * Maps the AUTOTEXTLIST field code to properties: the entry name is the first argument, and the
 * list style (\s) and screen tip (\t) are switch arguments. All reads and writes go to the parsed
 * field code through getFieldCodeInfo, with nothing cached.
 */
package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Represents the AUTOTEXTLIST field.
 */
public class FieldAutoTextList extends Field implements SwitchedField
{
  //#region APIs
    /**
     *  获取{@code AUTOTEXTLIST}上第一个参数的argumen值
   */
  public String getEntryName() throws Exception { return getFieldCodeInfo().lookupName(0); }

  /**
   * Writes argument 0, the same slot that getEntryName reads with lookupName.
   */
  public void setEntryName(String value) throws Exception { getFieldCodeInfo().setArgument(0, value); }

    /**
     *  获取{@code AUTOTEXTLIST}上“\s”开关的argumen值，该值定义下拉列表的样式
   */
  public String getListStyle() throws Exception { return getFieldCodeInfo().getSwitchValue(LIST_STYLE, false); }

  public void setListStyle(String value) throws Exception { getFieldCodeInfo().setSwitchValue(LIST_STYLE, value); }

    /**
     *  获取{@code AUTOTEXTLIST}上“\t”开关的argumen值，即屏幕提示文本
   */
  public String getScreenTip() throws Exception { return getFieldCodeInfo().getSwitchValue(SCREEN_TIP, false); }

  public void setScreenTip(String value) throws Exception { getFieldCodeInfo().setSwitchValue(SCREEN_TIP, value); }
  //#endregion

  //#region SwitchedField members
  @Override
  @ReservedForInternalUse
  @Deprecated
  public int getSwitchType(String switchName)
  {
    // \s (index 0) and \t (index 1) both carry an argument, so both give type 2. Other indexes
    // fall through to 0.
    switch (switchKeys.indexOf(switchName))
    {
        case 0:
      case 1:  return 2;
    }
    return 0;
  }
//#endregion

  //#region STATIC_API
  private static final String LIST_STYLE = "\\s";
  private static final String SCREEN_TIP = "\\t";
  /**
   * The order LIST_STYLE, SCREEN_TIP fixes the indexes used by getSwitchType.
   */
  private static final KeywordTable switchKeys
          = new KeywordTable(LIST_STYLE, SCREEN_TIP);
//#endregion
}
