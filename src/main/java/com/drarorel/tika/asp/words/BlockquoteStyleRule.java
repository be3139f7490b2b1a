/*
 * Gives a matched element block display and a start margin of 40 in unit 6, replacing any earlier
 * values of those two properties in the style map.
 */
package com.drarorel.tika.asp.words;

final class BlockquoteStyleRule extends PresentationalRule
{
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder styles)
	{
		styles.replace(new StyleProperty("display", CssValue.BLOCK));
		styles.replace(new StyleProperty("-aw-margin-start", new CssLength(40.0d, 6)));
	}
}
