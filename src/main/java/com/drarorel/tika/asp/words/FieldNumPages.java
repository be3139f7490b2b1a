/*
 * Supplies the document's page count as an integer value through a result factory; the field class
 * adds no result code of its own.
 */
package com.drarorel.tika.asp.words;

public class FieldNumPages
  extends Field
{
  static ResultFactory factory = new PagesFactory();
  
  static final class PagesFactory
    implements ResultFactory
  {
    @Override
    public final Value build(Document doc, FieldValueSource source)
      throws Exception
    {
      return new IntegerValue(doc.getPageCount());
    }
  }
}
