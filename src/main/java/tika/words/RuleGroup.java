/*
 * Holds a selector array and its CssDeclarations. The PropertySet3 constructors convert through
 * toSheet, and the single-selector constructors wrap the selector in a one-element array.
 * toCssText joins each selector's tail text with ", " and places the declarations after it, so
 * selectors a and b give "a, b" followed by the braced declarations.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

final class RuleGroup
{
	private Selector[] selectors;
	private CssDeclarations style;

	RuleGroup(Selector selector, CssDeclarations style)
	{
		this(new Selector[] { selector }, style);
	}

	RuleGroup(Selector[] selectors, CssDeclarations style)
	{
		this.selectors = selectors;
		this.style = style;
	}

	RuleGroup(Selector selector, PropertySet3 style)
	{
		this(selector, style.toSheet());
	}

	RuleGroup(Selector[] selectors, PropertySet3 style)
	{
		this(selectors, style.toSheet());
	}

	final Selector[] getSelectors()
	{
		return this.selectors;
	}

	final CssDeclarations getStyle()
	{
		return this.style;
	}

	final String toCssText()
	{
		StringBuilder texts = new StringBuilder();
		boolean first = true;

		for (Selector selector : selectors)
		{
			if (!first)
			{
				CollectionUtil.append(texts, ", ");
			}
			first = false;

			CollectionUtil.append(texts, selector.toSelectorText(true));
		}

		return MessageFormatter.format("{0} {{ {1} }}", texts, this.style.applyRules().toCssString());
	}
}
