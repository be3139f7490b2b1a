/*
 * Defines the border-color four-side shorthand, mapping each side to that side's color longhand
 * taken from the shared property registry.
 */
package com.drarorel.tika.asp.words;

final class BorderColorShorthand
        extends AbstractFourSideShorthand {

    private PropertyRegistry fontInfo;

    BorderColorShorthand(PropertyRegistry fontInfo) {
        super("border-color");
        this.fontInfo = fontInfo;
    }

    @Override
    protected final ShapeFinder getTop() {
        // Builds a fresh ShapeFinder with flag true on every call, unlike ShorthandBorderProperty,
        // which builds its finders once and caches them; the other three sides follow the same
        // pattern.
        return new ShapeFinder(
                fontInfo.getBorderTopColor(),
                true
        );
    }

    @Override
    protected final ShapeFinder getRight() {
        return new ShapeFinder(
                fontInfo.getBorderRightColor(),
                true
        );
    }

    @Override
    protected final ShapeFinder getBottom() {
        return new ShapeFinder(
                fontInfo.getBorderBottomColor(),
                true
        );
    }

    @Override
    protected final ShapeFinder getLeft() {
        return new ShapeFinder(
                fontInfo.getBorderLeftColor(),
                true
        );
    }
}
