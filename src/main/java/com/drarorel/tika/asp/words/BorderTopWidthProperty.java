/*
 * Top-side border width, accepting the same non-negative values as its base.
 */
package com.drarorel.tika.asp.words;

final class BorderTopWidthProperty extends AbstractNonNegativeProperty {
    BorderTopWidthProperty() {
        super("-aw-border-top-width");
    }
}
