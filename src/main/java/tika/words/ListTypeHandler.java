package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

/**
 * Style handler that sets {@code display} and {@code text-align}
 * and maps the {@code type} attribute to a CSS {@code list-style-type} value.
 */
final class ListTypeHandler extends ElementStyleHandler
{
    /**
     * Sets {@code display}, {@code text-align} and {@code list-style-type} based on the {@code type} attribute.
     * {@code "1"}, {@code "a"}, {@code "A"}, {@code "i"} and {@code "I"} are matched as given;
     * {@code "disc"}, {@code "circle"} and {@code "square"} after normalizing.
     *
     * @param elementStyles the element (provides the {@code type} attribute)
     * @param props the style properties to modify
     */
	@Override
	protected final void apply(FlagHolder elementStyles, CopyOnWritePropertyMap props)
    {
		props.replace(new Property("display", CssValue.LIST_DISPLAY));
		props.replace(new Property("text-align", CssValue.LIST_TEXT_ALIGN));
		// A missing type reads as "", which matches no keyword, so only display and text-align are
		// set.
		String typeValue = elementStyles.getAttributeValue("type", "");

		// Matched before normalizing, because "a"/"A" and "i"/"I" differ only by case.
		switch (typeKeywords.indexOf(typeValue))
		{
			case 0:
				props.replace(new Property("list-style-type", CssValue.DECIMAL));
				break;
			case 1:
				props.replace(new Property("list-style-type", CssValue.LOWER_ALPHA));
				break;
			case 2:
				props.replace(new Property("list-style-type", CssValue.UPPER_ALPHA));
				break;
			case 3:
				props.replace(new Property("list-style-type", CssValue.LOWER_ROMAN));
				break;
			case 4:
				props.replace(new Property("list-style-type", CssValue.UPPER_ROMAN));
				break;
		}

		// Only the normalized bullet keywords, indices 5 to 7, are handled here. A normalized
		// match on 0 to 4 changes nothing.
		switch (typeKeywords.indexOf(MessageFormatter.normalize(typeValue)))
		{
			case 5:
				props.replace(new Property("list-style-type", CssValue.DISC));
				break;
			case 6:
				props.replace(new Property("list-style-type", CssValue.CIRCLE));
				break;
			case 7:
				props.replace(new Property("list-style-type", CssValue.SQUARE));
				break;
		}
    }

    /** KeywordTable for the HTML {@code type} attribute values. */
	private static final KeywordTable typeKeywords = new KeywordTable(
		"1", 
		"a", "A", "i", "I", 
		"disc", "circle", "square");
}
