/*
 * A text run that uses the visitor's breakable-run callback and reports breakability and width
 * from its span's width value.
 */
package tika.words;

final class BreakableRun extends TextRun5
{
	BreakableRun(DocumentNode element)
	  throws Exception
	{
	  super(element);
	}

	@Override
	final void accept(ElementVisitor2 visitor) throws Exception
	{
	  visitor.visitBreakableRun(this);
	}

	@Override
	final boolean isBreakable()
	  throws Exception
	{
	  // A type-9754 span with zero or negative width is not breakable; all others are.
	  if ((getProps().getTypeCode() == 9754) && (getProps().getWidth3() <= 0)) return false;
	  return true;
	}

	@Override
	final boolean hasWidth()
	  throws Exception
	{
	  if (getProps().getWidth3() > 0) return true;
	  return false;
	}
}
