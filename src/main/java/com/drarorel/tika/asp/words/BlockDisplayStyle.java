/*
 * Presentational rule that replaces the element's display property with block.
 */
package com.drarorel.tika.asp.words;

final class BlockDisplayStyle extends PresentationalRule {
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder target) {
		target.replace(new StyleProperty("display", CssValue.BLOCK));
	}
}
