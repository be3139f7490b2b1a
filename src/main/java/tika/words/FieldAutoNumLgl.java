/*
 * Exposes the AUTONUMLGL field's \e flag and \s separator argument over the parsed field code. The
 * result is delegated to AutoNumHelper.getFieldResult, which receives the field itself.
 * getSwitchType classifies the two switches by their position in switchKeys.
 */
package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Represents the AUTONUMLGL field.
 */
public class FieldAutoNumLgl extends Field implements SwitchedField
{
  //#region APIs
  /**
   * 获取“\e"开关状态，
   * 若为true，则在排除尾随句点的情况下插入段落的编号
   */
  public boolean getRemoveTrailingPeriod() throws Exception { return getFieldCodeInfo().isKnown(REMOVE_TRAILING_PERIOD); }

    /**
   * 设置“\e"开关状态，
   * 若为true，则在排除尾随句点的情况下插入段落的编号
   */
  public void setRemoveTrailingPeriod(boolean value) throws Exception { getFieldCodeInfo().setSwitch(REMOVE_TRAILING_PERIOD, value); }

    /**
   * 获取“\s”开关的argumen值，
   * 该值是位于字段结果中自动编号之后的字符字符串。
   */
  public String getSeparatorCharacter() throws Exception { return getFieldCodeInfo().getSwitchValue(SEPARATOR_CHARACTER, false); }

    /**
   * 设置“\s”开关的argumen值，
   * 该值是位于字段结果中自动编号之后的字符字符串。
   */
  public void setSeparatorCharacter(String value) throws Exception { getFieldCodeInfo().setSwitchValue(SEPARATOR_CHARACTER, value); }
//#endregion

  //#region abstract overrides
  @Override
  final FieldRange createResult() throws Exception
  {
    // The AUTONUM and AUTONUMOUT fields make the same helper call, so the numbering logic lives in
    // AutoNumHelper and this class only passes itself as input.
    return AutoNumHelper.getFieldResult(this);
  }

//#endregion

  //#region SwitchedField members
  @Override
  @ReservedForInternalUse
  @Deprecated
  public int getSwitchType(String switchName)
  {
    switch (switchKeys.indexOf(switchName))
    {
        // \e is index 0 and is a presence flag, so it gives type 1. \s is index 1 and takes an
        // argument, so it gives type 2. Other indexes give 0.
        case 0: return 1;
        case 1: return 2;
    }
    return 0;
  }
//#endregion

  //#region STATIC_API
  private static final String REMOVE_TRAILING_PERIOD = "\\e";
  private static final String SEPARATOR_CHARACTER = "\\s";
  /**
   * The order of this table sets the indexes 0 and 1 that getSwitchType relies on.
   */
  private static final KeywordTable switchKeys
          = new KeywordTable(
          REMOVE_TRAILING_PERIOD,
          SEPARATOR_CHARACTER
  );
//#endregion
}
