/*
 * Holds one sample count, checked and fixed at construction.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Settings of an off-screen drawing surface (PbufferSurfaceView): how many samples a pixel is
 * drawn with for anti-aliasing, 0 for none.
 */
public final class SurfaceSettings
{
    /**
     * The default settings: no multisampling.
     */
    public SurfaceSettings()
    {
        this(0);
    }

    public SurfaceSettings(int samples)
    {
        // Zero is allowed and means no multisampling; only negative counts are rejected.
        if (samples < 0)
            throw new IllegalArgumentException("The sample count cannot be negative.");
        this.samples = samples;
    }

    public int getSamples()
    {
        return samples;
    }

    private final int samples;
}
