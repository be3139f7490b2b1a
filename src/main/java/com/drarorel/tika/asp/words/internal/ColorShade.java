/*
 * Holds the settings of a path gradient: the path, its centre point, the centre colour, optional
 * per-point surround colours and optional explicit bounds. Bounds and validity are measured from
 * the path on demand with BoundsMeasurer. copy gives the clone its own path, array and rectangle,
 * and applyTransform recolours the centre and surround colours in place.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A path gradient fill (fill type 4): the colour runs from the centre colour at the centre point
 * out to the surround colours on the points of the path. The centre point is packed as a
 * FixedPoint long.
 */
public class ColorShade extends AbstractShape
{
    public ColorShade(Path content, long offset)
    {
        super(4);
        this.content = content;
        this.offset = offset;
    }

    /**
     * The path whose outline carries the surround colours.
     */
    public final Path getContent()
    {
        return content;
    }

    public final void setContent(Path value)
    {
        content = value;
    }

    /**
     * The area the gradient is laid out in: the bounds of the path unless set otherwise.
     */
    public final RectF getTileBounds() throws Exception
    {
        // With no bounds set, the path is measured again on each call, so the result follows later
        // changes to the path; with neither bounds nor a path the result is null.
        if (tileBounds == null && content != null)
            return BoundsMeasurer.measure(content);
        return tileBounds;
    }

    public final void setTileBounds(RectF value)
    {
        tileBounds = value;
    }

    /**
     * The centre point of the gradient.
     */
    public final long getOffset()
    {
        return offset;
    }

    public final void setOffset(long value)
    {
        offset = value;
    }

    public final Color2 getCenterColor()
    {
        return centerColor;
    }

    /**
     * A null colour throws, so the centre colour is never null.
     */
    public final void setCenterColor(Color2 value)
    {
        if (value == null)
            throw new NullPointerException("value");
        centerColor = value;
    }

    /**
     * The colours at the path points, in the order of the points; null while none are set, when the
     * whole path takes the centre colour.
     */
    public final Color2[] getSurroundColors()
    {
        return surroundColors;
    }

    public final void setSurroundColors(Color2[] value)
    {
        surroundColors = value;
    }

    /**
     * A gradient over a path that encloses no area cannot be painted.
     */
    public final boolean isValid() throws Exception
    {
        // Width and height must both be positive, so a path that lies on a straight line, with
        // zero width or height, is rejected.
        if (content == null)
            return false;
        RectF bounds = BoundsMeasurer.measure(content);
        return bounds.getWidth() > 0 && bounds.getHeight() > 0;
    }

    /**
     * The copy has its own path and surround colour array.
     */
    @Override
    public FillFormat2 copy()
    {
        // The cast relies on super.copy returning an object of this class; the fields below are
        // then replaced so the copy shares no path, array or rectangle with this fill, while the
        // Color2 elements themselves are shared by the shallow array clone.
        ColorShade copy = (ColorShade) super.copy();
        if (content != null)
            copy.content = content.copy();
        if (surroundColors != null)
            copy.surroundColors = surroundColors.clone();
        if (tileBounds != null)
            copy.tileBounds = new RectF(tileBounds);
        return copy;
    }

    /**
     * The centre and surround colours are replaced with the transformer's results.
     */
    @Override
    public void applyTransform(Transformer transformer)
    {
        // The array is changed in place, so a caller that holds the array from getSurroundColors
        // sees the new colours.
        centerColor = transformer.transform(centerColor);
        if (surroundColors != null)
        {
            for (int i = 0; i < surroundColors.length; i++)
                surroundColors[i] = transformer.transform(surroundColors[i]);
        }
    }

    private Path content;
    private long offset;
    /**
     * White until setCenterColor is called.
     */
    private Color2 centerColor = Color2.WHITE;
    /**
     * null means no surround colours are set.
     */
    private Color2[] surroundColors;
    private RectF tileBounds;
}
