/*
 * Style that adds a single int value to FamilyStyle.
 */
package com.drarorel.tika.asp.words;

/**
 * An OpenDocument ruby style (style:ruby-properties): the alignment of the ruby text over its base,
 * as OdfValueMapper.alignmentCode gives it.
 */
class CounterNode extends FamilyStyle {
    /**
     * The ruby alignment code; 0 until the style sets one.
     */
    final int getCounter() {
        return counter;
    }

    final void setCounter(int value) {
        counter = value;
    }

    private int counter;
}
