/*
 * Four-side shorthand for border width. Each side getter wraps the matching per-side width
 * property from the shared registry, passing true as the flag, and every call builds a new wrapper
 * rather than caching one.
 */
package com.drarorel.tika.asp.words;

final class BorderWidthProperty extends AbstractFourSideShorthand {
    private PropertyRegistry borderSet;

    BorderWidthProperty(PropertyRegistry propertySet) {
        super("-aw-border-width");
        this.borderSet = propertySet;
    }

    @Override
    protected final ShapeFinder getTop() {
        return new ShapeFinder(this.borderSet.getAwBorderTopWidth(), true);
    }

    @Override
    protected final ShapeFinder getRight() {
        return new ShapeFinder(this.borderSet.getAwBorderRightWidth(), true);
    }

    @Override
    protected final ShapeFinder getBottom() {
        return new ShapeFinder(this.borderSet.getAwBorderBottomWidth(), true);
    }

    @Override
    protected final ShapeFinder getLeft() {
        return new ShapeFinder(this.borderSet.getAwBorderLeftWidth(), true);
    }
}
