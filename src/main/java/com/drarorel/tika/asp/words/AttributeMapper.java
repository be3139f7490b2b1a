/*
 * Base for mappers that turn an HTML element's attributes into CSS declarations on a
 * PropertyMapBuilder. render fixes the order: dir, then the subclass's applyAttributes, then the
 * optional extra properties, then hidden. Subclasses call the static bgcolor and valign helpers
 * from their applyAttributes. Since every write replaces, each later step can override what an
 * earlier one wrote for the same property.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Maps the attributes of an HTML element to CSS properties. Every write replaces, so for one
 * property the later step wins.
 */
abstract class AttributeMapper
{
	final void render(XmlNode source, PropertyMapBuilder target, int flags)
	{
		// dir runs first, so a subclass that writes direction or unicode-bidi itself takes
		// precedence over the dir attribute.
		applyDirection(source, target);
		applyAttributes(source, target);

		// Setting bit 1 in flags skips renderExtraAttributes.
		if ((flags & 1) == 0)
		{
			renderExtraAttributes(source, target);
		}

		// Hidden is applied last, so its display value overrides anything set before it.
		if (isEnabled())
		{
			applyHidden(source, target);
		}
	}

	/**
	 * Whether the hidden attribute hides the element. Mappers of elements that hidden does not
	 * apply to return false.
	 */
	protected boolean isEnabled()
	{
		return true;
	}

	protected abstract void applyAttributes(XmlNode source, PropertyMapBuilder target);

	/**
	 * Properties written only when the caller's flags ask for them. Most mappers have none.
	 */
	protected void renderExtraAttributes(XmlNode source, PropertyMapBuilder target)
	{
		// A mapper without extra properties writes nothing here.
	}

	protected static void applyBackgroundColor(XmlNode source, PropertyMapBuilder target)
	{
		CssValue color;
		if ((color = CssValueReader.parseColor(source.getAttributeValue("bgcolor", null))) != null)
		{
			target.replace(new StyleProperty("background-color", color));
		}
	}

	protected static void applyVerticalAlign(XmlNode source, PropertyMapBuilder target)
	{
		// alignKeywords is shared with dir: indices 0 to 3 are vertical values and 4 and 5 are
		// directions. Anything else is ignored, e.g. valign="ltr".
		switch (alignKeywords.indexOf(MessageFormatter.normalize(source.getAttributeValue("valign", ""))))
		{
		case 0:
			target.replace(new StyleProperty("vertical-align", CssValue.TOP));
			break;

		case 1:
			target.replace(new StyleProperty("vertical-align", CssValue.MIDDLE));
			break;

		case 2:
			target.replace(new StyleProperty("vertical-align", CssValue.BOTTOM));
			break;

		case 3:
			target.replace(new StyleProperty("vertical-align", CssValue.BASELINE));
			break;

		default:
		}
	}

	private static void applyDirection(XmlNode source, PropertyMapBuilder target)
	{
		// The value is normalized before the lookup, as for valign. A dir value that names a
		// vertical alignment, such as dir="top", lands in default and writes nothing.
		switch (alignKeywords.indexOf(MessageFormatter.normalize(source.getAttributeValue("dir", ""))))
		{
		case 4:
			target.replace(new StyleProperty("direction", CssValue.LTR));
			// Both properties are written, so a dir attribute always opens an embedding level
			// along with setting direction.
			target.replace(new StyleProperty("unicode-bidi", CssValue.EMBED));
			break;

		case 5:
			target.replace(new StyleProperty("direction", CssValue.RTL));
			target.replace(new StyleProperty("unicode-bidi", CssValue.EMBED));
			break;

		default:
		}
	}

	private static void applyHidden(XmlNode source, PropertyMapBuilder target)
	{
		// The attribute's presence alone hides the element, whatever its value.
		if (source.getAttributeValue("hidden", null) != null)
		{
			target.replace(new StyleProperty("display", CssValue.NONE));
		}
	}

	/**
	 * The two switches above read this table by position, so inserting a keyword before ltr shifts
	 * the cases that dir matches.
	 */
	private static final KeywordTable alignKeywords = new KeywordTable("top", "middle", "bottom", "baseline", "ltr", "rtl");
}
