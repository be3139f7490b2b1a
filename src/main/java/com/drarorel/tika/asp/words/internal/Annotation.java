package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.Cluster;

/**
 * A run of text in the drawing tree.
 */
public class Annotation extends Drawable implements Shape
{
    public Annotation(ScaledFont font, FillFormat2 fill, long position, String text, float charSpacing)
    {
    }

    public Annotation(ScaledFont font, Color2 textColor, Color2 outlineColor, long position, String text, float charSpacing)
    {
    }

    public Annotation(ScaledFont font, Color2 textColor, Color2 outlineColor, long position, String text, long size,
            float charSpacing)
    {
    }

    public Annotation(ScaledFont font, Color2 textColor, Color2 outlineColor, long position, String text, long size,
            float charSpacing, boolean rightToLeft)
    {
    }

    public Annotation(ScaledFont font, Color2 textColor, Color2 outlineColor, long position, String text, long size,
            float charSpacing, int flags, Cluster[] clusters)
    {
    }

    @Override
    public void accept(ImageUtil visitor) throws Exception
    {
        visitor.visitAnnotation(this);
    }
}
