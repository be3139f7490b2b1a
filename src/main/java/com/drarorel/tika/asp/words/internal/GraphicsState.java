/*
 * Records the parameters last written to a PDF content stream so that a writer can compare new
 * values against them and skip restating ones that have not changed. Paired accessors take a
 * boolean that chooses the stroking or the non-stroking side, mirroring the PDF split between the
 * two. copy gives an independent snapshot whose CTM can change without touching this state.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The PDF graphics state as it was last written to a content stream: CTM, colour spaces and
 * colours, alphas, font, text render mode, character spacing and line settings.
 * <p>
 * The starting values match the PDF initial graphics state (line width 1, miter limit 10, cap,
 * join, render mode and character spacing 0, DeviceRGB black), so a value equal to its start is not
 * written until it changes.
 */
final class GraphicsState implements Cloneable
{
    /**
     * A shallow clone with its own CTM copy. The CTM is changed in place by cm; the other reference
     * fields are only ever replaced.
     */
    final GraphicsState copy()
    {
        GraphicsState copied;
        try
        {
            copied = (GraphicsState) clone();
        }
        catch (CloneNotSupportedException e)
        {
            // The class implements Cloneable, so this cannot happen; it is rethrown unchecked only
            // because clone declares the checked exception.
            throw new IllegalStateException(e);
        }
        // Without this, a cm applied to the copy would also move the original's CTM, since clone
        // shares the Transform object.
        copied.ctm = ctm.copy();
        return copied;
    }

    /**
     * The current transformation matrix.
     */
    final Transform getCtm()
    {
        // Returned live, not copied, so changing it changes this state.
        return ctm;
    }

    /**
     * The colour space of strokes (true) or fills (false).
     */
    final ColorSpace getColorSpace(boolean stroke)
    {
        return stroke ? strokeColorSpace : fillColorSpace;
    }

    final void setColorSpace(boolean stroke, ColorSpace colorSpace)
    {
        if (stroke)
            strokeColorSpace = colorSpace;
        else
            fillColorSpace = colorSpace;
    }

    /**
     * The current stroking (true) or non-stroking (false) colour.
     */
    final Color2 getColor(boolean stroke)
    {
        return stroke ? strokeColor : fillColor;
    }

    final void setColor(boolean stroke, Color2 color)
    {
        if (stroke)
            strokeColor = color;
        else
            fillColor = color;
    }

    final float getStrokeAlpha()
    {
        return strokeAlpha;
    }

    final void setStrokeAlpha(float strokeAlpha)
    {
        this.strokeAlpha = strokeAlpha;
    }

    final float getFillAlpha()
    {
        return fillAlpha;
    }

    final void setFillAlpha(float fillAlpha)
    {
        this.fillAlpha = fillAlpha;
    }

    /**
     * The current font resource, or null before the first Tf.
     */
    final FontDescriptorSettings getFont()
    {
        return font;
    }

    final void setFont(FontDescriptorSettings font)
    {
        this.font = font;
    }

    final float getFontSize()
    {
        return fontSize;
    }

    final void setFontSize(float fontSize)
    {
        this.fontSize = fontSize;
    }

    /**
     * The text render mode (Tr): 0 fill, 1 stroke, 2 fill and stroke.
     */
    final int getTextRender()
    {
        return textRender;
    }

    final void setTextRender(int textRender)
    {
        this.textRender = textRender;
    }

    /**
     * The character spacing (Tc), in unscaled text space units.
     */
    final float getCharSpacing()
    {
        return charSpacing;
    }

    final void setCharSpacing(float charSpacing)
    {
        this.charSpacing = charSpacing;
    }

    final float getLineWidth()
    {
        return lineWidth;
    }

    final void setLineWidth(float lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    final int getLineCap()
    {
        return lineCap;
    }

    final void setLineCap(int lineCap)
    {
        this.lineCap = lineCap;
    }

    final int getLineJoin()
    {
        return lineJoin;
    }

    final void setLineJoin(int lineJoin)
    {
        this.lineJoin = lineJoin;
    }

    final float getMiterLimit()
    {
        return miterLimit;
    }

    final void setMiterLimit(float miterLimit)
    {
        this.miterLimit = miterLimit;
    }

    /**
     * Starts as a new Transform; copy gives each snapshot its own instance.
     */
    private Transform ctm = new Transform();
    /**
     * DeviceRGB black on both sides, so drawing in black needs no colour operator until something
     * else has been set.
     */
    private ColorSpace strokeColorSpace = ColorSpace.getRgb();
    private ColorSpace fillColorSpace = ColorSpace.getRgb();
    private Color2 strokeColor = Color2.BLACK;
    private Color2 fillColor = Color2.BLACK;
    /**
     * Both alphas start fully opaque, so no transparency setting is needed until one drops below
     * 1.
     */
    private float strokeAlpha = 1;
    private float fillAlpha = 1;
    /**
     * No font and size 0 until the first Tf is recorded, which lets a writer tell that a font has
     * never been set.
     */
    private FontDescriptorSettings font;
    private float fontSize;
    private int textRender;
    private float charSpacing;
    /**
     * Cap 0 is the butt cap and join 0 the miter join.
     */
    private float lineWidth = 1;
    private int lineCap;
    private int lineJoin;
    private float miterLimit = 10;
}
