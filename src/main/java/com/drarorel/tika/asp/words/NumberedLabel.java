/*
 * Turns a text label into a chart value point whose numeric value is its position plus one. For
 * example, index 0 yields 1.0 and the given label as its text.
 */
package com.drarorel.tika.asp.words;

final class NumberedLabel extends ChartValuePoint {
    NumberedLabel(int index, String value) {
        super(index, 1);
        label = value;
    }

    @Override
    final float getFloatValue() {
        return getIndex() + 1;
    }

    @Override
    final double getValue() {
        return getIndex() + 1;
    }

    @Override
    final String getText() {
        return label;
    }

    @Override
    final boolean isPlaceholder() {
        return false;
    }

    private String label;
}
