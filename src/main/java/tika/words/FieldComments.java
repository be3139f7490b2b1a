/*
 * Computes the COMMENTS field result from the document's built-in Comments property, first writing
 * the field's first argument into that property when one is present. Both createValue on a field
 * instance and the static CommentsFactory run through updateComments, so either path can change
 * the document property as a side effect.
 */
package tika.words;

/**
 * Represents the COMMENTS field.
 */
public class FieldComments extends Field
{
  //#region APIs
    /**
     * 获取{@code FieldComments}的第一个参数的值。
     */
  public String getText() throws Exception { return getFieldCodeInfo().lookupName(0); }

  public void setText(String value) throws Exception { getFieldCodeInfo().setArgument(0, value); }
//#endregion

  //#region abstract overrides
    /**
     * 若有第一个参数，则先将其写入文档属性，再从文档属性中获取备注文本。
   */
  @Override
  final FieldResult createValue() throws Exception
  {
      Document doc = getStart().getMainDocument();
      String value = updateComments(doc, getFieldCodeInfo());
      return new StaticFieldResult(this, value);
  }
//#endregion

  //#region highlight
  static ResultFactory factory = new CommentsFactory();
  static final class CommentsFactory implements ResultFactory
  {
      @Override
    public final ResultValue createResultValue(Document document, FieldValueSource source) throws Exception
    {
        String comments = updateComments(document, source);
        return new StringResult(comments);
    }
  }
  //#endregion

  //#region helper
  private static String updateComments(Document document, FieldValueSource source) throws Exception
  {
    BuiltInDocumentProperties props = document.getBuiltInDocumentProperties();
    // When argument 0 resolves to null, the property is left untouched and the result is whatever
    // comments are already stored.
    String specifiedText = source.lookupName(0);
    if (specifiedText != null)
    {
      props.setComments(specifiedText);
    }
    // The value is read back from the property in both branches, so the result always comes from
    // the same getter.
    return props.getComments();
  }
//#endregion
}
