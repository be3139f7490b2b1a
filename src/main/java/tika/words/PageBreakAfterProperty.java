/*
 * Validates page-break-after, whose default is auto. Only the keywords auto, always, avoid, left
 * and right are accepted, and any other value fails.
 */
package tika.words;

/**
 * The css 'page-break-after' property.
 */
final class PageBreakAfterProperty extends Property2
{
	PageBreakAfterProperty()
	{
		super("page-break-after", false, CssValue.AUTO);
	}

	@Override
	protected final boolean matches(CssValue cssValue)
	{
		if (cssValue.isKeyword(CssValue.AUTO) || cssValue.isKeyword(CssValue.ALWAYS) || cssValue.isKeyword(CssValue.AVOID) || cssValue.isKeyword(CssValue.LEFT) || cssValue.isKeyword(CssValue.RIGHT))
		{
			return true;
		}
		return false;
	}
}
