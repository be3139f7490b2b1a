package com.drarorel.tika.asp.words.internal;

/**
 * A number that may be unset, as the width combiners carry their running result: an unset value
 * reads as 0.
 */
public final class NumberValue {
    private final double value;
    private final boolean hasValue;

    /** An unset value. */
    public NumberValue() {
        this.value = 0.0;
        this.hasValue = false;
    }

    public NumberValue(double value) {
        this.value = value;
        this.hasValue = true;
    }

    public boolean hasValue() {
        return hasValue;
    }

    /** The number, or 0 when unset. */
    public double getValue() {
        return value;
    }
}
