/*
 * Defines ruby-align, passing AUTO to the base class, and accepts a value only when it is one of
 * seven keywords: auto, left, center, right, distribute-letter, distribute-space or line-edge.
 */
package tika.words;

final class RubyAlignProperty extends Property2
{
	RubyAlignProperty()
	{
		super("ruby-align", true, CssValue.AUTO);
	}

	@Override
	protected final boolean acceptsValue(CssValue value)
	{
		if (!value.isKeyword(CssValue.AUTO) &&
			!value.isKeyword(CssValue.LEFT) &&
			!value.isKeyword(CssValue.CENTER) &&
			!value.isKeyword(CssValue.RIGHT) &&
			!value.isKeyword(CssValue.DISTRIBUTE_LETTER) &&
			!value.isKeyword(CssValue.DISTRIBUTE_SPACE) &&
			!value.isKeyword(CssValue.LINE_EDGE))
		{
			return false;
		}

		return true;
	}
}
