/*
 * Integer constants naming state to query; the class holds no instances.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The state queried through GLLight.getInteger, with the values OpenGL gives them.
 */
public final class GetParameter
{
    private GetParameter()
    {
    }

    public static final int MAX_TEXTURE_SIZE = 0x0D33;
}
