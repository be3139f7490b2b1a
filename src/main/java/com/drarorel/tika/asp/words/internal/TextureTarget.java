/*
 * Constant holder only; the private constructor blocks instantiation.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The texture targets of GLLight, with the values OpenGL gives them.
 */
public final class TextureTarget
{
    private TextureTarget()
    {
    }

    public static final int TEXTURE_2_D = 0x0DE1;
}
