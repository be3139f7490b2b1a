/*
 * Sets display to the table-column-group value on the element through the property map's replace
 * call.
 */
package com.drarorel.tika.asp.words;

/**
 * colgroup: a table column group, which holds no content of its own.
 */
final class BlockHiddenStyle extends PresentationalRule {
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder properties) {
		properties.replace(new StyleProperty("display", CssValue.TABLE_COLUMN_GROUP));
	}
}
