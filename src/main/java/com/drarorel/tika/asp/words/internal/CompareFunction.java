/*
 * Holds two int constants that code passes as the stencil comparison; the private constructor
 * keeps anyone from creating an instance.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The comparisons GLLight.stencilFunc tests the stencil value with, with the values OpenGL gives
 * them.
 */
public final class CompareFunction
{
    /** Passes when the masked reference equals the masked stencil value. */
    public static final int EQUAL = 0x0202;
    /** Always passes. */
    public static final int ALWAYS = 0x0207;

    private CompareFunction()
    {
    }
}
