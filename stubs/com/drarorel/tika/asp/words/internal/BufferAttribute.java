package com.drarorel.tika.asp.words.internal;

/**
 * STAND-IN for the buffer configuration of an OpenGL surface (see GLLight): bits of colour, depth
 * and stencil.
 */
public final class BufferAttribute
{
    private final int colorBits;
    private final int depthBits;
    private final int stencilBits;

    public BufferAttribute(int colorBits, int depthBits, int stencilBits)
    {
        this.colorBits = colorBits;
        this.depthBits = depthBits;
        this.stencilBits = stencilBits;
    }
}
