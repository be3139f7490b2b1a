/*
 * Clamps sourceValue into [lowValue, highValue]; e.g. combine(0, 5, 3) returns 3, and a NaN source
 * comes back unchanged.
 */
package com.drarorel.tika.asp.words;

final class ClampOperator implements TernaryOperator {

    @Override
    public final double combine(double lowValue, double sourceValue, double highValue) {
        if (sourceValue < lowValue)
            return lowValue;
        else if (sourceValue > highValue)
            return highValue;
        else
            return sourceValue;
    }
}
