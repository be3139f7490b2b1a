/*
 * Holds, as int constants with their OpenGL values, the three primitive kinds drawn in begin/end
 * blocks; the class cannot be instantiated, so the constants are only ever used statically.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The kinds of primitive a begin/end block draws, with their OpenGL enumeration values.
 */
public final class PrimitiveType {
    private PrimitiveType() {
    }

    /** Connected line segments, closed from the last vertex back to the first (GL_LINE_LOOP). */
    public static final int LINE_LOOP = 0x0002;

    /** Connected line segments, left open (GL_LINE_STRIP). */
    public static final int LINE_STRIP = 0x0003;

    /** Triangles sharing the first vertex (GL_TRIANGLE_FAN). */
    public static final int TRIANGLE_FAN = 0x0006;
}
