/*
 * Holds one named blend constant as an int, for use with blendFunc.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The source factors of GLLight.blendFunc, with the values OpenGL gives them.
 */
public final class BlendSourceFactor
{
    private BlendSourceFactor()
    {
    }

    public static final int SRC_ALPHA = 0x0302;
}
