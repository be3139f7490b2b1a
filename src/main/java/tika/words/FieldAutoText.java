package tika.words;

/**
 * Represents the AUTOTEXT field.
 */
public class FieldAutoText extends Field implements EntryNamed
{
  //#region APIs
    /**
     * 获取 AUTOTEXT 字段第一个参数的值，
     * 字段的第一个参数为条目的名称
     */
  @Override
  public String getEntryName() throws Exception { return getFieldCodeInfo().lookupName(0); }

    /**
     * 设置 AUTOTEXT 字段第一个参数的值，
     * 字段的第一个参数为条目的名称
     */
  public void setEntryName(String value) throws Exception { getFieldCodeInfo().setArgument(0, value); }
  //#endregion

  //#region abstract overrides
    /**
     * 重写当前字段实例的结果
     */
  @Override
  final FieldResult createValue() throws Exception
  {
    // This overrides createValue, not createResult. The entry inserted is argument 0, as read by
    // getEntryName.
    return AutoTextInserter.insertAutoText(this);
  }
//#endregion
}
