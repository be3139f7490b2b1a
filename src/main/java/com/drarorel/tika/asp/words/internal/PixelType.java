/*
 * Holds the one component type constant passed when pixel data goes to or comes back from OpenGL;
 * the class cannot be instantiated.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The data types of pixel components passed to and read from the 3D renderer, with their OpenGL
 * enumeration values.
 */
public final class PixelType {
    private PixelType() {
    }

    /** One unsigned byte per component (GL_UNSIGNED_BYTE). */
    public static final int UNSIGNED_BYTE = 0x1401;
}
