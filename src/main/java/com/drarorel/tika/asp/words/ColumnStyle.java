/*
 * Maps a col element to display table-column, replacing any display value already in the property
 * map.
 */
package com.drarorel.tika.asp.words;

/**
 * col: a table column, which holds no content of its own.
 */
final class ColumnStyle extends PresentationalRule {
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder properties) {
		properties.replace(new StyleProperty("display", CssValue.TABLE_COLUMN));
	}
}
