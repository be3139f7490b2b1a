package com.drarorel.tika.asp.words.internal;

/**
 * How polygons are rasterized, with their OpenGL enumeration values.
 */
public final class PolygonMode {
    private PolygonMode() {
    }

    /** The interior of the polygon is filled (GL_FILL). */
    public static final int FILL = 0x1B02;
}
