/*
 * A ColorConverter whose convertToRgb always throws UnsupportedOperationException.
 */
package com.drarorel.tika.asp.words.internal;

public final class UnsupportedColorConverter extends ColorConverter
{

    @Override
    public final void convertToRgb(float c1, float c2, float c3, float[] rgb)
    {
	throw new UnsupportedOperationException();
    }

    /**
     * The dictionary argument is accepted and ignored.
     */
    public UnsupportedColorConverter(TiffDirectory dictionary)
    {
	super();
    }

}
