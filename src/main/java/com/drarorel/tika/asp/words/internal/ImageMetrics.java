/*
 * Measures image bytes through ImageUtils.readImageInfo, which reads only the header. It returns
 * the pixel size as a rectangle anchored at 0,0.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Measures image data in the image's own pixel space, the space an ImageNode's transform maps
 * into the shape.
 */
public final class ImageMetrics
{
    private ImageMetrics()
    {
    }

    /**
     * The rectangle the image covers in pixels, at the origin. Data that no reader recognises
     * gives an empty rectangle.
     */
    public static RectF measure(byte[] imageBytes) throws Exception
    {
        // Exceptions from reading the header pass to the caller. A metafile is measured by its
        // logical-unit frame, not its EMU size.
        ImageInfo info = ImageUtils.readImageInfo(imageBytes);
        return new RectF(0.0F, 0.0F, info.getWidthPixels(), info.getHeightPixels());
    }
}
