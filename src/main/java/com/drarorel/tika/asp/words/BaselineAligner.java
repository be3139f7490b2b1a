/*
 * Subtracts the right number from the left and keeps the larger decimal-place count, so 2.50 minus
 * 1.2 gives 1.3 with two places.
 */
package com.drarorel.tika.asp.words;

final class BaselineAligner extends LengthResolver {

    @Override
    protected final Value combine(NumberValue l, NumberValue r) {
        int digits = Math.max(l.getDecimalPlaces(), r.getDecimalPlaces());
        return NumberValue.create(l, r, l.asDouble() - r.asDouble(), digits);
    }

    @Override
    final int getType() {
        return 4;
    }

}
