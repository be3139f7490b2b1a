/*
 * Holds a fill effect's paint, color, opacity and blend mode on top of the state kept by Effect,
 * and gives it value semantics. equals and hashCode compare and mix those four values after the
 * base class's own checks. copy makes a shallow clone through Object.clone, then gives the copy
 * its own paint via paint.copy(). getTypeId reports 2, so the shadow loop in
 * ShapePropertyWriter.writeEffects passes over these entries.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;

final class FillStyle extends Effect implements java.lang.Cloneable
{
    @Override
    public final boolean equals(Object obj)
    {
        if (!super.equals(obj))
            return false;
        
        // Reached only when super.equals accepted obj. Opacity is compared through
        // MathUtil.areEqual rather than ==, and paint and color through CollectionUtil.areEqual.
        FillStyle other = (FillStyle)obj;
        
        return ((other.blendMode == this.blendMode) &&
            MathUtil.areEqual(other.opacity, this.opacity) &&
            CollectionUtil.areEqual(other.paint, this.paint) &&
            CollectionUtil.areEqual(other.color, this.color));
    }
    
    @Override
    public final int hashCode()
    {
        int hash = super.hashCode();
        
        // Make sure a null doesn't cause an exception.
        if (this.paint != null)
            hash ^= this.paint.hashCode();
        
            // paint is guarded above, but color is read without a guard and starts as a new Angle.
            // The values are folded in with XOR, so equal objects hash alike.
            hash ^= BoolHash.getHashCode(this.color.getValue());
            hash ^= BoolHash.getHashCode(this.opacity);
            hash ^= this.blendMode;
        
        return hash;
    }
    
    @Override
    final Effect copy()
    {
        FillStyle s = (FillStyle)this.memberwiseClone();
        
        if (this.paint != null)
            s.paint = this.paint.copy();
        
        return s;
    }
    
    @Override
    final int getTypeId()
    {
        return 2;
    }
    
    final AbstractColor getPaint()
    {
        return paint;
    }
    
    final void setPaint(AbstractColor value)
    {
        paint = value;
    }
    
    private AbstractColor paint;
    
     final Angle getColor()
    {
        return color;
    }
    
     final void setColor(Angle value)
    {
        color = value;
    }
    private Angle color = new Angle();
    
     final double getOpacity()
    {
        return opacity;
    }
    
     final void setOpacity(double value)
    {
        opacity = value;
    }
    
    private double opacity;
    
     final int getBlendMode()
    {
        return blendMode;
    }
    
     final void setBlendMode(int value)
    {
        blendMode = value;
    }
    
    private int blendMode;

    /**
     * Object.clone works here because the class implements Cloneable. The checked exception is
     * rethrown unchecked, so copy needs no throws clause.
     */
    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
