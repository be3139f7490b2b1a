/*
 * Scales path coordinates from a base size to a requested size and builds the stroke and fill for
 * the path. setBounds turns the requested size into base/scaled ratios that getValue applies to
 * evaluated NumValues, and measure packs the scaled x and y into a long with FixedPoint. The
 * ratios start at 0, so setBounds must run before measuring. getPen and createBrush move the
 * shared RenderContext2 bounds to the origin, and createBrush also swaps its label info and shape,
 * for the duration of the call. The finally blocks restore that state even when creation throws.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;

final class ScaledImageSource implements PathWriter {
    /**
     * Initializes a new instance of the ScaledImageSource class.
     *
     * @param width     base width.
     * @param height    base height.
     * @param generator creates the stroke.
     */
    public ScaledImageSource(double width,
                             double height,
                             LineFormat generator,
                             FormatSource converter,
                             RenderContext2 context,
                             DoubleLookup status) {
        baseWidth = width;
        baseHeight = height;
        renderer = generator;

        this.converter = converter;
        source = context;
        style = status;
    }

    @Override
    public final void setBounds(double width, double height) {
        // A value of -1 keeps the base size. The ratio is base over scaled: base 200 and scaled
        // 100 give 2, which doubles each evaluated value. A scaled size of 0 or less gives ratio 0
        // and collapses coordinates to 0.
        scaledWidth = width == -1 ? baseWidth : width;
        scaledHeight = height == -1 ? baseHeight : height;

        widthRatio = scaledWidth > 0 ? baseWidth / scaledWidth : 0;
        heightRatio = scaledHeight > 0 ? baseHeight / scaledHeight : 0;
        // Each new size clears the value that measure substitutes for edge keywords.
        margin = 0;
    }

    @Override
    public final long measure(NumPair point) {
        long value = FixedPoint.pack(
                (float) getValue(point.getX(), true),
                (float) getValue(point.getY(), false)
        );

        // When the x value is one of the keywords xl, xr, xt or xb and the packed point lies
        // inside the base rectangle, the point is replaced by the current margin, which is the
        // value set through setFlags.
        if (("xl".equals(point.getX().getValue()) || "xr".equals(point.getX().getValue())
                || "xt".equals(point.getX().getValue()) || "xb".equals(point.getX().getValue()))
                && new RectF(0.0f, 0.0f, (float) baseWidth, (float) baseHeight).contains(value))
            value = margin;

        return value;
    }

    @Override
    public final double getValue(NumValue value, boolean horizontal) {
        // The lookup is evaluated first, then scaled and rounded. For example, 10 with widthRatio
        // 2 gives 20.
        return MathUtil.round(value.evaluate(style) * (horizontal ? widthRatio : heightRatio));
    }

    @Override
    public final StrokeStyle getPen() throws Exception {
        // With no context, the stroke is created against a null source and the bounds are left
        // untouched.
        if (source == null)
            return createImage();

        RectF bounds = source.getBounds();

        // The size is kept but the origin is moved to 0,0 so the stroke is built in local
        // coordinates. The finally block puts back the original rectangle.
        try {
            source.setBounds(new RectF(0, 0, bounds.getWidth(), bounds.getHeight()));

            return createImage();
        } finally {
            source.setBounds(bounds);
        }
    }

    private StrokeStyle createImage() throws Exception {
        StrokeStyle stroke = renderer.createStroke(source, false);
        // Alignment 2 is set only when centered is true and a stroke was actually created.
        if (centered && stroke != null)
            stroke.setAlignment(2);

        return stroke;
    }

    @Override
    public final FillFormat2 createBrush(ElementContext context, ShapeNode shape) throws Exception {
        // A context is required here: there is no null check, so a null source throws
        // NullPointerException. Label info, shape and bounds are saved, replaced for createFill
        // and then restored.
        ElementContext info = source.getLabelInfo();
        ShapeNode item = source.getShape();
        RectF bounds = source.getBounds();

        try {
            source.setLabelInfo(context);
            source.setShape(shape);
            source.setBounds(new RectF(0, 0, bounds.getWidth(), bounds.getHeight()));

            return converter.createFill(source);
        } finally {
            source.setLabelInfo(info);
            source.setShape(item);
            source.setBounds(bounds);
        }
    }

    @Override
    public final double getScaleX() {
        // Returns the base width, not the width ratio.
        return baseWidth;
    }

    @Override
    public final double getScaleY() {
        return baseHeight;
    }

    @Override
    public final long getFlags() {
        return margin;
    }

    @Override
    public final void setFlags(long value) {
        margin = value;
    }

    @Override
    public final DoubleLookup getState() {
        return style;
    }

    public final RenderContext2 getSource() {
        return source;
    }

    @Override
    public final boolean isReversed() {
        return centered;
    }

    public final void setCentered(boolean value) {
        centered = value;
    }

    /**
     * Set only through setFlags and cleared by setBounds. measure returns it in place of
     * edge-keyword points.
     */
    private long margin;
    private double widthRatio;
    private double heightRatio;
    private double scaledHeight;
    private double baseHeight;
    private double scaledWidth;
    private double baseWidth;
    private boolean centered;

    private LineFormat renderer;
    private FormatSource converter;
    private DoubleLookup style;
    private RenderContext2 source;
}
