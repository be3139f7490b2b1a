/*
 * Presentational rule that replaces the element's font-style property with italic.
 */
package com.drarorel.tika.asp.words;

final class ItalicFontStyle extends PresentationalRule {
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder target)  {
		target.replace(new StyleProperty("font-style", CssValue.ITALIC));
	}
}
