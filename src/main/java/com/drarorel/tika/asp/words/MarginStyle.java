/*
 * Adds storage for four double sizes and a property source to BreakStyleTarget. The accessors only
 * read and write the fields, with no checks or derived values.
 */
package com.drarorel.tika.asp.words;

/**
 * Style holding four sizes and a property source.
 */
class MarginStyle extends BreakStyleTarget
{
    final PropertySource getProperties()
    {
        return mProperties;
    }

    final void setProperties(PropertySource value)
    {
        mProperties = value;
    }

    final double getFirstSize()
    {
        return mFirstSize;
    }

    final void setFirstSize(double value)
    {
        mFirstSize = value;
    }

    final double getSecondSize()
    {
        return mSecondSize;
    }

    final void setSecondSize(double value)
    {
        mSecondSize = value;
    }

    final double getThirdSize()
    {
        return mThirdSize;
    }

    final void setThirdSize(double value)
    {
        mThirdSize = value;
    }

    final double getFourthSize()
    {
        return mFourthSize;
    }

    final void setFourthSize(double value)
    {
        mFourthSize = value;
    }

    /**
     * The sizes start at 0 and the property source at null until a setter is called.
     */
    private double mFirstSize;
    private double mSecondSize;
    private double mThirdSize;
    private double mFourthSize;

    private PropertySource mProperties;
}
