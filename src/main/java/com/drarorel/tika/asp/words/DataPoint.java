/*
 * Holds one numeric value with a lower bound, an upper bound and an anchor TokenKey. A fresh
 * instance starts with value and lower bound NaN, upper bound Double.MAX_VALUE, and its own new
 * TokenKey. copy relies on Object.clone, so the copy shares the same TokenKey object as the
 * original.
 */
package com.drarorel.tika.asp.words;

/**
 * Contains a single data point.
 */
final class DataPoint implements Cloneable
{
    final TokenKey getAnchor()
    {
        return this.anchor;
    }

    final void setAnchor(TokenKey value)
    {
        this.anchor = value;
    }

    final double getValue()
    {
        return this.value;
    }

    final void setValue(double value)
    {
        this.value = value;
    }

    final double getLowerBound()
    {
        return lowerBound;
    }

    final void setLowerBound(double value)
    {
        lowerBound = value;
    }

    final double getUpperBound()
    {
        return upperBound;
    }

    final void setUpperBound(double value)
    {
        upperBound = value;
    }

    final DataPoint copy()
    {
        return (DataPoint)memberwiseClone();
    }

    private Object memberwiseClone()
    {
        try {
            // Because the class implements Cloneable, clone succeeds here, and the catch only
            // wraps the checked exception.
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private double value = Double.NaN;

    private double lowerBound = Double.NaN;

    private double upperBound = Double.MAX_VALUE;

    private TokenKey anchor = new TokenKey();
}
