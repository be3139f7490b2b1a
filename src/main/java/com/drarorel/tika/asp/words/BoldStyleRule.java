/*
 * Sets font-weight to bold in the properties, replacing any font-weight already present.
 */
package com.drarorel.tika.asp.words;

/**
 * 加粗样式规则
 *
 */
final class BoldStyleRule extends PresentationalRule
{
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder properties)
	{
		properties.replace(new StyleProperty("font-weight", CssValue.BOLD));
	}
}
