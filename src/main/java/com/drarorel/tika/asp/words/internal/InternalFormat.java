/*
 * Holds integer constants for texture formats in a class that cannot be instantiated.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The formats GLLight keeps a texture in, with the values OpenGL gives them.
 */
public final class InternalFormat
{
    private InternalFormat()
    {
    }

    public static final int RGBA = 0x1908;
}
