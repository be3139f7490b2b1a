/*
 * Stores two doubles boxed as Object so that null can mean not set. Getters return 0 for an unset
 * value, so only the has methods tell an unset value from a stored 0, and no member resets a value
 * once it is set.
 */
package com.drarorel.tika.asp.words;

/**
 * Holds two optional double values.
 */
final class OptionalDoublePair
{
    final double getFirstValue()
    {
        return hasFirstValue() ? (Double)mFirstValue : 0;
    }

    final void setFirstValue(double value)
    {
        mFirstValue = value;
    }

    final double getSecondValue()
    {
        return hasSecondValue() ? (Double)mSecondValue : 0;
    }

    final void setSecondValue(double value)
    {
        mSecondValue = value;
    }

    final boolean hasFirstValue()
    {
        return mFirstValue != null;
    }

    final boolean hasSecondValue()
    {
        return mSecondValue != null;
    }

    private Object mFirstValue;
    private Object mSecondValue;
}
