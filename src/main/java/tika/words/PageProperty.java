/*
 * Page property with a default of auto. It accepts any value of type 0 except the inherit keyword.
 */
package tika.words;

/**
 * The css 'page' property.
 */
final class PageProperty extends Property2
{
	PageProperty()
	{
		super("page", false, CssValue.AUTO);
	}

	@Override
	protected final boolean matches(CssValue cssValue)
	{
		if (cssValue.getType() == 0 && !cssValue.isKeyword(CssValue.INHERIT))
		{
			return true;
		}
		return false;
	}
}
