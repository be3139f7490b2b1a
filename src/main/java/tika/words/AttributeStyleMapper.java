package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

/**
 * Maps node attributes to CSS properties. Every write replaces, so for one property the later step
 * wins.
 */
abstract class AttributeStyleMapper
{
	final void applyAll(XmlNode source, CopyOnWritePropertyMap target, int flags)
	{
		applyDirection(source, target);
		applyAttributes(source, target);

		// Setting bit 1 in flags skips applyExtra.
		if ((flags & 1) == 0)
		{
			applyExtra(source, target);
		}

		// Hidden is applied last, so its display value overrides anything set before it.
		if (isApplicable())
		{
			applyHidden(source, target);
		}
	}

	protected boolean isApplicable()
	{
		return true;
	}

	protected abstract void applyAttributes(XmlNode source, CopyOnWritePropertyMap target);

	protected void applyExtra(XmlNode source, CopyOnWritePropertyMap target)
	{
	}

	protected static void applyBgColor(XmlNode source, CopyOnWritePropertyMap target)
	{
		CssValue color;
		if ((color = CssValueParser.parseColor(source.resolveName("bgcolor"))) != null)
		{
			target.replace(new Property("background-color", color));
		}
	}

	protected static void applyVerticalAlign(XmlNode source, CopyOnWritePropertyMap target)
	{
		// alignKeywords is shared with dir: indices 0 to 3 are vertical values and 4 and 5 are
		// directions. Anything else is ignored, e.g. valign="ltr".
		switch (alignKeywords.indexOf(MessageFormatter.normalize(source.getAttributeValue("valign", ""))))
		{
		case 0:
			target.replace(new Property("vertical-align", CssValue.TOP));
			break;

		case 1:
			target.replace(new Property("vertical-align", CssValue.MIDDLE));
			break;

		case 2:
			target.replace(new Property("vertical-align", CssValue.BOTTOM));
			break;

		case 3:
			target.replace(new Property("vertical-align", CssValue.BASELINE));
			break;

		default:
		}
	}

	private static void applyDirection(XmlNode source, CopyOnWritePropertyMap target)
	{
		switch (alignKeywords.indexOf(MessageFormatter.normalize(source.getAttributeValue("dir", ""))))
		{
		case 4:
			target.replace(new Property("direction", CssValue.LTR));
			target.replace(new Property("unicode-bidi", CssValue.EMBED));
			break;

		case 5:
			target.replace(new Property("direction", CssValue.RTL));
			target.replace(new Property("unicode-bidi", CssValue.EMBED));
			break;

		default:
		}
	}

	private static void applyHidden(XmlNode source, CopyOnWritePropertyMap target)
	{
		// The attribute's presence alone hides the element, whatever its value.
		if (source.resolveName("hidden") != null)
		{
			target.replace(new Property("display", CssValue.NONE));
		}
	}

	private static final KeywordTable alignKeywords = new KeywordTable("top", "middle", "bottom", "baseline", "ltr", "rtl");
}
