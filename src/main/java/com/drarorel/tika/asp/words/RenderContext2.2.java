package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;

final class RenderContext2
{
    /**
     * The LayoutHost argument named layout is stored as seriesInfo. getLayout returns the
     * layoutFrame argument.
     */
    public RenderContext2(
        StyleSheetHolder parent,
        LayoutHost layout,
        StyleProperties layoutFrame)
    {
        this.layout = layoutFrame;
        this.parent = parent;
        seriesInfo = layout;
    }

    private StyleSheetHolder parent;
    public final StyleSheetHolder getParent()
    {
        return parent;
    }

    private LayoutHost seriesInfo;
    /**
     *   Layout rules for the entire series.
     */
    public final StyleSheet getSeriesData() throws Exception
    {
        // Asks the host on every call instead of caching the result.
        return seriesInfo.getPosition();
    }

    /**
     * Null until setLabelInfo is called; shape is likewise null until set.
     */
    private ElementContext labelInfo;
    /**
     *   Layout rules and data for the current label.
     */
    public final ElementContext getLabelInfo()
    {
        return labelInfo;
    }
    public final void setLabelInfo(ElementContext value)
    {
        labelInfo = value;
    }

    /**
     * Starts as an empty RectF, so getBounds is non-null unless null is set.
     */
    private RectF bounds = new RectF();
    public final RectF getBounds()
    {
        return bounds;
    }
    public final void setBounds(RectF value)
    {
        bounds = value;
    }

    /**
     * The defaults give an identity transform: offset 0 and both scales 1.
     */
    private double offsetX;
    private double scaleX = 1.0d;
    private double scaleY = 1.0d;
    public final double getOffsetX()
    {
        return offsetX;
    }
    public final void setOffsetX(double value)
    {
        offsetX = value;
    }
    public final double getScaleX()
    {
        return scaleX;
    }
    public final void setScaleX(double value)
    {
        scaleX = value;
    }
    public final double getScaleY()
    {
        return scaleY;
    }
    public final void setScaleY(double value)
    {
        scaleY = value;
    }

    private ShapeNode shape;
    public final ShapeNode getShape()
    {
        return shape;
    }
    public final void setShape(ShapeNode value)
    {
        shape = value;
    }

    private StyleProperties layout;
    public final StyleProperties getLayout()
    {
        return layout;
    }
}
