/*
 * A mutable holder whose copy gives an independent instance. A new instance starts at 2, and
 * setHorizontalAlignment stores any int without checking it.
 */
package com.drarorel.tika.asp.words;

/**
 * Properties of one column of a math matrix: its horizontal alignment, 1 left, 2 centre (the
 * default) or 3 right.
 */
final class AlignmentProperties {
    AlignmentProperties() {
    }

    final int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    final void setHorizontalAlignment(int value) {
        horizontalAlignment = value;
    }

    final AlignmentProperties copy() {
        AlignmentProperties copy = new AlignmentProperties();
        copy.horizontalAlignment = horizontalAlignment;
        return copy;
    }

    private int horizontalAlignment = 2;
}
