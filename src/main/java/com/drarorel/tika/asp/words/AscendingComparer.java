/*
 * Compares the double values of two NumberValue operands, wraps the result in a BooleanValue, and
 * reports kind 6 through getType.
 */
package com.drarorel.tika.asp.words;

/**
 * Less-than-or-equal-to comparison (&lt;=).
 */
final class AscendingComparer extends LengthResolver
{
    @Override
    protected final Value combine(NumberValue v1, NumberValue v2)
    {
        return new BooleanValue(v1.asDouble() <= v2.asDouble());
    }

    @Override
    final int getType()
    {
        return 6;
    }
}
