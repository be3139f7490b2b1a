/*
 * Holds the fixed width, height, name, buffer attribute and settings of a surface; they are
 * checked once in the constructor and then only read back through getters, and every field is
 * final, so an instance never changes after it is built.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * An off-screen (pixel buffer) OpenGL surface of a fixed size, as the 3D shape renderer draws
 * into before reading the pixels back: its size, name, buffer configuration and settings.
 */
public final class PbufferSurfaceView extends GLSurfaceView
{
    public PbufferSurfaceView(int width, int height, String name, BufferAttribute bufferAttribute,
            SurfaceSettings settings)
    {
        // Sizes are checked before any field is set, so every instance has a width and height of
        // at least 1; (0, 480) throws, while name, attribute and settings are stored as given,
        // with no null check.
        if (width <= 0 || height <= 0)
            throw new IllegalArgumentException("A pixel buffer needs a positive width and height.");
        this.width = width;
        this.height = height;
        this.name = name;
        this.bufferAttribute = bufferAttribute;
        this.settings = settings;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public String getName()
    {
        return name;
    }

    public BufferAttribute getBufferAttribute()
    {
        return bufferAttribute;
    }

    public SurfaceSettings getSettings()
    {
        return settings;
    }

    private final int width;
    private final int height;
    private final String name;
    private final BufferAttribute bufferAttribute;
    private final SurfaceSettings settings;
}
