/*
 * Supplies the per-step operations for AbstractWidthCombiner. applyFraction multiplies a set
 * factor by the multiplier, so 2.0 and 0.5 give 1.0, or starts from the multiplier alone when no
 * value is set. applyCount keeps a set factor and otherwise yields 0.0.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NumberValue;

final class FractionScaler extends AbstractWidthCombiner {
    @Override
    protected final NumberValue applyFraction(NumberValue factor, double multiplier) {
        if (factor.hasValue()) {
            return new NumberValue(factor.getValue() * multiplier);
        }
        return new NumberValue(multiplier);
    }

    @Override
    protected final NumberValue applyCount(NumberValue factor, int count) {
        if (factor.hasValue()) {
            return factor;
        }
        return new NumberValue(0.0);
    }

    @Override
    protected final NumberValue initialValue() {
        return new NumberValue();
    }

    /**
     * Returns this package's NumberValue rather than the internal one used by the other methods.
     */
    @Override
    protected final Value emptyValue() {
        return new com.drarorel.tika.asp.words.NumberValue(0.0);
    }
}
