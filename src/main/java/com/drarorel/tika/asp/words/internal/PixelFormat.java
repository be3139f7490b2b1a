/*
 * Holds the one pixel format constant passed when pixel data goes to or comes back from OpenGL;
 * the class cannot be instantiated.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The component layouts of pixel data passed to and read from the 3D renderer, with their OpenGL
 * enumeration values.
 */
public final class PixelFormat {
    private PixelFormat() {
    }

    /** Red, green, blue and alpha components, in that order (GL_RGBA). */
    public static final int RGBA = 0x1908;
}
