/*
 * Sets display to block on the element through the property map's replace call.
 */
package com.drarorel.tika.asp.words;

/**
 * hgroup: a block.
 */
final class BlockContainerStyler extends PresentationalRule {
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder properties) {
		properties.replace(new StyleProperty("display", CssValue.BLOCK));
	}
}
