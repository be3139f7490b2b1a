/*
 * Four-side shorthand for padding. Each side getter builds a new ShapeFinder, with the flag set to
 * true, around the matching per-side descriptor from the registry passed in at construction.
 * Nothing is cached, so every call returns a fresh finder.
 */
package com.drarorel.tika.asp.words;

final class PaddingShorthandProperty extends AbstractFourSideShorthand {
private PropertyRegistry paddings;
    PaddingShorthandProperty(PropertyRegistry paddings) {
        super("padding");
        this.paddings = paddings;
    }

    @Override
    protected final ShapeFinder getTop() {
        return new ShapeFinder(this.paddings.getPaddingTop(), true);
    }
    @Override
    protected final ShapeFinder getRight() {
        return new ShapeFinder(this.paddings.getPaddingRight(), true);
    }
    @Override
    protected final ShapeFinder getBottom() {
        return new ShapeFinder(this.paddings.getPaddingBottom(), true);
    }
    @Override
    protected final ShapeFinder getLeft() {
        return new ShapeFinder(this.paddings.getPaddingLeft(), true);
    }
}
