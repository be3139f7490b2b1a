/*
 * A TiffDecoder whose decode always throws UnsupportedOperationException, leaving these tiles
 * undecoded.
 */
package com.drarorel.tika.asp.words.internal;

public final class UnsupportedJpegDecoder extends TiffDecoder
{

    @Override
    public final void decode(byte[] buf, int arrayOffset, int padding, int elementsPerPixel)
    {
	throw new UnsupportedOperationException();
    }

}
