package com.drarorel.tika.asp.words;

/**
 * Matches exactly one unit per match, any number of times, with priority just above
 * Integer.MIN_VALUE.
 */
abstract class ShapeContext extends LinkedNode {
    protected ShapeContext(DelimiterText marker, int flags) {
        setup(marker, flags);
    }

    @Override
    final Node4 getMatcher() {
        return new AutoHyperlink();
    }

    @Override
    final int getPriority() {
        return Integer.MIN_VALUE + 4;
    }

    @Override
    final int getMaxCount() {
        return Integer.MAX_VALUE;
    }


    @Override
    protected final int getMaxLength() {
        return 1;
    }


    @Override
    protected final int getMinLength() {
        return 1;
    }


}
