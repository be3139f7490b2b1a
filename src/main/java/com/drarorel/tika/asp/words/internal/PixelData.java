/*
 * Holds what was pulled out of an image so later code can read the samples, the alpha plane, the
 * transparency flag, the layout code, the depth and the palette through getters. Every value is
 * set once in the constructor and never changes afterwards.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Pixel bytes taken out of an image: the samples, an optional separate alpha plane, whether the
 * image carries transparency, the layout code of the samples, the bits per pixel and an optional
 * palette.
 */
public final class PixelData
{
    /**
     * @param layout how data is laid out: 1 for one alpha byte per pixel (a transparency mask),
     *               2 for the image raster's data buffer as it is stored.
     */
    public PixelData(byte[] data, byte[] alphaData, boolean hasAlpha, int layout, int bitsPerPixel, byte[] palette)
    {
        // The arrays are stored as passed, not copied, so the getters hand back the caller's own
        // arrays and a write through either side shows in both.
        this.data = data;
        this.alphaData = alphaData;
        this.hasAlpha = hasAlpha;
        this.layout = layout;
        this.bitsPerPixel = bitsPerPixel;
        this.palette = palette;
    }

    public byte[] getData()
    {
        return this.data;
    }

    public byte[] getAlphaData()
    {
        return this.alphaData;
    }

    public boolean hasAlpha()
    {
        return this.hasAlpha;
    }

    public int getLayout()
    {
        return this.layout;
    }

    public int getBitsPerPixel()
    {
        return this.bitsPerPixel;
    }

    public byte[] getPalette()
    {
        return this.palette;
    }

    private final byte[] data;
    private final byte[] alphaData;
    private final boolean hasAlpha;
    /**
     * Only the codes 1 and 2 are described; nothing here checks the value.
     */
    private final int layout;
    private final int bitsPerPixel;
    private final byte[] palette;
}
