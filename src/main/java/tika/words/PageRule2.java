/*
 * Page rule that pairs a selector list with declarations. toCss writes an @page rule from the
 * selector's joined texts and the style's CSS string, taken after applyRules.
 */
package tika.words;

final class PageRule2
{
	PageRule2(TermList2 selector, CssDeclarations style)
	{
		this.selector = selector;
		this.style = style;
	}

	final TermList2 getSelector()
	{
		return selector;
	}

	final CssDeclarations getStyle()
	{
		return style;
	}
	private TermList2 selector;

	final String toCss()
	{
		return tika.words.internal.MessageFormatter.format("@page {0} {{ {1} }}", selector.joinTexts(), style.applyRules().toCssString());
	}

	private CssDeclarations style;
}
