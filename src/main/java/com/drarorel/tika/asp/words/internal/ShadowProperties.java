/*
 * Holds the shadow settings as plain mutable fields that subclasses fill through the setters and
 * the two Offset holders. buildTransform then combines the matrix terms, the origin and offset 0
 * into one Transform for given bounds. The indexed getters accept only index 0, matching the
 * single shadow a model holds.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The shadow model of a shape or text effect: a shadow type, a color, an offset in points and a
 * 2x2 scale matrix applied around an origin, plus the perspective terms of the matrix. Subclasses
 * fill it from a DrawingML effect or from the shadow attributes of a VML shape.
 *
 * Colors and offsets are read by shadow index; index 0 is the shadow itself and the only one a
 * model holds.
 */
public class ShadowProperties
{
    /**
     * A length in points that a subclass sets in place through getOffsetX() and getOffsetY().
     */
    public static final class Offset
    {
        /**
         * The holder itself is shared, so a value set here is what the indexed offset getters read
         * later.
         */
        public final double getValue()
        {
            return this.value;
        }

        public final void setValue(double value)
        {
            this.value = value;
        }

        private double value;
    }

    /**
     * True when the shadow shows at all: a color is set and it is not fully transparent.
     */
    public boolean isEnabled()
    {
        // A null colour and a colour with alpha 0 both count as no shadow, whatever the other
        // settings are.
        return this.color != null && this.color.getAlpha() != 0;
    }

    /**
     * Shadow type 0 to 5; 1 is the double shadow.
     */
    public final int getShadowType()
    {
        return this.shadowType;
    }

    public final void setShadowType(int value)
    {
        this.shadowType = value;
    }

    public final Color2 getColor(int index)
    {
        // Any index other than 0 throws before the colour is returned.
        checkIndex(index);
        return this.color;
    }

    public final void setColor(Color2 value)
    {
        this.color = value;
    }

    public final Offset getOffsetX()
    {
        // Returns the live holder, not a copy. The field is final, so the holder is never replaced
        // and only its value changes.
        return this.offsetX;
    }

    public final Offset getOffsetY()
    {
        return this.offsetY;
    }

    /**
     * The horizontal offset of the shadow with the given index, in points.
     */
    public final double getOffsetX(int index)
    {
        checkIndex(index);
        return this.offsetX.getValue();
    }

    /**
     * The vertical offset of the shadow with the given index, in points.
     */
    public final double getOffsetY(int index)
    {
        checkIndex(index);
        return this.offsetY.getValue();
    }

    /**
     * Matrix term that scales x into x.
     */
    public final double getScaleXX()
    {
        return this.scaleXX;
    }

    public final void setScaleXX(double value)
    {
        this.scaleXX = value;
    }

    /**
     * Matrix term that scales x into y.
     */
    public final double getScaleXY()
    {
        return this.scaleXY;
    }

    public final void setScaleXY(double value)
    {
        this.scaleXY = value;
    }

    /**
     * Matrix term that scales y into x.
     */
    public final double getScaleYX()
    {
        return this.scaleYX;
    }

    public final void setScaleYX(double value)
    {
        this.scaleYX = value;
    }

    /**
     * Matrix term that scales y into y.
     */
    public final double getScaleYY()
    {
        return this.scaleYY;
    }

    public final void setScaleYY(double value)
    {
        this.scaleYY = value;
    }

    /**
     * Origin of the matrix, as a fraction of the width measured from the centre.
     */
    public final double getOriginX()
    {
        return this.originX;
    }

    public final void setOriginX(double value)
    {
        this.originX = value;
    }

    /**
     * Origin of the matrix, as a fraction of the height measured from the centre.
     */
    public final double getOriginY()
    {
        return this.originY;
    }

    public final void setOriginY(double value)
    {
        this.originY = value;
    }

    public final double getPerspectiveX()
    {
        return this.perspectiveX;
    }

    public final void setPerspectiveX(double value)
    {
        this.perspectiveX = value;
    }

    public final double getPerspectiveY()
    {
        return this.perspectiveY;
    }

    public final void setPerspectiveY(double value)
    {
        this.perspectiveY = value;
    }

    /**
     * The transform that carries content with the given bounds onto its shadow: the matrix applied
     * about the origin, then the offset of shadow 0.
     */
    public final Transform buildTransform(RectF bounds)
    {
        // The origin is relative to the centre. With width 100, origin 0 gives pivot 50 and origin
        // -0.5 gives 0.
        float pivotX = bounds.getWidth() * (0.5F + (float) this.getOriginX());
        // Adding the left and top of the bounds below turns these pivot offsets, which are
        // measured from the bounds' corner, into page coordinates.
        float pivotY = bounds.getHeight() * (0.5F + (float) this.getOriginY());
        Transform transform = new Transform();
        // Moves the pivot to the coordinate origin so the matrix scales and shears about it.
        // Example: left 10, width 100, origin 0 and scaleXX 0.5 put the pivot at 60, and the left
        // edge 50 before it maps to 60 - 25 = 35 ahead of the offset.
        transform.translate(-pivotX - bounds.getLeft(), -pivotY - bounds.getTop(), 1);
        transform.multiply(new Transform((float) this.getScaleXX(), (float) this.getScaleXY(),
                (float) this.getScaleYX(), (float) this.getScaleYY(), 0.0F, 0.0F), 1);
        float offsetX = (float) this.getOffsetX(0);
        float offsetY = (float) this.getOffsetY(0);
        // Moves the pivot back to its place and adds the offset of shadow 0 in the same step.
        transform.translate(pivotX + bounds.getLeft() + offsetX, pivotY + bounds.getTop() + offsetY, 1);
        return transform;
    }

    /**
     * Shared by the indexed getters: index 1, for example, throws IndexOutOfBoundsException.
     */
    private static void checkIndex(int index)
    {
        if (index != 0)
        {
            throw new IndexOutOfBoundsException("index");
        }
    }

    private int shadowType;
    private Color2 color;
    private final Offset offsetX = new Offset();
    private final Offset offsetY = new Offset();
    /**
     * The matrix starts as identity, so a model whose terms are never set keeps the shadow the
     * size and shape of its content.
     */
    private double scaleXX = 1.0;
    private double scaleXY;
    private double scaleYX;
    private double scaleYY = 1.0;
    /**
     * 0 puts the matrix origin at the centre of the bounds.
     */
    private double originX;
    private double originY;
    /**
     * Stored for callers; buildTransform does not read the perspective terms.
     */
    private double perspectiveX;
    private double perspectiveY;
}
