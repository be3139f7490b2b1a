/*
 * Applies a shadow effect to rendered content: for each row visited it sends the effect's blur,
 * enabled flag, visibility and color to the content context. It reports a fixed depth of 6.
 */
package tika.words;

import tika.words.internal.ContentContext;
import tika.words.internal.MathUtil;

final class ShadowEffectPainter extends BaseEffect
{
    public ShadowEffectPainter(ShadowEffect2 effect, ColorContext cursor)
    {
        super(cursor);
        this.effect = effect;
    }

    @Override public final void visitRow(ContentContext context, int index, ContextNode row)
    {
        // The row and its index are ignored; the blur radius is rounded to an int before it is
        // sent.
        context.setShadow(MathUtil.roundToInt(this.effect.getBlurRadius()), this.effect.isEnabled(), this.effect.getVisible(), this.effect.getColor());
    }

    @Override public final int getDepth()
    {
        return 6;
    }

    private ShadowEffect2 effect;
}
