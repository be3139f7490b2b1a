/*
 * Compares two numbers for exact equality as doubles, giving a boolean value under type code 7.
 */
package com.drarorel.tika.asp.words;

final class EqualLengthResolver extends LengthResolver {
    @Override
    protected final Value combine(NumberValue left, NumberValue right) {
        return new BooleanValue(left.asDouble() == right.asDouble());
    }

    @Override
    final int getType() {
        return 7;
    }
}
