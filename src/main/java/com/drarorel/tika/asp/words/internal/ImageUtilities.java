/*
 * Converts colour images to 8-bit grey through one shared stateless instance: filter reads the
 * source a row at a time as ARGB, blends each pixel's luma with white by its alpha, and stores the
 * result as the palette index of a grey-scale indexed image.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;

/**
 * Turns an RGB or ARGB image into shades of grey (luma 0.299 R + 0.587 G + 0.114 B); used before
 * an image is binarized by a threshold, which reads one grey byte per pixel.
 */
public final class ImageUtilities
{
    private ImageUtilities()
    {
    }

    public static ImageUtilities getInstance()
    {
        return INSTANCE;
    }

    /**
     * A new 8-bit indexed image whose palette entry i is the grey i, so each pixel byte is its grey
     * value. Transparent pixels are laid over white, as on a page.
     */
    public BufferedImage filter(BufferedImage source)
    {
        int width = source.getWidth();
        int height = source.getHeight();
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, GREYS);
        // The raster of a new 8-bit indexed image holds one byte per pixel in row order, so pixel
        // (x, y) is at y * width + x.
        byte[] data = ((DataBufferByte) result.getRaster().getDataBuffer()).getData();
        int[] row = new int[width];
        for (int y = 0; y < height; y++)
        {
            // Reading a whole row converts any source type to ARGB ints without a call per pixel.
            source.getRGB(0, y, width, 1, row, 0, width);
            for (int x = 0; x < width; x++)
            {
                int argb = row[x];
                int a = (argb >>> 24) & 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;
                double luma = 0.299 * r + 0.587 * g + 0.114 * b;
                // Blends over white by alpha: a = 255 keeps the luma, a = 0 gives 255; opaque pure
                // red gives 0.299 * 255 = 76.2, rounded to 76.
                int grey = (int) Math.round((luma * a + 255.0 * (255 - a)) / 255.0);
                data[y * width + x] = (byte) grey;
            }
        }
        return result;
    }

    private static IndexColorModel createGreys()
    {
        byte[] levels = new byte[256];
        for (int i = 0; i < 256; i++)
            levels[i] = (byte) i;
        return new IndexColorModel(8, 256, levels, levels, levels);
    }

    private static final IndexColorModel GREYS = createGreys();

    private static final ImageUtilities INSTANCE = new ImageUtilities();
}
