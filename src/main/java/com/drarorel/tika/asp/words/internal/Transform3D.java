/*
 * Builds and applies 4x4 transforms for 3D drawing: the factory methods give an oblique extrusion
 * view or a perspective projection, and translate, rotate and append each multiply a new step onto
 * the right of the single matrix m. Because points are row vectors, a step multiplied on the right
 * acts after every earlier step. transform pushes a point through m and divides x and y by w when
 * w is neither 0 nor 1. The get methods expose the entries that a flat 2D affine matrix would use.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A 3D transform as a 4x4 matrix on row vectors: a point (x, y, z, 1) times the matrix gives the
 * transformed point, divided by its w when the matrix projects in perspective. A new transform is
 * the identity; translate, rotate and append each add a step applied after the ones before.
 */
public class Transform3D {
    /**
     * Every transform starts as the identity, so a chain of steps always has a defined start.
     */
    public Transform3D() {
        m = identity();
    }

    /**
     * The oblique projection of an extrusion seen from the angle, in degrees: depth shows as a
     * shift of half its length toward the angle, measured from the negative x axis. Angle 0 shows
     * no shift.
     */
    public static Transform3D fromAngle(double angle) {
        Transform3D result = new Transform3D();
        double dx = 0.0;
        double dy = 0.0;
        if (angle != 0.0) {
            // Zero is handled on its own because the formula would not give zero there: at angle
            // 0, radians is π and dx = cos(π) / 2 = -0.5. At 90 degrees, radians is π/2, giving dx
            // = 0 and dy = 0.5, so a point at depth 1 moves by -0.5 in y.
            double radians = Math.PI - Math.toRadians(angle);
            dx = Math.cos(radians) / 2.0;
            dy = Math.sin(radians) / 2.0;
        }
        // Points are projected along (-dx, -dy, -1) onto the plane z = 0; z itself is kept.
        result.m[2][0] = -dx;
        result.m[2][1] = -dy;
        return result;
    }

    /**
     * The perspective projection onto the plane z = 0 from an eye at the viewpoint, given relative
     * to the center, a packed point. Points on the plane stay where they are.
     */
    public static Transform3D perspective(Vertex3D viewpoint, long center) {
        // The center packs x as float bits in its low 32 bits, and y is read back through
        // FixedPoint.getY; the eye is the center moved by the viewpoint.
        double ex = Float.intBitsToFloat((int) center) + viewpoint.getX();
        double ey = FixedPoint.getY(center) + viewpoint.getY();
        double ez = viewpoint.getZ();
        Transform3D result = new Transform3D();
        // An eye on the plane itself would divide by zero below, so the identity is returned
        // instead.
        if (ez == 0.0)
            return result;
        // x' = (ez * x - ex * z) / (ez - z), and the same for y; w = 1 - z / ez.
        result.m[2][0] = -ex / ez;
        // Example with ex = 0 and ez = 10: the point (2, 0, 5) gives tx = 2 and w = 1 - 5/10 =
        // 0.5, so x' = 4, the same as (10 * 2 - 0) / (10 - 5); z stays 5 because tz is never
        // divided.
        result.m[2][1] = -ey / ez;
        result.m[2][3] = -1.0 / ez;
        return result;
    }

    public final void translate(double x, double y, double z) {
        // The step is multiplied on the right of m, so the offset is added after the earlier steps
        // have moved the point.
        double[][] step = identity();
        step[3][0] = x;
        step[3][1] = y;
        step[3][2] = z;
        m = multiply(m, step);
    }

    /**
     * Rotates about the x axis, then the y axis, then the z axis, by angles in degrees.
     */
    public final void rotate(double angleX, double angleY, double angleZ) {
        // An axis with angle 0 adds no step; the order x, y, z follows from each step being
        // multiplied on the right in turn.
        if (angleX != 0.0) {
            double c = Math.cos(Math.toRadians(angleX));
            double s = Math.sin(Math.toRadians(angleX));
            double[][] step = identity();
            step[1][1] = c;
            step[1][2] = s;
            step[2][1] = -s;
            step[2][2] = c;
            m = multiply(m, step);
        }
        if (angleY != 0.0) {
            double c = Math.cos(Math.toRadians(angleY));
            double s = Math.sin(Math.toRadians(angleY));
            double[][] step = identity();
            step[0][0] = c;
            step[0][2] = -s;
            step[2][0] = s;
            step[2][2] = c;
            m = multiply(m, step);
        }
        if (angleZ != 0.0) {
            double c = Math.cos(Math.toRadians(angleZ));
            double s = Math.sin(Math.toRadians(angleZ));
            double[][] step = identity();
            step[0][0] = c;
            step[0][1] = s;
            step[1][0] = -s;
            step[1][1] = c;
            m = multiply(m, step);
        }
    }

    /**
     * Adds the other transform as the next step.
     */
    public final void append(Transform3D other) {
        // multiply builds a new array, so later steps on other leave this transform unchanged.
        m = multiply(m, other.m);
    }

    public final Vertex3D transform(Vertex3D point) {
        double x = point.getX();
        double y = point.getY();
        double z = point.getZ();
        // Coordinate j of the result is the point times column j of m, with row 3 supplying the
        // translation.
        double tx = x * m[0][0] + y * m[1][0] + z * m[2][0] + m[3][0];
        double ty = x * m[0][1] + y * m[1][1] + z * m[2][1] + m[3][1];
        double tz = x * m[0][2] + y * m[1][2] + z * m[2][2] + m[3][2];
        double w = x * m[0][3] + y * m[1][3] + z * m[2][3] + m[3][3];
        // A w of 1 needs no division and a w of 0 is left undivided; tz is never divided, so depth
        // keeps its linear value.
        if (w != 0.0 && w != 1.0) {
            tx /= w;
            ty /= w;
        }
        return new Vertex3D(tx, ty, tz);
    }

    /**
     * The 2D affine part: a and b take x, c and d take y, e and f are the offsets.
     */
    public final double getA() {
        return m[0][0];
    }

    public final double getB() {
        return m[0][1];
    }

    public final double getC() {
        return m[1][0];
    }

    public final double getD() {
        return m[1][1];
    }

    public final double getE() {
        return m[3][0];
    }

    public final double getF() {
        return m[3][1];
    }

    private static double[][] identity() {
        double[][] result = new double[4][4];
        for (int i = 0; i < 4; i++)
            result[i][i] = 1.0;
        return result;
    }

    private static double[][] multiply(double[][] left, double[][] right) {
        // The result is a fresh 4x4 array and neither input is modified; left times right means
        // left acts first on a row vector.
        double[][] result = new double[4][4];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                double sum = 0.0;
                for (int k = 0; k < 4; k++)
                    sum += left[r][k] * right[k][c];
                result[r][c] = sum;
            }
        }
        return result;
    }

    /**
     * Always 4x4: row 3 holds the translation and column 3 the perspective terms that produce w.
     */
    private double[][] m;
}
