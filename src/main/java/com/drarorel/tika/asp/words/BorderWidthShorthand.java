/*
 * Maps the border-width shorthand onto the four per-side width descriptors, building a new
 * ShapeFinder with flag true on each getter call; unlike BorderShorthand, it uses
 * getBorderTopWidth and its siblings rather than the default-width getters.
 */
package com.drarorel.tika.asp.words;

final class BorderWidthShorthand extends AbstractFourSideShorthand {
	private PropertyRegistry properties;

	BorderWidthShorthand(PropertyRegistry properties) {
		super("border-width");
		this.properties = properties;
	}

	@Override
	protected final ShapeFinder getTop() {
		return new ShapeFinder(properties.getBorderTopWidth(), true);
	}

	@Override
	protected final ShapeFinder getRight() {
		return new ShapeFinder(properties.getBorderRightWidth(), true);
	}

	@Override
	protected final ShapeFinder getBottom() {
		return new ShapeFinder(properties.getBorderBottomWidth(), true);
	}

	@Override
	protected final ShapeFinder getLeft() {
		return new ShapeFinder(properties.getBorderLeftWidth(), true);
	}
}
