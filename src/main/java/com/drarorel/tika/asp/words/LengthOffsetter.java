package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ScalarValue;

final class LengthOffsetter extends AbstractWidthCombiner {

    @Override
    protected final ScalarValue applyFraction(ScalarValue value, double scale) {
        return new ScalarValue(value.getAmount() + scale);
    }

}
