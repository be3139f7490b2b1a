package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

/**
 * Style handler that hides elements with {@code type="hidden"}; for {@code type="image"}
 * maps {@code align} to CSS, applies {@code hspace}/{@code vspace} as margins,
 * and adds a border when inside a link.
 */
final class ImageAttrHandler extends ElementStyleHandler
{
	/**
	 * Maps the {@code type}, {@code align}, {@code hspace}, {@code vspace} and {@code border}
	 * attributes to CSS properties. {@code "left"} and {@code "right"} set {@code float};
	 * the other {@code align} keywords set {@code vertical-align}.
	 *
	 * @param elementStyles the element
	 * @param props the style properties to modify
	 */
    @Override
	protected final void apply(FlagHolder elementStyles, CopyOnWritePropertyMap props)
    {
    // display for type="hidden"
		if ("hidden".equals(MessageFormatter.normalize(elementStyles.getAttributeValue("type", ""))))
			props.replace(new Property("display", CssValue.NONE));

    // align attribute → float/vertical-align
		if ("image".equals(MessageFormatter.normalize(elementStyles.getAttributeValue("type", ""))))
		{
			// Case numbers follow alignKeywords order. The four centering keywords, 5 to 8, all
			// map to middle.
			switch (alignKeywords.indexOf(MessageFormatter.normalize(elementStyles.getAttributeValue("align", ""))))
			{
				case 0:
					props.replace(new Property("float", CssValue.LEFT));
					break;
				case 1:
					props.replace(new Property("float", CssValue.RIGHT));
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

			// Height and width are applied only for type="image".
			applyHeight(elementStyles, props);
			applyWidth(elementStyles, props);

    // hspace/vspace → margins
			CssValue hspace;
			// A null parse result, for a missing or unparseable value, leaves the margins
			// unchanged. Otherwise both horizontal margins get the same value.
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

    ////// Apply border only inside a link //////
			XmlNode parent;
			// A border is added only when the parent's prefix is "a". A zero or negative border
			// adds nothing.
			if ((parent = elementStyles.getParent()) != null && "a".equals(parent.getPrefix()))
			{
				int border;
				if ((border = CssUtils.parseIntStrict(elementStyles.getAttribute("border"))) > 0)
				{
					// For example, border="2" gives width 2.0 in unit 6 and a solid style on all
					// four sides.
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
		}

		// This check sits outside the image block, so box-sizing applies for every type.
		if (this.borderMode == 2)
			props.replace(new Property("box-sizing", CssValue.BORDER_BOX));

    }

	@Override
	protected final void applyDefault(FlagHolder elementStyles, CopyOnWritePropertyMap props)
	{
		// The default style sets a sans-serif font family.
		props.replace(new Property("font-family", new FontFamilyList(new ExpressionValue("sans-serif"))));
	}
    
    /**
     * Creates the handler.
     *
     * @param borderMode mode value; 2 adds {@code box-sizing}
	 */
	ImageAttrHandler(int borderMode)
	{
		this.borderMode = borderMode;
	}
	
	
	private int borderMode;

    /** KeywordTable for the {@code align} attribute values. */
	private static final KeywordTable alignKeywords =
    	new KeywordTable(
    		"left", "right", 
    		"top", "baseline", "texttop", 
    		"center", "middle", "absmiddle", "abscenter", 
    		"bottom");
}
