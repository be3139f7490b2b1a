/*
 * Rule that makes an element a block with equal left and right margins of 40 in length unit 6. It
 * replaces all three properties at once from a single shared static set.
 */
package com.drarorel.tika.asp.words;

final class IndentHandler extends PresentationalRule {
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder properties) {
		properties.replaceAll(indentStyles);
	}

	private static CssValue indentLength;

	private static PropertySet indentStyles;

	static {
		indentLength = new CssLength(40.0d, 6);
		indentStyles = new PropertySet(
				new StyleProperty[] { new StyleProperty("display", CssValue.BLOCK),
						new StyleProperty("margin-left", indentLength),
						new StyleProperty("margin-right", indentLength) });
	}
}
