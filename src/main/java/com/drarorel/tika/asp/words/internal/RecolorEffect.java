/*
 * Replaces pure black with a single target colour in two ways. visitStream gives the image's
 * attributes one colour map from black to the target, and transform maps one colour at a time. The
 * target is fixed at construction and may not be null.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Recolors a picture (the recolor option of a picture, whose target colour a shape keeps as its
 * back colour): black is drawn in the target colour instead, in the picture and in the colours
 * of the drawing. Other colours and alpha are kept.
 */
public final class RecolorEffect extends ByteStreamProcessor
{
    public RecolorEffect(Color2 targetColor)
    {
        if (targetColor == null)
            throw new NullPointerException("targetColor");
        this.targetColor = targetColor;
    }

    public final Color2 getTargetColor()
    {
        return targetColor;
    }

    @Override
    public final void visitStream(ImageShape image)
    {
        image.getAttributes().setColorMaps(new ColorMap[] { new ColorMap(Color2.BLACK, targetColor) });
    }

    @Override
    public final Color2 transform(Color2 color)
    {
        // Null and empty colours pass through unchanged, so callers need not check them first.
        if (color == null || color.isEmpty())
            return color;
        // Only exact black is changed, with red, green and blue all zero; a dark grey of 1,1,1 is
        // returned as it came.
        if (color.getRed() != 0 || color.getGreen() != 0 || color.getBlue() != 0)
            return color;
        // Alpha comes from the input and the colour channels from the target, so black at alpha
        // 128 becomes the target colour at alpha 128.
        return Color2.fromArgb(color.getAlpha(), targetColor.getRed(), targetColor.getGreen(), targetColor.getBlue());
    }

    private final Color2 targetColor;
}
