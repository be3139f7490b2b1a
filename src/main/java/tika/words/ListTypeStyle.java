/*
 * Sets the default style of an ordered-list element: block display, decimal numbering and a start
 * padding. The element's type attribute then picks the list-style-type from the five keywords in
 * typeLookup.
 */
package tika.words;

final class ListTypeStyle extends ElementStyleHandler
{
	@Override
	protected final void applyStyle(FlagHolder args, CopyOnWritePropertyMap style)
	{
		style.replace(new Property("display", CssValue.BLOCK));
		style.replace(new Property("list-style-type", CssValue.DECIMAL));
		style.replace(new Property("-aw-padding-start", new LengthValue2(36.0, 4)));

		// "1", "a", "A", "i" and "I" map in that order to decimal, lower-alpha, upper-alpha,
		// lower-roman and upper-roman; any other index matches no case and keeps the decimal
		// default set above.
		switch (typeLookup.indexOf(args.getAttribute(("type"))))
		{
			case 0:
				style.replace(new Property("list-style-type", CssValue.DECIMAL));
				break;
			case 1:
				style.replace(new Property("list-style-type", CssValue.LOWER_ALPHA));
				break;
			case 2:
				style.replace(new Property("list-style-type", CssValue.UPPER_ALPHA));
				break;
			case 3:
				style.replace(new Property("list-style-type", CssValue.LOWER_ROMAN));
				break;
			case 4:
				style.replace(new Property("list-style-type", CssValue.UPPER_ROMAN));
				break;
		}
	}

	private static final tika.words.internal.KeywordTable typeLookup = new tika.words.internal.KeywordTable("1", "a", "A", "i", "I");
}
