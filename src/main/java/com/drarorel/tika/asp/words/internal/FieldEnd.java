/*
 * Describes a single-line text form field as an immutable drawable. Everything except visibility
 * is fixed at construction. accept hands the field to the visitor's visitFieldEnd, and copy builds
 * an equal field.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A plain text form field placed on a page: its text, the font it is shown in, the height of one
 * line and the descent of the text. The PDF writer turns it into a text field.
 */
public class FieldEnd extends TextRun2
{
    /**
     * fillStyle is the colour the text is shown in. A text field has no second colour.
     */
    public FieldEnd(String name, RectF bounds, ScaledFont font, float lineHeight, float descent, String text,
            Color2 fillStyle, int maxLength)
    {
        // The superclass takes bounds before name, the reverse of this constructor's order;
        // Color2.EMPTY fills the unused second colour.
        super(bounds, name, fillStyle, Color2.EMPTY);
        this.font = font;
        this.lineHeight = lineHeight;
        this.descent = descent;
        this.text = text;
        this.maxLength = maxLength;
    }

    @Override
    public void accept(ImageUtil visitor) throws Exception
    {
        visitor.visitFieldEnd(this);
    }

    @Override
    public Drawable copy()
    {
        // The copy shares the same ScaledFont instance and passes the remaining values through
        // unchanged.
        FieldEnd copy = new FieldEnd(getName(), getBounds(), font, lineHeight, descent, text, getFillStyle(), maxLength);
        // Visibility is not a constructor argument, so without this line the copy would keep the
        // superclass's default visibility.
        copy.setVisible(isVisible());
        return copy;
    }

    public final String getText()
    {
        return text;
    }

    public final ScaledFont getFont()
    {
        return font;
    }

    public final float getLineHeight()
    {
        return lineHeight;
    }

    public final float getDescent()
    {
        return descent;
    }

    /**
     * The most characters the field takes.
     */
    public final int getMaxLength()
    {
        return maxLength;
    }

    private final ScaledFont font;
    private final float lineHeight;
    private final float descent;
    private final String text;
    private final int maxLength;
}
