/*
 * An effect node of type 16 carrying a start and an end value. Equality and hashing extend the
 * base node's with both values.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.HashUtil;

final /* package */ class RangeValue extends EffectNode {

    @Override
    final int getType() {
        return 16;
    }

    @Override
    public final boolean equals(Object obj) {
        // The cast below relies on super.equals having returned false for objects that are not
        // RangeValue.
        if (!super.equals(obj))
            return false;

        RangeValue r = (RangeValue) obj;
        // The end values are compared as boxed Doubles through objectsEqual, while the start
        // values use DoubleUtil.areEqual.
        return NodeUtils.objectsEqual(Double.valueOf(r.endValue), Double.valueOf(this.endValue))
                && DoubleUtil.areEqual(r.startValue, this.startValue);
    }

    @Override
    public final int hashCode() {
        int result = super.hashCode();
        // Both value hashes are XORed into the base hash.
        result ^= HashUtil.hashDouble(this.startValue);
        result ^= HashUtil.hashDouble(this.endValue);

        return result;
    }

    private double startValue;

    final double getStartValue() {
        return this.startValue;
    }

    final void setStartValue(double value) {
        this.startValue = value;
    }

    private double endValue;

    final double getEndValue() {
        return this.endValue;
    }

    final void setEndValue(double value) {
        this.endValue = value;
    }
}
