/*
 * Shadow effect settings of effect type 8: enabled, visible and blur radius flags and values, and
 * a color. Equality and hashing build on the base effect and add only the enabled flag and the
 * blur radius.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.ColorValue;
import tika.words.internal.MathUtil;

final class ShadowEffect2 extends Effect2
{
    @Override final int getType()
    {
        return 8;
    }

    @Override public final boolean equals(Object obj)
    {
        // The cast below relies on the base equals having already returned false for other types
        // and for null.
        if (!super.equals(obj))
            return false;
        ShadowEffect2 e = (ShadowEffect2)obj;
        // Visible and color are left out, so two shadows that differ only in those fields are
        // equal and hash the same.
        return e.enabled == this.enabled && MathUtil.areEqual(e.blurRadius, this.blurRadius);
    }

    @Override public final int hashCode()
    {
        int h = super.hashCode();
        h ^= BoolHash.hashDouble(this.blurRadius);
        h ^= BoolHash.hashBoolean(this.enabled);
        return h;
    }

    final boolean isEnabled()
    {
        return this.enabled;
    }

    final void setEnabled(boolean value)
    {
        this.enabled = value;
    }

    final double getBlurRadius()
    {
        return this.blurRadius;
    }

    final void setBlurRadius(double value)
    {
        this.blurRadius = value;
    }

    final boolean getVisible()
    {
        return this.visible;
    }

    final void setVisible(boolean value)
    {
        this.visible = value;
    }

    final ColorValue getColor()
    {
        return this.color;
    }

    final void setColor(ColorValue value)
    {
        this.color = value;
    }

    private boolean visible = true;
    private boolean enabled = true;
    private double blurRadius;
    /**
     * The default color has alpha argument 1 and all three channels at 255.
     */
    private ColorValue color = new ColorValue(1, 255, 255, 255);
}
