package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NumberValue;

/**
 * The SUM function of a field formula: adds its numeric arguments, starting from 0.
 */
final class LengthOffsetter extends AbstractWidthCombiner {

    @Override
    protected final NumberValue applyFraction(NumberValue value, double scale) {
        return new NumberValue(value.getValue() + scale);
    }

}
