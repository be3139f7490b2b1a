/*
 * Wraps a single StyleTarget reference, null until set.
 */
package tika.words;

/**
 * Holds style definition.
 */
class StyleHolder2
{
	final StyleTarget getStyle()
	{
		return style;
	}

	final void setStyle(StyleTarget style)
	{
		this.style = style;
	}

	private StyleTarget style;
}
