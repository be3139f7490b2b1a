package tika.words;

final class StyleAttribute extends BaseAttribute
{
	StyleAttribute(CssDeclarations style)
	{
		super("style");
		this.style = style;
	}

	@Override
	final void write(PrettyHtmlWriter writer)
	{
		// Declarations with no entries produce no attribute at all, not an empty style.
		if (style.getCount() != 0)
		{
			writer.writeAttribute(getName(), getValue());
		}
	}

	private CssDeclarations style;

	final CssDeclarations getStyle()
	{
		return style;
	}

	@Override
	final String getValue()
	{
		return style.applyRules().toCssString();
	}
}
