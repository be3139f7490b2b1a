/*
 * Term that accepts any text and reports an empty string as its text.
 */
package tika.words;

final class EmptyText extends Term
{
	EmptyText()
	{
		new SizeUnitSpec(0, 0, 0);
	}

	@Override
	final boolean matches(String text)
	{
		return true;
	}

	@Override
	final String getText()
	{
		return "";
	}
}
