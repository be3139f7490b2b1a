/*
 * Yields true when the two numbers' double values differ; a NaN operand always gives true.
 */
package com.drarorel.tika.asp.words;

final class InequalityOperator extends LengthResolver
{
    @Override
    protected final Value combine(final NumberValue numberValue, final NumberValue numberValue2) {
        return new BooleanValue(numberValue.asDouble() != numberValue2.asDouble());
    }

    @Override
    final int getType() {
        return 7;
    }
}
