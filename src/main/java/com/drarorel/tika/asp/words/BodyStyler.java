/*
 * Gives a body element its default presentation. replaceAll first sets block display and 8-pixel
 * margins on every side. Then the bgcolor and text attributes, when they parse as colours, replace
 * background-color and color.
 */
package com.drarorel.tika.asp.words;

/**
 * body: a block with an 8 pixel margin; the bgcolor and text attributes give the background and
 * text colours.
 */
final class BodyStyler extends PresentationalRule {
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder properties) {
		// This runs before the attribute colours, so the colours are laid over the fixed set
		// rather than wiped by it.
		properties.replaceAll(bodyStyles);

		// A value that parses to null leaves any existing property in place.
		final var background = CssValueReader.parseColor(element.getAttributeValue("bgcolor", null));
		if (background != null) {
			properties.replace(new StyleProperty("background-color", background));
		}

		final var color = CssValueReader.parseColor(element.getAttributeValue("text", null));
		if (color != null) {
			properties.replace(new StyleProperty("color", color));
		}
	}

	private static PropertySet bodyStyles;

	static {
		// unit 6 is the pixel
		CssValue margin = new CssLength(8.0d, 6);
		bodyStyles = new PropertySet(
				new StyleProperty[] { new StyleProperty("display", CssValue.BLOCK),
						new StyleProperty("margin-top", margin),
						new StyleProperty("margin-right", margin),
						new StyleProperty("margin-bottom", margin),
						new StyleProperty("margin-left", margin) });
	}
}
