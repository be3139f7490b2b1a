/*
 * Builds a reflection of an already rendered canvas: a flipped, faded copy of the lower part of
 * the source. apply rejects unsupported alignments, then passes a deep clone to buildReflection,
 * and blurs the result only in one effects rendering mode. buildReflection drops the clone to
 * scale 1 and calls createReflectionImage, which crops the lower band and paints it to a bitmap
 * through renderImageBytes. The faded bytes come back wrapped in an ImageSource on a new canvas.
 * buildReflection then restores the scale and mirrors and shifts that canvas with its transform.
 */
package tika.words;

import tika.words.internal.Bitmap;
import tika.words.internal.Canvas;
import tika.words.internal.ChildList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ContentContext;
import tika.words.internal.Glyph2;
import tika.words.internal.ImageParams;
import tika.words.internal.ImageSource;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ScaleVisitor;
import tika.words.internal.ShapeBuilder;

/**
 * Renderer of textbox or shape reflection.
 */
final class ReflectionRenderer extends AbstractRenderStep
{
    private ShapeProps reflection;

    /**
     * Initializes the new instance of the object. 
     */
    public ReflectionRenderer(ShapeProps reflection, RenderContext context)
    {
        super(context);
        this.reflection = reflection;
    }

    /**
     * Renders shape or textbox reflection. 
     */
    @Override
    public final tika.words.internal.Canvas2 apply(tika.words.internal.Canvas2 canvas) throws Exception
    {
        // Only alignment values 6, 7 and 8 are handled; any other value logs a warning and returns
        // null instead of a canvas, so callers must accept null.
        if (reflection.getAlignment() != 7 && reflection.getAlignment() != 6 && reflection.getAlignment() != 8)
        {
            getContext().logWarning(2, "Unexpected alignment of reflection, reflection will not be rendered");
            return null;
        }

        // The deep clone matters because rescaling and the translate in renderImageBytes change
        // the canvas they are given, and the caller's canvas must stay as it was.
        tika.words.internal.Canvas2 reflectionCanvas = buildReflection((tika.words.internal.Canvas2)canvas.deepClone(), getContext().getScale());
        // Blur needs both effects rendering mode 2 and a non-zero getXOffset value; a non-zero
        // value in any other mode only logs a warning and the reflection stays sharp.
        if (getContext().getDmlEffectsRenderingMode() == 2 && !MathUtil.isNearZero(reflection.getXOffset()))
        {
            BlurEffect blur = new BlurEffect();
            blur.setRadius(toPixels(reflection.getXOffset()));
            BlurImageFilter blurFilter = new BlurImageFilter(blur, getContext());
            reflectionCanvas = blurFilter.apply(reflectionCanvas);
        }
        else if (!MathUtil.isNearZero(reflection.getXOffset()))
        {
            getContext().logWarning(2, "Blur is not applied to reflection in simplified DrawingML effects rendering mode.");
        }

        return reflectionCanvas;
    }

    private tika.words.internal.Canvas2 buildReflection(tika.words.internal.Canvas2 canvas, int scale) throws Exception
    {
        ShapeBuilder shapeBuilder = new tika.words.internal.ShapeBuilder();
        // Bounds are read before any rescaling, so the mirror center and the shift below use the
        // caller's scale.
        Rect bounds = shapeBuilder.getBounds((Glyph2)canvas);
        ScaleVisitor scaleVisitor = new tika.words.internal.ScaleVisitor();
        // Painting to the bitmap happens at scale 1; the resulting image canvas is then scaled
        // back by the same factor.
        if (1 != scale)
            scaleVisitor.rescale(canvas, scale, 1);
        tika.words.internal.Canvas2 reflectionCanvas = createReflectionImage(canvas);
        if (1 != scale)
            scaleVisitor.rescale(reflectionCanvas, 1, scale);
        if (reflectionCanvas.getTransform() == null)
            reflectionCanvas.setTransform(new Matrix());
        // Mirror vertically around the center of the source bounds.
        long center = PackedPoint.packFloats(bounds.getLeft() + bounds.getWidth() / 2, bounds.getTop() + bounds.getHeight() / 2);
        reflectionCanvas.getTransform().translate(-Float.intBitsToFloat((int)center), -PackedPoint.unpackY(center), 1);
        reflectionCanvas.getTransform().scale(1.0f, -1.0f, 1);
        reflectionCanvas.getTransform().translate(Float.intBitsToFloat((int)center), PackedPoint.unpackY(center), 1);
        // For example, height 100, depth 0.5 and Y offset 10 give offsetY 60.
        float offsetY = (bounds.getHeight() * ((float)reflection.getDepth())) + ((float)reflection.getYOffset());
        // Twice the gap between the source bottom and the options bottom is subtracted; with
        // bottoms 120 and 100 the example above gives a shift of 60 - 40 = 20.
        float shiftY = offsetY - ((bounds.getBottom() - getContext().getOptions().getBottom()) * 2);
        reflectionCanvas.getTransform().translate(0.0f, shiftY, 1);
        return reflectionCanvas;
    }

    private tika.words.internal.Canvas2 createReflectionImage(tika.words.internal.Canvas2 canvas)
        throws Exception
    {
        Rect bounds = getShapeBuilder().getBounds((Glyph2)canvas);
        // The visible part is the top (1 - depth) of the height, so the clip keeps the bottom band
        // of height × depth; height 100 and depth 0.3 give a clip starting 70 points down, 30
        // points tall.
        float visibleHeightPt = bounds.getHeight() * ((float)(1.0 - reflection.getDepth()));
        Rect clipRect = new Rect(bounds.getX(), bounds.getY() + visibleHeightPt, bounds.getWidth(), bounds.getHeight() - visibleHeightPt);

        tika.words.internal.Canvas2 reflectionCanvas = new tika.words.internal.Canvas2();
        // A clip under half a point in either direction yields an empty canvas with no image.
        if (clipRect.getWidth() >= 0.5d && clipRect.getHeight() >= 0.5d)
        {
            byte[] reflectionImageBytes = renderImageBytes(clipRect, canvas, 1);
            ImageParams header = tika.words.internal.EndRecordLocator.readParams(reflectionImageBytes);
            long scale = PackedFloatPair.packFloats((float)header.getWidthPoints(), (float)header.getHeightPoints());
            // The image is anchored at the top-left of the full bounds, not of the clip, and sized
            // by the point size read back from its own header.
            ImageSource reflectionImage = new tika.words.internal.ImageSource(PackedPoint.packFloats(bounds.getX(), bounds.getY()), scale, reflectionImageBytes);
            reflectionCanvas.add(reflectionImage);
        }

        return reflectionCanvas;
    }

    private byte[] renderImageBytes(Rect rect, tika.words.internal.Canvas2 source, int scale) throws Exception
    {
        int widthInPixels = MathUtil.roundToInt(CollectionUtil.pointToPixel(rect.getWidth()));
        int heightInPixels = MathUtil.roundToInt(CollectionUtil.pointToPixel(rect.getHeight()));
        if (source.getTransform() == null)
            source.setTransform(new Matrix());

        // Moving the source by the clip origin puts the clip's top-left corner at bitmap pixel (0,
        // 0).
        source.getTransform().translate(-rect.getX(), -rect.getY(), 1);
        Bitmap reflectionBitmap = new Bitmap(widthInPixels, heightInPixels);
        try
        {
            Canvas canvas = new Canvas(reflectionBitmap);
            try
            {
                canvas.clear();
                ChildList painter = new ChildList(getContext().getDocumentPart());
                painter.render(source, canvas);
            }
            finally
            {
                // Disposing in finally frees the drawing surface even if painting throws; the
                // bitmap itself lives until its bytes have been read after the fade.
                canvas.dispose();
            }

            ContentContext maskEffects = new ContentContext(reflectionBitmap);
            // Both values run from 0 to 1 and are scaled to 0..255 with a truncating cast, so 0.5
            // becomes 127.
            maskEffects.applyFade((int)(reflection.getOpacity() * 255.0), (int)(reflection.getSkewX() * 255.0),1);
            return maskEffects.getImageBytes();
        }
        finally
        {
            reflectionBitmap.dispose();
        }
    }
}
