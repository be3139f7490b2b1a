package com.drarorel.tika.asp.words.internal;

/**
 * STAND-IN for an OpenGL drawing surface (see GLLight).
 */
public abstract class GLSurfaceView
{
    /** The platform surface a GLContext draws to; this stand-in has no platform, so the view itself. */
    public Object getNativeSurface()
    {
        return this;
    }
}
