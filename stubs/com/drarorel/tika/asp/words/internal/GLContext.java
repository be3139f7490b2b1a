package com.drarorel.tika.asp.words.internal;

/**
 * STAND-IN for an OpenGL rendering context over a surface (see GLLight): it only records which
 * context is current.
 */
public final class GLContext extends OpenGLGraphicsContext
{
    private static GLContext current;

    private final BufferAttribute attributes;
    private final Object surface;

    public GLContext(BufferAttribute attributes, Object surface)
    {
        this.attributes = attributes;
        this.surface = surface;
    }

    public void makeCurrent()
    {
        current = this;
    }

    public static GLContext getCurrent()
    {
        return current;
    }
}
