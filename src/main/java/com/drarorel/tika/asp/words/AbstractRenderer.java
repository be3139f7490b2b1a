package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.LayoutRenderer;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ScalingVisitor;

/**
 * Base for renderers that draw a DrawCanvas using the zoom, model and colors of a shared
 * RenderContext. The bounds cache is created lazily, once per renderer.
 */
abstract class AbstractRenderer implements Transformer {
    /**
     * Initializes a new instance of the AbstractRenderer class.
     */
    protected AbstractRenderer(RenderContext context) {
        this.context = context;
    }

    @Override
    public DrawCanvas transform(DrawCanvas p) throws Exception {
        return null;
    }

    private BoundsCalculator2 cache;
    private RenderContext context;
    final RenderContext getContext() {
        return context;
    }

    /**
     * Converts a measurement in points to pixels.
     *
     * @param value the value in points.
     * @return The converted value in pixels.
     */
    final int pointsToPixels(double value) {
        // The context scale is applied in points before the pixel conversion, and only the final
        // result is rounded to an int.
        return DoubleUtil.roundToInt(NodeUtils.pointToPixel(value * getContext().getScale()));
    }

    /**
     * Convert shape to image at 96 dpi with the default background.
     *
     * @param p the drawable.
     * @return the rendered document.
     */
    protected final byte[] renderDefault(DrawCanvas p) throws Exception {
        return renderScaled(p, 96.0F, Color2.EMPTY);
    }

    /**
     * Convert shape to image using a custom format.
     *
     * @param p the drawable.
     * @param f the target format.
     * @return The rendered document.
     */
    protected final byte[] renderFormat(DrawCanvas p, LayoutRenderer f) throws Exception {
        // Uses the same 96 dpi and default background as renderDefault, but renders through the
        // given format instead of the context's model.
        return com.drarorel.tika.asp.words.NodeUtils.render(p, 96.0F, Color2.EMPTY, getContext().getZoom(), f, computeBounds());
    }

    /**
     * Convert shape to image usign specific dpi and background.
     *
     * @param p   The drawable.
     * @param dpi The target resolution.
     * @param b   The background.
     * @return The rendered document.
     */
    protected final byte[] renderScaled(DrawCanvas p, float dpi, Color2 b) throws Exception {
        return com.drarorel.tika.asp.words.NodeUtils.render(p, dpi, b, getContext().getZoom(), getContext().getModel(), computeBounds());
    }

    /**
     * Stays RectF.EMPTY unless a colors value is present and enabled. When it is, both sides are
     * twice the values read from that packed value, then scaled by the zoom.
     */
    private RectF computeBounds() {
        RectF bounds;
        bounds = RectF.EMPTY;

        if (getContext().getColors() != null && getContext().getColors().isHidden())
            bounds = ScalingVisitor.scaleRect(new RectF(0.0f,
                    0.0f,
                    2 * Float.intBitsToFloat((int) getContext().getColors().getCenter()),
                    2 * FixedPoint.getY(getContext().getColors().getCenter())), getContext().getZoom(), 1);

        return bounds;
    }

    /**
     * Returns the cache, creating it on first use.
     */
    protected final BoundsCalculator2 getCache() {
        // Created once per renderer; later calls return the same instance.
        if (cache == null)
            cache = new BoundsCalculator2();

        return cache;
    }

    /**
     * Returns true when the context's DML effects rendering mode is 0.
     */
    protected final boolean isDmlEffectsDisabled() {
        return getContext().getDmlEffectsRenderingMode() == 0;
    }
}
