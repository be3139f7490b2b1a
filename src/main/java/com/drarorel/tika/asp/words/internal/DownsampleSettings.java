/*
 * Plain mutable holder: the three values keep Java's defaults, false and 0, until the setters run,
 * and the writer reads them through the getters. Nothing here checks that the resolution or
 * threshold is positive or that the two agree.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The image downsampling settings handed to the PDF writer, copied from the public
 * DownsampleOptions when a save starts: whether images are downsampled, the target resolution in
 * pixels per inch, and the resolution threshold that decides whether an image is downsampled.
 */
public final class DownsampleSettings
{
    public boolean getDownsampleImages()
    {
        return downsampleImages;
    }

    public void setDownsampleImages(boolean value)
    {
        downsampleImages = value;
    }

    public int getResolution()
    {
        return resolution;
    }

    public void setResolution(int value)
    {
        resolution = value;
    }

    public int getResolutionThreshold()
    {
        return resolutionThreshold;
    }

    public void setResolutionThreshold(int value)
    {
        resolutionThreshold = value;
    }

    /**
     * Declared after the accessors; each field is read and written only through its getter and
     * setter pair.
     */
    private boolean downsampleImages;
    private int resolution;
    private int resolutionThreshold;
}
