/*
 * Validates page-break-before, whose default is auto. Only the keywords auto, always, avoid, left
 * and right are accepted, and any other value fails.
 */
package tika.words;

/**
 * The css 'page-break-before' property.
 */
final class PageBreakBeforeProperty extends Property2
{
	PageBreakBeforeProperty()
	{
		super("page-break-before", false, CssValue.AUTO);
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
