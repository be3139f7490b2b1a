package tika.words;

public class FieldNumPages
  extends Field
{
  /**
   * Only the factory is defined here; the count comes from Document.getPageCount.
   */
  static ResultFactory factory = new PagesFactory();
  
  static final class PagesFactory
    implements ResultFactory
  {
    @Override
    public final ResultValue create(Document doc, FieldValueSource source)
      throws Exception
    {
      return new IntLiteral(doc.getPageCount());
    }
  }
}
