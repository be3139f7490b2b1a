/*
 * Holds one parsed ICO directory entry; of the constructor's arguments only the width and the
 * decoded image data are kept.
 */
package com.drarorel.tika.asp.words.internal;

final class IcoEntry
{
    public IcoEntry(int width, int height, int imageDataSize, int numColors, int numColorPlanes, int bitsPerPixel,
                    IcoImageData imageData)
    {
        this.width = width;
        this.image = imageData;
    }

    private int width;

    public final int getWidth()
    {
        return width;
    }

    private IcoImageData image;

    public final IcoImageData getImage()
    {
        return image;
    }
}
