/*
 * Builds a mirrored, cropped raster copy of a drawing canvas for a reflection effect. transform
 * checks the alignment, then renderReflection works on a copy of the canvas. It scales that copy
 * to zoom 1, and createReflectionLayer rasterizes the kept strip into a bitmap through
 * rasterizeRegion. The layer is then scaled back to the context zoom and flipped about the shape
 * centre. Blur is added afterwards by a DmlEffectsRenderer, or is reported as skipped, depending
 * on the context's DML effects rendering mode.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.GraphicsContext;
import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.ImageCanvasSource;
import com.drarorel.tika.asp.words.internal.ImageInfo;
import com.drarorel.tika.asp.words.internal.ImageShape;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.LayoutRenderer;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ScalingVisitor;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * Reflection effect renderer
 */
final class ReflectionEffectRenderer extends AbstractRenderer
{


    /**
     *    Creates a new instance of ReflectionEffectRenderer
     */
    public ReflectionEffectRenderer(ShadowEffect reflectionEffect, RenderContext context)
    {
        super(context);
        this.reflectionEffect = reflectionEffect;
    }

    @Override
    public final DrawCanvas transform(DrawCanvas element)
        throws Exception
    {
        // Only alignments 7, 6 and 8 are rendered; any other value reports error 2 and returns
        // null, so callers must accept a null canvas.
        if (this.reflectionEffect.getAlignment() != 7 &&
            this.reflectionEffect.getAlignment() != 6 &&
            this.reflectionEffect.getAlignment() != 8)
        {
            getContext().reportError(
                2,
                "Unexpected alignment of reflection, reflection will not be rendered"
            );

            return null;
        }

        // The element is copied because the later scaling and the translation in rasterizeRegion
        // change the canvas transform in place.
        DrawCanvas g = renderReflection(
            (DrawCanvas) element.copy(), getContext().getZoom()
        );

        // Blur is applied only in rendering mode 2 with a nonzero radius; the radius is given in
        // points and converted to pixels for the blur amount.
        if (getContext().getDmlEffectsRenderingMode() ==
            2 &&
            !DoubleUtil.isZero(this.reflectionEffect.getBlurRadius()))
        {
            DmlEffectFormat entry = new DmlEffectFormat();
            entry.setAmount(pointsToPixels(this.reflectionEffect.getBlurRadius()));

            DmlEffectsRenderer eer = new DmlEffectsRenderer(entry, getContext());
            return eer.transform(g);
        }
        else
        {
            // DmlEffect.Blur is missed if DML effects should be simplified.
            if (!DoubleUtil.isZero(this.reflectionEffect.getBlurRadius()))
                getContext().reportError(2,
                    "Blur is not applied to reflection in simplified DrawingML effects rendering mode."
                );
        }

        return g;
    }

    private DrawCanvas renderReflection(DrawCanvas content, int zoom)
        throws Exception
    {
        BoundsCalculator2 calculator = new BoundsCalculator2();
        // Bounds are measured before any zoom scaling, so the centre and offsets below are in the
        // canvas's own zoom.
        RectF shapeBounds = calculator.calculate((Drawable) content);

        // Rasterize at a zoom of 1, then scale the reflection back to the original zoom.
        ScalingVisitor scaler = new ScalingVisitor();
        if (1 != zoom)
            scaler.scale(content, zoom, 1);

        DrawCanvas reflection = createReflectionLayer(content);
        if (1 != zoom)
            scaler.scale(reflection, 1, zoom);

        if (reflection.getTransform() == null)
            reflection.setTransform(new Transform());

        // mirroring: create translation matrix
        long offset = FixedPoint.pack(
            shapeBounds.getX() + shapeBounds.getWidth() / 2.0F,
            shapeBounds.getY() + shapeBounds.getHeight() / 2.0F
        );
        reflection.getTransform().translate(-Float.intBitsToFloat((int) offset), -FixedPoint.getY(offset), 1);

        // mirroring: create the flip matrix
        reflection.getTransform().scale(1.0f, -1.0f, 1);

        // mirroring: translate it back
        reflection.getTransform().translate(Float.intBitsToFloat((int) offset), FixedPoint.getY(offset), 1);

        // The downward shift is the height times getScaleX, plus getOpacity, minus twice the
        // distance from the flags' Y to the shape top. Example: height 100, getScaleX 0.5,
        // getOpacity 10, top 20, flags Y 0 gives 50 + 10 - 40 = 20.
        float offsetY = ((shapeBounds.getHeight()) * (float)this.reflectionEffect.getScaleX())
            + (float)this.reflectionEffect.getOpacity() - (shapeBounds.getY() - getContext().getFlags().getY()) * 2.0f;

        // finally, move the shape down to get the appropriate spread.
        reflection.getTransform().translate(0.0f, offsetY, 1);

        return reflection;
    }

    private DrawCanvas createReflectionLayer(DrawCanvas content)
        throws Exception
    {
        // Bounds come from the shared cache here rather than a new calculator, and are taken after
        // the content was scaled to zoom 1.
        RectF bounds = getCache().calculate((Drawable) content);

        // height cut off from the top of the shape
        float cropHeight = bounds.getHeight() * (float)(1.0 - this.reflectionEffect.getScaleX());

        // calculate the location of the reflection bounds
        RectF reflectionBounds = new RectF(
            bounds.getLeft(), bounds.getTop() + cropHeight,
            bounds.getWidth(), bounds.getHeight() - cropHeight
        );

        // canvas that receives the rasterized reflection
        DrawCanvas reflectedCopy = new DrawCanvas();

        // render only when there is at least half a point to draw
        if (reflectionBounds.getWidth() >= 0.5 && reflectionBounds.getHeight() >= 0.5)
        {
            byte[] imageBytes = rasterizeRegion(reflectionBounds, content, 1);
            ImageInfo info = ImageUtils.readImageInfo(imageBytes);

            // The image is anchored at the top-left of the full bounds, not of the cropped strip,
            // and its size is read back in points from the encoded bytes.
            ImageCanvasSource reflection = new ImageCanvasSource(
                FixedPoint.pack(bounds.getLeft(), bounds.getTop()),
                FloatUtil.packFloats(
                    (float) info.getWidthPoints(), (float) info.getHeightPoints()
                ), imageBytes
            );
            reflectedCopy.append(reflection);
        }

        return reflectedCopy;
    }

    private byte[] rasterizeRegion(RectF bounds, DrawCanvas content, int zoom)
        throws Exception
    {
        int nWidth = DoubleUtil.roundToInt(NodeUtils.pointToPixel(bounds.getWidth()));
        int nHeight = DoubleUtil.roundToInt(NodeUtils.pointToPixel(bounds.getHeight()));

        if (content.getTransform() == null)
            content.setTransform(new Transform());

        // Shifting by the region's top-left puts that corner at the bitmap origin, so only the
        // strip lands inside the bitmap.
        content.getTransform().translate(-bounds.getLeft(), -bounds.getTop(), 1);

        Bitmap bitmap = new Bitmap(nWidth, nHeight);

        try
        {
            GraphicsContext graphics = new GraphicsContext(bitmap);

            try
            {
                graphics.initialize();
                // The content is in points and the bitmap in pixels at 96 dpi.
                graphics.setScale((float) NodeUtils.pointToPixel(1.0));

                LayoutRenderer render = new LayoutRenderer(getContext().getModel());
                render.render(content, graphics);
            }
            finally
            {
                graphics.dispose();
            }

            ImageShape shape = new ImageShape(bitmap);
            // The two effect values are mapped onto 0 to 255 by truncation, so 0.5 becomes 127.
            shape.configure(
                (int) (255.0 * this.reflectionEffect.getOffsetY()),
                (int) (255.0 * this.reflectionEffect.getOffsetX()), 1);

            return shape.getImageBytes();
        }
        finally
        {
            // The bitmap is disposed even when rendering or encoding throws; the returned bytes
            // are all that outlive it.
            bitmap.dispose();
        }
    }


    /**
     * Its values drive the alignment check, blur radius, crop fraction, downward shift and the two
     * 0 to 255 image settings.
     */
    private ShadowEffect reflectionEffect;
}
