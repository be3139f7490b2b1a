/*
 * Binary power operator with type 2; Math.pow raises left to right, and the result's decimal
 * places are the two operands' summed.
 */
package com.drarorel.tika.asp.words;

final class PowerOperator extends LengthResolver {
    @Override
    protected final Value combine(NumberValue left, NumberValue right) {
        int dp = left.getDecimalPlaces() + right.getDecimalPlaces();
        return NumberValue.create(left, right, Math.pow(left.asDouble(), right.asDouble()), dp);
    }

    @Override
    final int getType() {
        return 2;
    }
}
