/*
 * Presentational rule that sets the element's display property to block, replacing any value
 * already there.
 */
package com.drarorel.tika.asp.words;

final class BlockDisplayHandler extends PresentationalRule {
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder properties) {
		properties.replace(new StyleProperty("display", CssValue.BLOCK));
		return;
	}
}
