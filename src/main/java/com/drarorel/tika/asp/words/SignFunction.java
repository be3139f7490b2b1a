/*
 * Function of exactly one argument that returns that argument's sign as a number, with trailing
 * zeros turned off.
 */
package com.drarorel.tika.asp.words;

final class SignFunction extends AbstractCompositeNode {
    @Override
    protected final Value combine(ExpressionValueList arguments) {
        NumberValue result;
        (result = NumberValue.create(arguments.get(0), Math.signum(arguments.get(0).asDouble()))).setTrailingZeros(false);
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
        return false;
    }
}
