package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

/**
 * Unlike ImageAttrHandler, this applies align, sizes, margins and border whatever the type and
 * parent.
 */
final class ObjectAlignHandler extends ElementStyleHandler
{
	/**
	 * Builds a {@code ObjectAlignHandler} with the given border mode.
	 *
	 * @param borderMode mode value; 2 adds a 3-unit margin beside floated elements
	 */
	ObjectAlignHandler(int borderMode)
	{
		this.borderMode = borderMode;
	}

	/**
	 * Applies align-related CSS properties based on the {@code align} attribute:
	 * {@code "left"} and {@code "right"} set {@code float}; {@code "top"}, {@code "baseline"},
	 * {@code "texttop"}, {@code "center"}, {@code "middle"}, {@code "absmiddle"}, {@code "abscenter"}
	 * and {@code "bottom"} set {@code vertical-align}.
	 * <p>If {@code type="hidden"} is set, also sets {@code display}.
	 * Applies height, width, hspace, vspace, and border from attributes.
	 * <p>For left/right float, adds {@code margin-right} or {@code margin-left}
	 * when the border mode is 2.
	 *
	 * @param elementStyles the element
	 * @param props the style properties to modify
	 */
	@Override
	protected final void apply(FlagHolder elementStyles, CopyOnWritePropertyMap props)
	{
		// display for type="hidden"
		if ("hidden".equals(MessageFormatter.normalize(elementStyles.getAttributeValue("type", ""))))
			props.replace(new Property("display", CssValue.HIDDEN));

		// align attribute → float/vertical-align
		switch (alignKeywords.indexOf(MessageFormatter.normalize(elementStyles.getAttributeValue("align", ""))))
		{
			case 0:
				props.replace(new Property("float", CssValue.LEFT));

				// The 3-unit margin goes on the side facing the text: right for a left float.
				if (borderMode == 2)
				{
					LengthValue2 margin = new LengthValue2(3.0, 6);
					props.replace(new Property("margin-right", margin));
				}
				break;
			case 1:
				props.replace(new Property("float", CssValue.RIGHT));

				// For a right float, the margin goes on the left.
				if (borderMode == 2)
				{
					LengthValue2 margin = new LengthValue2(3.0, 6);
					props.replace(new Property("margin-left", margin));
				}
				break;

			case 2:
				props.replace(new Property("vertical-align", CssValue.TOP));
				break;
			case 3:
				props.replace(new Property("vertical-align", CssValue.BASELINE));
				break;
			case 4:
				props.replace(new Property("vertical-align", CssValue.TEXT_TOP));
				break;
			case 5:
			case 6:
			case 7:
			case 8:
				props.replace(new Property("vertical-align", CssValue.MIDDLE));
				break;
			case 9:
				props.replace(new Property("vertical-align", CssValue.BOTTOM));
				break;
		}

		applyHeight(elementStyles, props);
		applyWidth(elementStyles, props);

		// This runs after the align switch, so an hspace value replaces the 3-unit float margin.
		CssValue hspace;
		if ((hspace = CssValueParser.parseNumber(elementStyles.getAttribute("hspace"))) != null)
		{
			props.replace(new Property("margin-left", hspace));
			props.replace(new Property("margin-right", hspace));
		}

		CssValue vspace;
		if ((vspace = CssValueParser.parseNumber(elementStyles.getAttribute("vspace"))) != null)
		{
			props.replace(new Property("margin-top", vspace));
			props.replace(new Property("margin-bottom", vspace));
		}

		int border;
		// A zero or negative border adds nothing; a positive value sets a solid border of that
		// width in unit 6 on all sides.
		if ((border = CssUtils.parseIntStrict(elementStyles.getAttribute("border"))) > 0)
		{
			LengthValue2 borderWidth = new LengthValue2((double) border, 6);
			props.replace(new Property("border-top-width", borderWidth));
			props.replace(new Property("border-right-width", borderWidth));
			props.replace(new Property("border-bottom-width", borderWidth));
			props.replace(new Property("border-left-width", borderWidth));

			props.replace(new Property("border-top-style", CssValue.SOLID));
			props.replace(new Property("border-right-style", CssValue.SOLID));
			props.replace(new Property("border-bottom-style", CssValue.SOLID));
			props.replace(new Property("border-left-style", CssValue.SOLID));
		}
	}

	/** KeywordTable for the {@code align} attribute values. */
	private static final KeywordTable alignKeywords = 
		new KeywordTable(
			"left", "right", 
			"top", "baseline", "texttop", 
			"center", "middle", "absmiddle", "abscenter", 
			"bottom");
	
	
	private int borderMode;
}
