/*
 * Pairs CSS declarations with the border sides derived from them. The no-argument form uses empty
 * declarations and empty border sides.
 */
package tika.words;

final class StyleContext4
{
	StyleContext4()
	{
		format = BorderSides.createEmpty();
		style = CssDeclarations.EMPTY;
	}
	StyleContext4(CssDeclarations style)
	{
		this.style = style;
		format = BorderSides.fromStyles(style);
	}
	final BorderSides getFormat()
	{
		return format;
	}
	final CssDeclarations getStyle()
	{
		return style;
	}
	private BorderSides format;
	private CssDeclarations style;
}
