/*
 * A template method: the final write rejects a null image or target, then passes a settings object
 * that is never null to writeImage, which each subclass implements for its format.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.image.BufferedImage;

/**
 * Writes a BufferedImage to a stream in one image format, with the settings of WriteParams.
 */
public abstract class BufferedImageWriterBase {
    /**
     * Writes the image to the target with the given settings.
     */
    public final void write(BufferedImage image, InputSource target, WriteParams.Settings settings) throws Exception {
        if (image == null)
            throw new NullPointerException("image");
        if (target == null)
            throw new NullPointerException("target");
        // A null settings argument becomes a new default Settings, so writeImage implementations
        // never need to check for null.
        writeImage(image, target, settings != null ? settings : new WriteParams.Settings());
    }

    protected abstract void writeImage(BufferedImage image, InputSource target, WriteParams.Settings settings) throws Exception;
}
