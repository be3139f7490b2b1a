/*
 * Holds only static int constants, which are passed around as plain ints; the private constructor
 * keeps the class from being instantiated.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The texture parameters set through GLLight.texParameter, with the values OpenGL gives them.
 */
public final class TextureParameter
{
    private TextureParameter()
    {
    }

    public static final int TEXTURE_MAG_FILTER = 0x2800;
    public static final int TEXTURE_MIN_FILTER = 0x2801;
    public static final int TEXTURE_WRAP_S = 0x2802;
    public static final int TEXTURE_WRAP_T = 0x2803;
}
