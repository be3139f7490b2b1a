/*
 * Static factories that fill a 16-float array, column-major, and wrap it in a GLMatrix. Indexes 0,
 * 4, 8 and 12 make up the first row, and 12 to 14 hold the translation. Entries that are not set
 * stay zero.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Builds the 4 by 4 projection and view matrices of the 3D shape renderer, column-major as
 * GLMatrix holds them, with the values the classic OpenGL helpers (gluPerspective, glOrtho,
 * gluLookAt) give.
 */
public final class Matrix4
{
    private Matrix4()
    {
    }

    /**
     * A perspective projection: fovY is the vertical field of view in radians, aspect the width
     * to height ratio, zNear and zFar the (positive) distances of the clipping planes.
     */
    public static GLMatrix perspective(float fovY, float aspect, float zNear, float zFar)
    {
        // f is the cotangent of half the field of view. A field of pi/2 gives f = 1, so x and y
        // are scaled by 1 / aspect and 1.
        float f = (float) (1.0 / Math.tan(fovY / 2.0));
        float[] m = new float[16];
        m[0] = f / aspect;
        m[5] = f;
        // With m[14] this maps depth -zNear to -1 and depth -zFar to +1 after the divide by w.
        m[10] = (zFar + zNear) / (zNear - zFar);
        // Puts -z into w, so the later divide by w shrinks points that are farther away.
        m[11] = -1;
        m[14] = 2 * zFar * zNear / (zNear - zFar);
        return new GLMatrix(m);
    }

    /**
     * A parallel projection of the box from left to right, bottom to top and near to far.
     */
    public static GLMatrix ortho(float left, float right, float bottom, float top, float zNear, float zFar)
    {
        float[] m = new float[16];
        m[0] = 2 / (right - left);
        m[5] = 2 / (top - bottom);
        m[10] = -2 / (zFar - zNear);
        // These terms move the centre of the box to the origin: left 0 and right 10 give m[0] =
        // 0.2 and m[12] = -1.
        m[12] = -(right + left) / (right - left);
        m[13] = -(top + bottom) / (top - bottom);
        m[14] = -(zFar + zNear) / (zFar - zNear);
        m[15] = 1;
        return new GLMatrix(m);
    }

    /**
     * A view from the eye point towards the centre point, with the up direction given.
     */
    public static GLMatrix lookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
        float upX, float upY, float upZ)
    {
        // f: the direction of view; s: to the right of it; u: the up direction made square to both.
        float[] f = normalize(centerX - eyeX, centerY - eyeY, centerZ - eyeZ);
        // s is the cross product of f and up, normalized, so it is at right angles to both.
        float[] s = normalize(f[1] * upZ - f[2] * upY, f[2] * upX - f[0] * upZ, f[0] * upY - f[1] * upX);
        // The cross product of s and f. Both are unit vectors and at right angles, so u is already
        // unit length and needs no normalizing.
        float[] u = { s[1] * f[2] - s[2] * f[1], s[2] * f[0] - s[0] * f[2], s[0] * f[1] - s[1] * f[0] };

        float[] m = new float[16];
        m[0] = s[0];
        m[4] = s[1];
        m[8] = s[2];
        m[1] = u[0];
        m[5] = u[1];
        m[9] = u[2];
        m[2] = -f[0];
        m[6] = -f[1];
        m[10] = -f[2];
        m[12] = -(s[0] * eyeX + s[1] * eyeY + s[2] * eyeZ);
        m[13] = -(u[0] * eyeX + u[1] * eyeY + u[2] * eyeZ);
        // Positive, because the third row holds -f.
        m[14] = f[0] * eyeX + f[1] * eyeY + f[2] * eyeZ;
        m[15] = 1;
        return new GLMatrix(m);
    }

    private static float[] normalize(float x, float y, float z)
    {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        // A zero vector, for example when up is parallel to the view direction, is returned
        // unchanged rather than divided by zero.
        if (length == 0)
        {
            return new float[] { x, y, z };
        }
        return new float[] { x / length, y / length, z / length };
    }
}
