package com.drarorel.tika.asp.words.internal;

import java.awt.image.BufferedImage;

/**
 * Turns an RGB or ARGB image into shades of grey (luma 0.299 R + 0.587 G + 0.114 B), keeping
 * alpha; used before an image is binarized by a threshold.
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
     * A new ARGB image with the grey values of the source.
     */
    public BufferedImage filter(BufferedImage source)
    {
        int width = source.getWidth();
        int height = source.getHeight();
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int[] row = new int[width];
        for (int y = 0; y < height; y++)
        {
            source.getRGB(0, y, width, 1, row, 0, width);
            for (int x = 0; x < width; x++)
            {
                int argb = row[x];
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;
                int luma = (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                row[x] = (argb & 0xFF000000) | (luma << 16) | (luma << 8) | luma;
            }
            result.setRGB(0, y, width, 1, row, 0, width);
        }
        return result;
    }

    private static final ImageUtilities INSTANCE = new ImageUtilities();
}
