package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DownsampleSettings;

/**
 * Allows to specify downsampling options for saving.
 */
public class DownsampleOptions
{
    /**
     * Specifies whether downsampling must be done.
     */
    public boolean getDownsampleImages()
    {
        return downsampleImages;
    }

    /**
     * Specifies whether downsampling must be done.
     */
    public void setDownsampleImages(boolean value)
    {
        downsampleImages = value;
    }

    /**
     * Represents target resolution in dpi.
     */
    public int getResolution()
    {
        return resolution;
    }

    /**
     * Represents target resolution in dpi. Must be positive.
     */
    public void setResolution(int value)
    {
        // Zero and negative values are rejected, so the resolution is always at least 1 dpi.
        if (value <= 0) throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        resolution = value;
    }

    /**
     * Represents the resolution threshold used to determine whether downsampling should be done.
     */
    public int getResolutionThreshold()
    {
        return resolutionThreshold;
    }

    /**
     * Represents the resolution threshold used to determine whether downsampling should be done.
     * Must not be negative.
     */
    public void setResolutionThreshold(int value)
    {
        // Zero is accepted and is also the default. Only negative values are rejected.
        if (value < 0) throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        resolutionThreshold = value;
    }

    /**
     * Builds a new settings object from the current values. Since all values are primitives, later
     * changes to these options do not reach settings already built.
     */
    final DownsampleSettings toSettings()
    {
        DownsampleSettings settings;
        (settings = new DownsampleSettings()).setDownsampleImages(getDownsampleImages());
        settings.setResolution(getResolution());
        settings.setResolutionThreshold(getResolutionThreshold());
        return settings;
    }

    /**
     * Defaults are downsampling on, a 220 dpi target and a threshold of 0.
     */
    private boolean downsampleImages = true;
    private int resolution = 220;
    private int resolutionThreshold;
}
