/*
 * Holds a set of shape effect values as an Effect subclass with type id 7: offsets, scales, skew,
 * opacity, depth, blur, visibility, alignment and four Angle-valued properties. Scale, opacity,
 * depth, visibility and alignment start from non-zero defaults. equals, hashCode and isEmpty let
 * callers compare, hash and test instances, and copy returns an instance made by clone().
 */
package tika.words;

class ShapeProps extends Effect implements Cloneable
{
    @Override
    public boolean equals(Object obj)
    {
        // The cast below relies on the base comparison returning false for any object that is not
        // a ShapeProps.
        if (super.equals(obj) == false) return false;

        ShapeProps other = (ShapeProps)obj;

        // visible and alignment are compared exactly, the doubles within MathUtil's tolerance, and
        // the four Angle fields through equalAngles.
        return other.visible == this.visible && other.alignment == this.alignment && 
            tika.words.internal.MathUtil.approxEquals(other.xOffset, this.xOffset) && 
            tika.words.internal.MathUtil.approxEquals(other.yOffset, this.yOffset) && 
            tika.words.internal.MathUtil.approxEquals(other.scaleX, this.scaleX) && 
            tika.words.internal.MathUtil.approxEquals(other.scaleY, this.scaleY) && 
            tika.words.internal.MathUtil.approxEquals(other.skewX, this.skewX) && 
            tika.words.internal.MathUtil.approxEquals(other.opacity, this.opacity) && 
            tika.words.internal.MathUtil.approxEquals(other.depth, this.depth) && 
            tika.words.internal.MathUtil.approxEquals(other.blur, this.blur) && 
            tika.words.internal.CollectionUtil.equalAngles(other.fillColor, this.fillColor) && 
            tika.words.internal.CollectionUtil.equalAngles(other.glowColor, this.glowColor) && 
            tika.words.internal.CollectionUtil.equalAngles(other.lineColor, this.lineColor) && 
            tika.words.internal.CollectionUtil.equalAngles(other.shadowColor, this.shadowColor);
    }
    @Override
    public int hashCode()
    {
        // visible and alignment are left out of the hash. Each remaining double is XOR-ed in, and
        // each Angle is hashed by its getValue.
        int val = super.hashCode();
        val ^= tika.words.internal.BoolHash.hash(this.xOffset);
        val ^= tika.words.internal.BoolHash.hash(this.fillColor.getValue());
        val ^= tika.words.internal.BoolHash.hash(this.yOffset);
        val ^= tika.words.internal.BoolHash.hash(this.lineColor.getValue());
        val ^= tika.words.internal.BoolHash.hash(this.shadowColor.getValue());
        val ^= tika.words.internal.BoolHash.hash(this.scaleX);
        val ^= tika.words.internal.BoolHash.hash(this.scaleY);
        val ^= tika.words.internal.BoolHash.hash(this.skewX);
        val ^= tika.words.internal.BoolHash.hash(this.opacity);
        val ^= tika.words.internal.BoolHash.hash(this.depth);
        val ^= tika.words.internal.BoolHash.hash(this.blur);
        val ^= tika.words.internal.BoolHash.hash(this.glowColor.getValue());
        return val;
    }
    @Override
    final Effect copy()
    {
        // Delegates to clone() and casts the result to ShapeProps before returning it as an
        // Effect.
        return (ShapeProps)memberwiseClone();
    }
    
    @Override
    final int getTypeId()
    {
        return 7;
    }
    @Override
    final boolean isEmpty()
    {
        // Only the doubles and the Angles in degrees are tested, so visible and alignment never
        // affect emptiness.
        return tika.words.internal.MathUtil.isEmptyValues(this.xOffset, this.fillColor.toDegrees(), this.yOffset, this.lineColor.toDegrees(), this.shadowColor.toDegrees(), this.scaleX, this.scaleY, this.skewX, this.opacity, this.depth, this.blur, this.glowColor.toDegrees());
    }
    
    final int getAlignment()
    {
        return this.alignment;
    }
    final void setAlignment(int value)
    {
        this.alignment = value;
    }
    /**
     * Defaults to 7 rather than 0.
     */
    private int alignment = 7;
    
    final double getXOffset()
    {
        return this.xOffset;
    }
    final void setXOffset(double value)
    {
        this.xOffset = value;
    }
    private double xOffset;
    
    final Angle getFillColor()
    {
        return this.fillColor;
    }
    final void setFillColor(Angle value)
    {
        this.fillColor = value;
    }
    private Angle fillColor = new Angle();
    
    final double getYOffset()
    {
        return this.yOffset;
    }
    final void setYOffset(double value)
    {
        this.yOffset = value;
    }
    private double yOffset;
    
    final Angle getLineColor()
    {
        return this.lineColor;
    }
    final void setLineColor(Angle value)
    {
        this.lineColor = value;
    }
    private Angle lineColor = new Angle();
    
    final Angle getShadowColor()
    {
        return this.shadowColor;
    }
    final void setShadowColor(Angle value)
    {
        this.shadowColor = value;
    }
    private Angle shadowColor = new Angle();
    
    final double getScaleX()
    {
        return this.scaleX;
    }
    final void setScaleX(double value)
    {
        this.scaleX = value;
    }
    /**
     * scaleX, scaleY, opacity and depth default to 1, so an untouched instance is not all zeros.
     */
    private double scaleX = 1;
    
    final double getScaleY()
    {
        return this.scaleY;
    }
    final void setScaleY(double value)
    {
        this.scaleY = value;
    }
    private double scaleY = 1;
    
    final boolean isVisible()
    {
        return this.visible;
    }
    final void setVisible(boolean value)
    {
        this.visible = value;
    }
    private boolean visible = true;
    
    final double getSkewX()
    {
        return this.skewX;
    }
    final void setSkewX(double value)
    {
        this.skewX = value;
    }
    private double skewX;
    
    final double getOpacity()
    {
        return this.opacity;
    }
    final void setOpacity(double value)
    {
        this.opacity = value;
    }
    private double opacity = 1;
    
    final double getDepth()
    {
        return this.depth;
    }
    final void setDepth(double value)
    {
        this.depth = value;
    }
    private double depth = 1;
    
    final double getBlur()
    {
        return this.blur;
    }
    final void setBlur(double value)
    {
        this.blur = value;
    }
    private double blur;
    
    final Angle getGlowColor()
    {
        return this.glowColor;
    }
    final void setGlowColor(Angle value)
    {
        this.glowColor = value;
    }
    /**
     * Unlike the other three Angle fields, this one starts from a non-default Angle.
     */
    private Angle glowColor = new Angle(5.4E06);
    
    /**
     * Turns the checked CloneNotSupportedException into an unchecked IllegalStateException, so
     * copy needs no throws clause.
     */
    private Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException exc)
        {
            throw new IllegalStateException(exc);
        }
    }
}
