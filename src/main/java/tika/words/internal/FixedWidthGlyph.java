/*
 * Glyph with a width fixed at construction; getWidth ignores em and font size, and both trailing
 * Glyph shorts are zero.
 */
package tika.words.internal;

import tika.words.Glyph;

final class FixedWidthGlyph extends Glyph
{
    public FixedWidthGlyph(final int value, final float width, final short outputOffset) {
        super(value, outputOffset, (short)0, (short)0);
        this.width = width;
    }
    
    @Override
    public final float getWidth(final int em, final float fontSize) {
        return this.width;
    }
    
    private float width;
}
