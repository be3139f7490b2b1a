/*
 * Describes a rich text form field as an immutable drawable holding its rich value, its plain
 * result text and a length limit. accept hands it to the visitor's visitField, and copy rebuilds
 * an equal field.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A rich text form field placed on a page: a text field whose result has a text format. The value
 * is that rich text (written as /RV), the text is the field's result (written as /V). The PDF
 * writer turns it into a rich text field.
 */
public class FieldStart extends TextRun2
{
    /**
     * fillStyle is the colour the text is shown in. A rich text field has no second colour.
     */
    public FieldStart(String name, RectF bounds, String value, String text, Color2 fillStyle, int maxLength)
    {
        // The superclass takes bounds before name; Color2.EMPTY fills the second colour that this
        // field does not use.
        super(bounds, name, fillStyle, Color2.EMPTY);
        this.value = value;
        this.text = text;
        this.maxLength = maxLength;
    }

    @Override
    public void accept(ImageUtil visitor) throws Exception
    {
        visitor.visitField(this);
    }

    @Override
    public Drawable copy()
    {
        // value is the rich text and text the plain result; both carry over unchanged.
        FieldStart copy = new FieldStart(getName(), getBounds(), value, text, getFillStyle(), maxLength);
        // Visibility is not a constructor argument, so it is copied separately; otherwise the copy
        // would fall back to the default.
        copy.setVisible(isVisible());
        return copy;
    }

    public final String getValue()
    {
        return value;
    }

    public final String getText()
    {
        return text;
    }

    /**
     * The most characters the field takes.
     */
    public final int getMaxLength()
    {
        return maxLength;
    }

    private final String value;
    private final String text;
    private final int maxLength;
}
