package com.drarorel.tika.asp.words.internal;

/**
 * The pen that outlines a shape: the paint of the line, its width in points, and how it is dashed,
 * capped and joined. Dash style 0 is a solid line; a dash pattern, when set, gives the dash and
 * gap lengths in multiples of the width. The compound array splits the line into parallel strokes.
 */
public class StrokeStyle
{
    /**
     * A solid pen of the colour, one point wide.
     */
    public StrokeStyle(Color2 color)
    {
        this(new ValueNode3(color), 1.0f);
    }

    public StrokeStyle(Color2 color, float width)
    {
        this(new ValueNode3(color), width);
    }

    public StrokeStyle(FillFormat2 fill)
    {
        this(fill, 1.0f);
    }

    public StrokeStyle(FillFormat2 fill, float width)
    {
        this.fill = fill;
        this.width = width;
    }

    /**
     * A copy that can be changed without changing this pen: the fill, the arrays and the line
     * ends are copied too.
     */
    public StrokeStyle copy()
    {
        StrokeStyle result = new StrokeStyle(fill == null ? null : fill.copy(), width);
        result.dashStyle = dashStyle;
        result.dashPattern = dashPattern == null ? null : dashPattern.clone();
        result.dashOffset = dashOffset;
        result.dashCap = dashCap;
        result.startCap = startCap;
        result.endCap = endCap;
        result.lineJoin = lineJoin;
        result.compoundArray = compoundArray == null ? null : compoundArray.clone();
        result.alignment = alignment;
        result.borders = borders == null ? null : borders.copy();
        return result;
    }

    /**
     * The line ends of the pen: the arrow head at the start (left border) and at the end (right
     * border), the join type (spacing) and the scale the heads are drawn at (the line width in
     * points). Created with the defaults of BorderSet on first read, so never null.
     */
    public final BorderSet getBorders()
    {
        if (borders == null)
            borders = new BorderSet();
        return borders;
    }

    public final void setBorders(BorderSet value)
    {
        borders = value;
    }

    public final FillFormat2 getFill()
    {
        return fill;
    }

    public final void setFill(FillFormat2 value)
    {
        fill = value;
    }

    public final float getWidth()
    {
        return width;
    }

    public final void setWidth(float value)
    {
        width = value;
    }

    public final int getDashStyle()
    {
        return dashStyle;
    }

    public final void setDashStyle(int value)
    {
        dashStyle = value;
    }

    /**
     * Null unless a custom pattern was set.
     */
    public final float[] getDashPattern()
    {
        return dashPattern;
    }

    public final void setDashPattern(float[] value)
    {
        dashPattern = value;
    }

    /**
     * How far into the dash pattern the line starts.
     */
    public final float getDashOffset()
    {
        return dashOffset;
    }

    public final void setDashOffset(float value)
    {
        dashOffset = value;
    }

    public final int getDashCap()
    {
        return dashCap;
    }

    public final void setDashCap(int value)
    {
        dashCap = value;
    }

    public final int getStartCap()
    {
        return startCap;
    }

    public final void setStartCap(int value)
    {
        startCap = value;
    }

    public final int getEndCap()
    {
        return endCap;
    }

    public final void setEndCap(int value)
    {
        endCap = value;
    }

    public final int getLineJoin()
    {
        return lineJoin;
    }

    public final void setLineJoin(int value)
    {
        lineJoin = value;
    }

    /**
     * Null for a single stroke; otherwise pairs of start and end offsets across the width, from 0
     * to 1.
     */
    public final float[] getCompoundArray()
    {
        return compoundArray;
    }

    public final void setCompoundArray(float[] value)
    {
        compoundArray = value;
    }

    /**
     * Where the line lies against the outline: 0 centred on it, other values inside or outside.
     */
    public final int getAlignment()
    {
        return alignment;
    }

    public final void setAlignment(int value)
    {
        alignment = value;
    }

    private FillFormat2 fill;

    private float width;

    private int dashStyle;

    private float[] dashPattern;

    private float dashOffset;

    private int dashCap;

    private int startCap;

    private int endCap;

    private int lineJoin;

    private float[] compoundArray;

    private int alignment;

    private BorderSet borders;
}
