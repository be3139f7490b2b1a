/*
 * Presentational rule that gives any element block display and centred text, setting both
 * properties through replace.
 */
package com.drarorel.tika.asp.words;

/**
 * center: a block with centred text.
 */
final class CaptionStyle extends PresentationalRule {
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder properties) {
		properties.replace(new StyleProperty("display", CssValue.BLOCK));
		properties.replace(new StyleProperty("text-align", CssValue.CENTER));
	}
}
