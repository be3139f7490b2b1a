/*
 * Presentational rule whose applyRule leaves the target map untouched.
 */
package com.drarorel.tika.asp.words;

final class EmptyStyle extends PresentationalRule {
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder target) {
		// Applies no properties.
	}
}
