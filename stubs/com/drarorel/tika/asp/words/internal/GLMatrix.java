package com.drarorel.tika.asp.words.internal;

/**
 * STAND-IN for the 4 by 4 matrix type of the OpenGL binding (see GLLight), column-major.
 */
public final class GLMatrix
{
    private final float[] values;

    public GLMatrix(float[] values)
    {
        this.values = values;
    }

    public float[] getValues()
    {
        return values;
    }
}
