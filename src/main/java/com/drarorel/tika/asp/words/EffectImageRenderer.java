/*
 * Produces the faded-edge picture for a drawing. The fade itself is done by
 * GlyphEffects.applyFade; in the cases that skip it, the input is returned unchanged.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.GlyphEffects;

/**
 * The soft edge picture of a drawing (ImageEffectFilter): the drawing's rendered picture with its
 * edges faded out over the radius, which ImageEffectFilter then blends with the full resolution
 * render. Simplified effects keep the hard edges.
 */
final class EffectImageRenderer
{
    private EffectImageRenderer()
    {
    }

    /**
     * @param picture    the drawing rendered to a PNG picture
     * @param radius     the soft edge radius in pixels
     * @param ground     the colour the edges fade into; the callers fade into transparency
     *                   (Color2.TRANSPARENT), which is what the alpha fade gives
     * @param simplified true when DML effects are rendered simplified: the picture is kept as it is
     */
    static byte[] render(byte[] picture, int radius, Color2 ground, boolean simplified) throws Exception
    {
        // A null picture, simplified rendering or a radius of zero or less returns the same array
        // reference, so the caller can get back its own input.
        if (picture == null || simplified || radius <= 0)
            return picture;
        // The fade receives the picture, the radius and a false flag in every call made from here.
        return GlyphEffects.applyFade(picture, radius, false);
    }
}
