/*
 * Holds CSS declarations, the border sides computed from them at construction and a parent
 * StyleContext4. No member changes any of them after construction.
 */
package tika.words;

final class StyleNode
{
	StyleNode(CssDeclarations style, StyleContext4 parent)
	{
		this.style = style;
		this.parent = parent;
		format = BorderSides.fromStyles(style);
	}
	final CssDeclarations getStyle()
	{
		return style;
	}
	final BorderSides getFormat()
	{
		return format;
	}
	final StyleContext4 getParent()
	{
		return parent;
	}
	private BorderSides format;
	private CssDeclarations style;
	private StyleContext4 parent;
}
