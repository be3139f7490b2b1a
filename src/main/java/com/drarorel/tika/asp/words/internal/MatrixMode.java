/*
 * Two int constants, equal to the OpenGL modelview and projection values, that pick which matrix
 * GLLight works on.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The matrices GLLight.matrixMode selects, with the values OpenGL gives them.
 */
public final class MatrixMode
{
    private MatrixMode()
    {
    }

    public static final int MODELVIEW = 0x1700;
    public static final int PROJECTION = 0x1701;
}
