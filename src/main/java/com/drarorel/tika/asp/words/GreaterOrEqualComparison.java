/*
 * Combines two formula operands into a boolean value that is true when the left is at least the
 * right, so 3 >= 3 gives true.
 */
package com.drarorel.tika.asp.words;

/**
 * The greater-than-or-equal comparison of formula fields (>=).
 */
final class GreaterOrEqualComparison extends LengthResolver {
    @Override
    protected final Value combine(NumberValue leftValue, NumberValue rightValue) {
        // Both sides are compared as doubles, so a NaN operand always yields false.
        return new BooleanValue(leftValue.asDouble() >= rightValue.asDouble());
    }

    /**
     * Comparisons share precedence 6, below the arithmetic operators.
     */
    @Override
    final int getType() {
        return 6;
    }
}
