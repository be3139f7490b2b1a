package tika.words;

/**
 * Reports the characters value stored in the built-in document properties rather than counting the
 * text.
 */
public class FieldNumChars
  extends Field
{
  static ResultFactory factory = new CharsFactory();
  
  @Override
  final FieldResult computeResult()
  {
    // The count comes from the main document, not from the part holding the field.
    IntLiteral value = characterCount(getStart().getMainDocument());
    return new StaticFieldResult(this, value);
  }
  
  private static IntLiteral characterCount(Document doc)
  {
    return new IntLiteral(doc.getBuiltInDocumentProperties().getCharacters());
  }
  
  static final class CharsFactory
    implements ResultFactory
  {
    @Override
    public final ResultValue create(Document doc, FieldValueSource source)
    {
      return FieldNumChars.characterCount(doc);
    }
  }
}
