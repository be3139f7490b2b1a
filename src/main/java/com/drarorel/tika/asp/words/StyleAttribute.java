package com.drarorel.tika.asp.words;

/**
 * The "style" attribute of an element of the HTML output tree. It keeps the declarations as a
 * property set, so Element.getPropertySet can read them back, and writes them as CSS text.
 */
final class StyleAttribute extends HtmlAttribute
{
	StyleAttribute(PropertySet style)
	{
		super("style");
		this.style = style;
	}

	/**
	 * Declarations with no entries produce no attribute at all, not an empty style.
	 */
	@Override
	final void write(HtmlDocumentWriter writer)
	{
		if (style.getCount() != 0)
		{
			writer.writeAttributeIfNotEmpty(getName(), getValue());
		}
	}

	private PropertySet style;

	final PropertySet getStyle()
	{
		return style;
	}

	/**
	 * Shorthand rules are applied first, so combinable properties are written in their short form.
	 */
	@Override
	final String getValue()
	{
		return style.applyRules().toCssText();
	}
}
