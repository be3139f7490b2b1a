/*
 * Holds the outline visibility, weight, enabled flag and color of a bubble effect node of type 8.
 * Equality and hashing add only visibility and weight to the base node's checks, so two styles
 * that differ only in enabled or color compare equal.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

/**
 *   Represents the effects applied to a bubble data point.
 */
final class BubbleStyle extends EffectNode
{
    @Override
    final int getType()
    {
        return 8;
    }

    @Override
    public final boolean equals(Object obj)
    {
        // The cast below depends on the base equals returning false for objects that are not of
        // this type.
        if (!super.equals(obj))
            return false;
        
        BubbleStyle that = (BubbleStyle)obj;
        return that.visible == visible
           && DoubleUtil.areEqual(that.weight, weight);
    }

    @Override
    public final int hashCode()
    {
        int i = super.hashCode();
        // Both the double weight and the boolean flag are hashed through BooleanHasher and XORed
        // into the base hash.
        i ^= BooleanHasher.hash(weight);
        i ^= BooleanHasher.hash(visible);
        return i;
    }

    /**
     *   True if the bubble outline is visible.
     */
    final boolean isVisible()
    {
        return visible;
    }
    final void setVisible(boolean value)
    {
        visible = value;
    }
    private boolean visible = true;

    final double getWeight()
    {
        return weight;
    }
    final void setWeight(double value)
    {
        weight = value;
    }
    private double weight;

    final boolean isEnabled()
    {
        return enabled;
    }

    final void setEnabled(boolean value)
    {
        // The flag is set to the given value.
        enabled = value;
    }

    private boolean enabled = true;

    final Color2 getColor()
    {
        return color;
    }
    final void setColor(Color2 value)
    {
        color = value;
    }
    /**
     * The defaults are a visible, enabled outline with weight 0, and a color of alpha 1 with full
     * red, green and blue.
     */
    private Color2 color = new Color2(1, 255, 255, 255);
}
