package com.drarorel.tika.asp.words;

/**
 * Holds the "vertical-align" value of an element.
 */
final class VerticalAlignHolder
{
	/**
	 * Initializes a new instance of the {@link VerticalAlignHolder} type.
	 */
	VerticalAlignHolder(PropertySet collection)
	{
		CssDeclaration verticalAlign = collection.get("vertical-align");
		// The source stays null when the set has no vertical-align entry.
		if (verticalAlign != null)
			this.source = verticalAlign.getValue();
	}

	/**
	 * Initializes a new instance of the {@link VerticalAlignHolder} type.
	 */
	VerticalAlignHolder(CssPropertyValue property)
	{
		// The property may be null, and then getSource returns null.
		this.source = property;
	}

	/**
	 * Gets the "vertical-align" value, or null when none was given.
	 */
	final CssPropertyValue getSource() { return this.source; }
	private CssPropertyValue source;
}
