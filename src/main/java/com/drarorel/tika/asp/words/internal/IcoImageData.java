/*
 * Holds one decoded ICO bitmap: header size, bits per pixel, palette bytes, pixel bytes and
 * transparency mask. The plane, compression, resolution and color-count arguments are not kept.
 */
package com.drarorel.tika.asp.words.internal;

final class IcoImageData
{
    public IcoImageData(int headerSize, int numColorPlanes, int bitsPerPixel, int compression, int resHorizontal,
                        int resVertical, int numColors, int importantColors,
                        byte[] colorTable, byte[] colorValues, byte[] transparencyMask)
    {
        this.headerSize = headerSize;
        this.bitsPerPixel = bitsPerPixel;
        this.palette = colorTable;
        this.pixelData = colorValues;
        this.andMask = transparencyMask;
    }

    /**
     * True for a null or zero-length palette, as read when the color table size is 0.
     */
    public final boolean isPaletteEmpty()
    {
        return palette == null || palette.length == 0;
    }

    private int headerSize;

    public final int getHeaderSize()
    {
        return headerSize;
    }

    private int bitsPerPixel;

    public final int getBitsPerPixel()
    {
        return bitsPerPixel;
    }

    private byte[] palette;

    public final byte[] getPalette()
    {
        return palette;
    }

    private byte[] pixelData;

    public final byte[] getPixelData()
    {
        return pixelData;
    }

    /**
     * Null when the entry's height was not twice its width, because the reader then reads no mask.
     */
    private byte[] andMask;

    public final byte[] getAndMask()
    {
        return andMask;
    }
}
