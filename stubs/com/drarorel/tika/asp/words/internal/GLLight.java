package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;

/**
 * STAND-IN for the OpenGL binding that the 3D effects renderer (Shape3DGlRenderer, ShapeTextureFill,
 * LightingSetup) draws through. No OpenGL device is available to this library, so this class keeps
 * the fixed-function state that the renderer sets (switched capabilities, light parameters, the
 * projection and model-view matrices with their stack, the clear colour, textures) but rasterises
 * nothing: readPixels gives the colour buffer as the last clear left it.
 */
public final class GLLight
{
    private GLLight()
    {
    }

    private static final HashSet<Integer> enabled = new HashSet<Integer>();
    private static final HashMap<Long, float[]> lightParameters = new HashMap<Long, float[]>();
    private static final HashMap<Integer, Object> textures = new HashMap<Integer, Object>();
    private static final ArrayDeque<float[]> matrixStack = new ArrayDeque<float[]>();
    private static float[] projection = identity();
    private static float[] modelView = identity();
    private static int matrixMode = MatrixMode.MODELVIEW;
    private static float[] clearColor = new float[4];
    private static float[] colorBuffer = new float[4];
    private static int nextTexture = 1;
    private static int boundTexture;

    public static void enable(int capability)
    {
        enabled.add(capability);
    }

    public static void disable(int capability)
    {
        enabled.remove(capability);
    }

    /** Sets a parameter (LightParam) of a light (LightIndex.LIGHT_0 to LIGHT_7). */
    public static void setParameter(int light, int parameter, float[] values)
    {
        lightParameters.put(((long) light << 32) | parameter, values.clone());
    }

    public static void clearColor(float red, float green, float blue, float alpha)
    {
        clearColor = new float[] { red, green, blue, alpha };
    }

    public static void clearStencil(int value)
    {
        // There is no stencil buffer to clear.
    }

    /** Clears the buffers of the mask; the colour buffer (0x4000) takes the clear colour. */
    public static void clear(int mask)
    {
        if ((mask & 0x4000) != 0)
            colorBuffer = clearColor.clone();
    }

    public static void matrixMode(int mode)
    {
        matrixMode = mode;
    }

    public static void loadIdentity()
    {
        setCurrent(identity());
    }

    public static void loadMatrix(Ref matrix)
    {
        setCurrent(((GLMatrix) matrix.get()).getValues().clone());
    }

    public static void pushMatrix()
    {
        matrixStack.push(current().clone());
    }

    public static void popMatrix()
    {
        setCurrent(matrixStack.pop());
    }

    /** Multiplies the current matrix by a rotation of angle degrees about (x, y, z). */
    public static void rotate(float angle, float x, float y, float z)
    {
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length == 0)
            return;
        double a = Math.toRadians(angle);
        float c = (float) Math.cos(a);
        float s = (float) Math.sin(a);
        float ux = (float) (x / length);
        float uy = (float) (y / length);
        float uz = (float) (z / length);
        float t = 1 - c;
        multiply(new float[] {
                t * ux * ux + c, t * ux * uy + s * uz, t * ux * uz - s * uy, 0,
                t * ux * uy - s * uz, t * uy * uy + c, t * uy * uz + s * ux, 0,
                t * ux * uz + s * uy, t * uy * uz - s * ux, t * uz * uz + c, 0,
                0, 0, 0, 1 });
    }

    public static void translate(float x, float y, float z)
    {
        multiply(new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, x, y, z, 1 });
    }

    public static void blendFunc(int source, int destination)
    {
        // Nothing is drawn, so nothing is blended.
    }

    public static void stencilFunc(int function, int reference, int mask)
    {
        // No stencil buffer.
    }

    public static void stencilOp(int fail, int depthFail, int pass)
    {
        // No stencil buffer.
    }

    public static void lineWidth(float width)
    {
        // Lines are not rasterised.
    }

    public static void color(float[] rgba)
    {
        // Primitives are not rasterised.
    }

    public static void polygonMode(int face, int mode)
    {
        // Polygons are not rasterised.
    }

    public static void begin(int primitiveType)
    {
        // Vertices are not rasterised.
    }

    public static void end()
    {
        // Vertices are not rasterised.
    }

    public static void normal(float x, float y, float z)
    {
        // Vertices are not rasterised.
    }

    public static void vertex(float x, float y, float z)
    {
        // Vertices are not rasterised.
    }

    public static void texCoord(float s, float t)
    {
        // Vertices are not rasterised.
    }

    public static int genTexture()
    {
        return nextTexture++;
    }

    public static void bindTexture(int target, int texture)
    {
        boundTexture = texture;
    }

    public static void texParameter(int target, int parameter, int value)
    {
        // Textures are kept but never sampled.
    }

    public static void texImage2D(int target, int level, int internalFormat, int width, int height, int border,
            int format, int type, byte[] pixels)
    {
        textures.put(boundTexture, pixels);
    }

    public static void deleteTexture(int texture)
    {
        textures.remove(texture);
    }

    /** The largest texture side this stand-in accepts (GetParameter.MAX_TEXTURE_SIZE). */
    public static int getInteger(int parameter)
    {
        return parameter == GetParameter.MAX_TEXTURE_SIZE ? 4096 : 0;
    }

    public static void flush()
    {
        // Nothing is queued.
    }

    public static void finish()
    {
        // Nothing is queued.
    }

    /** Reads RGBA bytes of the colour buffer, which holds the clear colour everywhere. */
    public static void readPixels(int x, int y, int width, int height, int format, int type, byte[] pixels)
    {
        for (int i = 0; i + 3 < pixels.length && i < width * height * 4; i += 4)
        {
            for (int k = 0; k < 4; k++)
                pixels[i + k] = (byte) Math.round(Math.max(0, Math.min(1, colorBuffer[k])) * 255);
        }
    }

    private static float[] identity()
    {
        return new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
    }

    private static float[] current()
    {
        return matrixMode == MatrixMode.PROJECTION ? projection : modelView;
    }

    private static void setCurrent(float[] m)
    {
        if (matrixMode == MatrixMode.PROJECTION)
            projection = m;
        else
            modelView = m;
    }

    /** current = current * m, column-major. */
    private static void multiply(float[] m)
    {
        float[] a = current();
        float[] r = new float[16];
        for (int col = 0; col < 4; col++)
            for (int row = 0; row < 4; row++)
            {
                float sum = 0;
                for (int k = 0; k < 4; k++)
                    sum += a[k * 4 + row] * m[col * 4 + k];
                r[col * 4 + row] = sum;
            }
        setCurrent(r);
    }
}
