package com.drarorel.tika.asp.words.internal;

/**
 * The faces a polygon mode applies to, with their OpenGL enumeration values.
 */
public final class PolygonFace {
    private PolygonFace() {
    }

    /** Both front- and back-facing polygons (GL_FRONT_AND_BACK). */
    public static final int FRONT_AND_BACK = 0x0408;
}
