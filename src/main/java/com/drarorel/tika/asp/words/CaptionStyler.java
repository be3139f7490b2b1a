/*
 * Presentational rule that gives any element table-caption display and centred text, setting both
 * properties through replace.
 */
package com.drarorel.tika.asp.words;

/**
 * caption: a table caption with centred text.
 */
final class CaptionStyler extends PresentationalRule {
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder properties) {
		properties.replace(new StyleProperty("display", CssValue.TABLE_CAPTION));
		properties.replace(new StyleProperty("text-align", CssValue.CENTER));
	}
}
