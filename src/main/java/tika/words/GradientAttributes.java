/*
 * Holds one gradient's parsed settings: whether it is linear or radial, whether coordinates are in
 * user space, a spread-method code, an optional transform, two coordinate pairs, a radius, and
 * flags recording whether each coordinate attribute parsed. GradientFactory.parseAttributes
 * creates and fills it, and createShader and allStopsSameColor read it back.
 */
package tika.words;

import tika.words.internal.Matrix;

final class GradientAttributes
{
    /**
     * True only for userSpaceOnUse units with no successfully parsed r; createShader then uses x1,
     * y1 and r as raw coordinates instead of scaling them against its default bounds.
     */
    final boolean isUserSpaceAndRadiusUnset()
    {
        return userSpaceOnUse && !rParsed;
    }

    final boolean isLinear()
    {
        return linear;
    }

    final void setLinear(boolean value)
    {
        linear = value;
    }

    final boolean isUserSpaceOnUse()
    {
        return userSpaceOnUse;
    }

    final void setUserSpaceOnUse(boolean value)
    {
        userSpaceOnUse = value;
    }

    /**
     * There is no separate field for object-bounding-box units; they are simply whatever
     * userSpaceOnUse is not.
     */
    final boolean isObjectBoundingBox()
    {
        return !userSpaceOnUse;
    }

    final int getSpreadMethod()
    {
        return spreadMethod;
    }

    final void setSpreadMethod(int value)
    {
        spreadMethod = value;
    }

    final Matrix getTransform()
    {
        return transform;
    }

    final void setTransform(Matrix value)
    {
        transform = value;
    }

    final float getX1()
    {
        return x1;
    }

    final void setX1(float value)
    {
        x1 = value;
    }

    final float getY1()
    {
        return y1;
    }

    final void setY1(float value)
    {
        y1 = value;
    }

    final float getX2()
    {
        return x2;
    }

    final void setX2(float value)
    {
        x2 = value;
    }

    final float getY2()
    {
        return y2;
    }

    final void setY2(float value)
    {
        y2 = value;
    }

    final float getR()
    {
        return r;
    }

    final void setR(float value)
    {
        r = value;
    }

    final boolean isRParsed()
    {
        return rParsed;
    }

    final void setRParsed(boolean value)
    {
        rParsed = value;
    }

    /**
     * This flag covers x1, because both the x1 and cx attributes write into x1.
     */
    final boolean isXParsed()
    {
        return xParsed;
    }

    final void setXParsed(boolean value)
    {
        xParsed = value;
    }

    final boolean isY1Parsed()
    {
        return y1Parsed;
    }

    final void setY1Parsed(boolean value)
    {
        y1Parsed = value;
    }

    final boolean isX2Parsed()
    {
        return x2Parsed;
    }

    final void setX2Parsed(boolean value)
    {
        x2Parsed = value;
    }

    final boolean isY2Parsed()
    {
        return y2Parsed;
    }

    final void setY2Parsed(boolean value)
    {
        y2Parsed = value;
    }

    private boolean linear;
    private boolean userSpaceOnUse;
    /**
     * Every parseAttributes call replaces this starting value through parseSpreadMethod, which
     * only returns 0 or 3.
     */
    private int spreadMethod = 4;
    /**
     * This can stay null; createShader then starts from a new Matrix.
     */
    private Matrix transform;
    private float x1;
    private float y1;
    private float x2;
    private float y2;
    /**
     * With the default 0.5, createShader's bounding-box scale r / 0.5 comes out as 1.
     */
    private float r = 0.5F;
    private boolean rParsed;
    private boolean xParsed;
    private boolean y1Parsed;
    private boolean x2Parsed;
    private boolean y2Parsed;
}
