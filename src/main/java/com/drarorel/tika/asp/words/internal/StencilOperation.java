/*
 * Stencil operation codes for GLLight.stencilOp. The private constructor prevents instances, and
 * the values must stay equal to OpenGL's GL_KEEP and GL_INCR.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Actions GLLight.stencilOp takes on the stencil buffer, with the values OpenGL gives them.
 */
public final class StencilOperation
{
    /** Keeps the current stencil value. */
    public static final int KEEP = 0x1E00;
    /** Adds one to the stencil value, clamped at its maximum. */
    public static final int INCR = 0x1E02;

    private StencilOperation()
    {
    }
}
