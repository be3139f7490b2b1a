/*
 * Effect of type 9 that pairs two colors with a flag telling the renderer whether the first color
 * keeps its own alpha; equality and hashing cover both colors and the flag.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.HashUtil;

final class DuotoneEffect extends Effect2 {

    @Override
    final int getType() {
        return 9;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;
        
        // The cast assumes super.equals has already returned false for objects of any other type.
        var de = (DuotoneEffect)obj;
        return de.alpha == this.alpha && 
               CollectionUtil.areEqual(de.firstColor, this.firstColor) &&
               CollectionUtil.areEqual(de.secondColor, this.secondColor);
    }

    @Override
    public final int hashCode()
    {
        int result = super.hashCode();
        // Null colors are skipped, so an effect with no colors hashes from the base value and
        // alpha alone.
        if (firstColor != null)
            result ^= firstColor.hashCode();
        if (secondColor != null)
            result ^= secondColor.hashCode();
        result ^= HashUtil.getHashCode(alpha);
        return result;
    }

    final AbstractColor getFirstColor() {
        return firstColor;
    }

    final void setFirstColor(AbstractColor value) {
        firstColor = value;
    }

    private AbstractColor firstColor;

    final AbstractColor getSecondColor() {
        return secondColor;
    }

    final void setSecondColor(AbstractColor value) {
        secondColor = value;
    }

    private AbstractColor secondColor;

    final boolean hasAlpha() {
        return alpha;
    }

    final void setAlpha(boolean value) {
        alpha = value;
    }

    /**
     * When false, DuotoneRenderer makes the first color fully opaque.
     */
    private boolean alpha;

}
