/*
 * Sets the pattern for decoders that hand image decoding to an outside library or program.
 * Subclasses implement decode, and callers go through read. read rejects a null source and turns a
 * null result into an IllegalStateException, so a caller of read always gets a bitmap or an
 * exception.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.image.BufferedImage;

/**
 * A decoder that turns the bytes of an image into a bitmap through an outside library or program
 * (JAI, ImageMagick), for image formats the built-in readers do not handle.
 */
public abstract class ImageDecoder3
{
    /**
     * Decodes the image that the source holds, from its current position.
     */
    protected abstract BufferedImage decode(InputSource source, DecodeOptions.Settings options) throws Exception;

    /**
     * Decodes the image that the source holds, from its current position; a decoder that gives no
     * bitmap fails.
     */
    public final BufferedImage read(InputSource source, DecodeOptions.Settings options) throws Exception
    {
        if (source == null)
            throw new NullPointerException("source");

        // options is passed on unchecked; only the source is required here.
        BufferedImage image = decode(source, options);
        if (image == null)
            throw new IllegalStateException("The image could not be decoded.");

        return image;
    }
}
