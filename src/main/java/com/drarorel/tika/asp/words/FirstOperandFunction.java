/*
 * Truncates the single argument of a formula function toward zero; minCount and maxCount both
 * return 1, so exactly one argument is allowed.
 */
package com.drarorel.tika.asp.words;

/**
 * The INT function of a formula field: the integer part of its one argument, the fraction cut off
 * (INT(2.7) is 2, INT(-2.7) is -2).
 */
final class FirstOperandFunction extends AbstractCompositeNode {
    @Override
    protected final Value combine(ExpressionValueList arguments) {
        double value = arguments.get(0).asDouble();
        NumberValue result;
        (result = NumberValue.create(arguments.get(0), value < 0 ? Math.ceil(value) : Math.floor(value))).setTrailingZeros(false);
        return result;
    }

    @Override
    protected final int minCount() {
        return 1;
    }

    @Override
    protected final int maxCount() {
        return 1;
    }

    @Override
    protected final boolean acceptsKind(int kind) {
        // No argument kind is accepted.
        return false;
    }
}
