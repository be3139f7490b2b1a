/*
 * Holds a text value with a boolean flag, both set at construction. The string constructor wraps
 * plain text and leaves the flag false.
 */
package com.drarorel.tika.asp.words;

final class ValueFlagPair
{
    ValueFlagPair(ImmutableText value, boolean flag)
    {
        this.value = value;
        this.flag = flag;
    }

    ValueFlagPair(String value)
    {
        this(ImmutableText.ofPlain(value), false);
    }

    final ImmutableText getValue()
    {
        return value;
    }

    final boolean isFlagSet()
    {
        return flag;
    }

    private ImmutableText value;

    private boolean flag;
}
