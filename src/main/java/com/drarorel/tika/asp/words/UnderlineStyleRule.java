/*
 * Replaces any text-decoration with underline alone, so an earlier decoration such as line-through
 * is dropped.
 */
package com.drarorel.tika.asp.words;

/**
 * 下划线样式规则
 *
 */
final class UnderlineStyleRule extends PresentationalRule
{
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder properties)
	{
		properties.replace(new StyleProperty("text-decoration", new NoneValueList(CssValue.UNDERLINE)));
	}
}
