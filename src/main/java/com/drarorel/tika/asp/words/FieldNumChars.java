/*
 * Reports the document's built-in character count, both when the field builds its own result and
 * through the shared result factory.
 */
package com.drarorel.tika.asp.words;

public class FieldNumChars
  extends Field
{
  /**
   * The factory computes the same count without a field instance.
   */
  static ResultFactory factory = new CharsFactory();
  
  @Override
  final FieldCommand createResult()
  {
    IntegerValue value = characterCount(getStart().getMainDocument());
    return new TextFieldCommand(this, value);
  }
  
  private static IntegerValue characterCount(Document doc)
  {
    return new IntegerValue(doc.getBuiltInDocumentProperties().getCharacters());
  }
  
  static final class CharsFactory
    implements ResultFactory
  {
    @Override
    public final Value build(Document doc, FieldValueSource source)
    {
      return FieldNumChars.characterCount(doc);
    }
  }
}
