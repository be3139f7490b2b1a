/*
 * Holds one named blend constant as an int; the private constructor blocks instances.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The destination factors of GLLight.blendFunc, with the values OpenGL gives them.
 */
public final class BlendDestFactor
{
    private BlendDestFactor()
    {
    }

    public static final int ONE_MINUS_SRC_ALPHA = 0x0303;
}
