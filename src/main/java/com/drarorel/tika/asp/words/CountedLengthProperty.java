/*
 * A non-complex property whose integer value is the length given at construction.
 */
package com.drarorel.tika.asp.words;

final class CountedLengthProperty extends OfficeArtProperty
{
    CountedLengthProperty(int index, int length)
    {
        super(index);
        this.length = length;
    }

    @Override
    final boolean isComplex()
    {
        return false;
    }

    @Override
    final int getIntValue()
    {
        return length;
    }

    private int length;
}
