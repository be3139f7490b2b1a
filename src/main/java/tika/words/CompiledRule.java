/*
 * Pairs a rule's declarations with one cursor per selector, each created by createCursor with the
 * same source index. match runs every cursor against an element and gathers the selectors of those
 * that match, and apply forwards to every cursor in selector order.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

final class CompiledRule
{
	private SelectorBranch[] matchers;
	private CssDeclarations style;

	CompiledRule(RuleGroup rule, int sourceIndex)
	{
		this.style = rule.getStyle();
		this.matchers = new SelectorBranch[rule.getSelectors().length];

		for (int i = 0; i < rule.getSelectors().length; i++)
		{
			matchers[i] = rule.getSelectors()[i].createCursor(sourceIndex);
		}
	}

	/**
	 * Returns null rather than an empty list when no cursor matches, so callers must test for
	 * null; the list is sized to the cursor count because at most that many selectors can match.
	 */
	final ArrayList<Selector> match(XmlNode element)
	{
		ArrayList<Selector> matchedSelectors = null;

		for (SelectorBranch selector : this.matchers)
		{
			boolean isMatch;

			if ((isMatch = selector.matches(element)))
			{
				if (matchedSelectors == null)
				{
					matchedSelectors = new ArrayList<Selector>(
						this.matchers.length);
				}

				CollectionUtil.addItem(matchedSelectors, selector.getSelector());
			}
		}

		return matchedSelectors;
	}

	final void apply()
	{
		for (SelectorBranch branch : this.matchers)
		{
			branch.apply();
		}
	}

	final CssDeclarations getStyle()
	{
		return style;
	}
}
