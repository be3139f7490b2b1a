/*
 * Holds three double components behind getters and setters and derives lengths, products and
 * differences from them. cross and subtract return new vectors and leave both operands unchanged,
 * whereas normalize rewrites this vector.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A direction in 3D space. The zero vector is the default; normalize scales in place, while the
 * other operations return new vectors.
 */
public class Vector3D {
    public Vector3D() {
    }

    public Vector3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The vector from one vertex to another.
     */
    public Vector3D(Vertex3D from, Vertex3D to) {
        // Each component is to minus from: going from (1, 2, 3) to (4, 6, 3) gives (3, 4, 0),
        // whose length is 5.
        this(to.getX() - from.getX(), to.getY() - from.getY(), to.getZ() - from.getZ());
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

    public final double getLength() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Scales the vector to length 1. The zero vector stays as it is.
     */
    public final void normalize() {
        double length = getLength();
        if (length == 0.0)
            return;
        // Dividing by that length of 5 turns (3, 4, 0) into (0.6, 0.8, 0).
        x /= length;
        y /= length;
        z /= length;
    }

    public final float dot(Vector3D other) {
        // The sum is computed in double and narrowed to float only on return.
        return (float) (x * other.x + y * other.y + z * other.z);
    }

    /**
     * The cross product this × other, at right angles to both.
     */
    public final Vector3D cross(Vector3D other) {
        // For example, (1, 0, 0) × (0, 1, 0) gives (0, 0, 1).
        return new Vector3D(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
    }

    /**
     * This vector less the other.
     */
    public final Vector3D subtract(Vector3D other) {
        return new Vector3D(x - other.x, y - other.y, z - other.z);
    }

    /**
     * Whether the other vector points the same way as this one, less than a right angle apart.
     */
    public final boolean isAlignedWith(Vector3D other) {
        // The test is strict: perpendicular vectors, or a zero vector on either side, give a dot
        // product of 0 and so return false.
        return dot(other) > 0.0f;
    }

    private double x;
    private double y;
    private double z;
}
