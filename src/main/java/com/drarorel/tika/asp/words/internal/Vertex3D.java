/*
 * Stores a point as three doubles, changed through the setters or, for depth alone, through
 * offset. deepClone builds a new vertex from the three coordinates and copy delegates to it, so a
 * subclass that overrides deepClone also changes what copy returns.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A point of a 3D outline: x, y and z coordinates, all 0.0 for the default vertex.
 */
public class Vertex3D {
    public Vertex3D() {
    }

    public Vertex3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final double getX() {
        return x;
    }

    public final void setX(double value) {
        x = value;
    }

    public final double getY() {
        return y;
    }

    public final void setY(double value) {
        y = value;
    }

    public final double getZ() {
        return z;
    }

    public final void setZ(double value) {
        z = value;
    }

    /**
     * Moves the vertex in depth: z grows by the distance.
     */
    public final void offset(float distance) {
        // The float distance is widened to double before it is added.
        z += distance;
    }

    /**
     * A new vertex at the same place; changing it leaves this one as it is.
     */
    public Object deepClone() {
        return new Vertex3D(x, y, z);
    }

    public final Object copy() {
        return deepClone();
    }

    private double x;
    private double y;
    private double z;
}
