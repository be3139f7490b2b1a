/*
 * Presentational rule that makes the element block-level, then runs applyTextAlign with its flag
 * set to false.
 */
package com.drarorel.tika.asp.words;

final class RecursiveDisplayStyle extends PresentationalRule {
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder target) {
		target.replace(new StyleProperty("display", CssValue.BLOCK));
		applyTextAlign(element, target, false);
	}
}
