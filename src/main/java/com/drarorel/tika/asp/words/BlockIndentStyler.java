/*
 * Applies a fixed set of three properties: block display plus equal left and right margins. The
 * set is built once in a static initializer and shared by every rule instance through replaceAll.
 */
package com.drarorel.tika.asp.words;

/**
 * blockquote: a block indented by 40 pixels on both sides.
 */
final class BlockIndentStyler extends PresentationalRule {
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder properties) {
		properties.replaceAll(indentStyles);
	}

	private static PropertySet indentStyles;

	static {
		// unit 6 is the pixel
		CssValue indentLength = new CssLength(40.0d, 6);
		indentStyles = new PropertySet(
				new StyleProperty[] { new StyleProperty("display", CssValue.BLOCK),
						new StyleProperty("margin-left", indentLength),
						new StyleProperty("margin-right", indentLength) });
	}
}
