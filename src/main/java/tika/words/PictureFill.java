/*
 * Turns a stored picture into a drawable image element for a plot item. resolve reads the image
 * bytes, applies the picture's effects, sizes the element from the image's header params through
 * the relative geometry, and hands it to the content writer to map it onto the context bounds. The
 * content writer is a StretchFill unless another is set. When tiled, further transforms centre the
 * element and mirror it for negative scales. Opacity is not a field here but an image effect of
 * type 5 kept in the picture data. Image data, geometry, content writer and effect renderer are
 * created lazily, so their getters never return null.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.FillStyle;
import tika.words.internal.ImageElement;
import tika.words.internal.ImageParams;
import tika.words.internal.Matrix;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeWrapper;

class PictureFill extends Fill2
{
    @Override
    final FillStyle resolve(PlotItemContext context) throws Exception
    {
        byte[] image;
        // Without image bytes there is nothing to draw, so a black shape fill is returned and no
        // element or effect is built.
        if ((image = getImageData().getImageBytes()) == null)
            return new ShapeWrapper(ColorValue.BLACK_KEY);
        ImageElement img = new ImageElement(image);
        // Effects go onto the element first, then drawImage sets its bounds and transform, and the
        // tile steps below multiply more matrices onto that transform, so the order of these calls
        // is the order the matrices are composed in.
        getEffects().writeElements(img, context, getImageData().getEffects());
        drawImage(img, context, image);
        // tiled starts out true, so a new fill takes this branch unless setTiled(false) is called.
        if (tiled)
        {
            drawCentered(img, context);
            drawFlipped(img, context);
        }
        return img;
    }

    @Override
    final Fill2 duplicate()
    {
        // The effect renderer is not copied; the duplicate builds its own on first use.
        PictureFill tmp = new PictureFill();

        tmp.rotation = rotation;
        tmp.tiled = tiled;

        if (geometry != null)
            tmp.geometry = geometry.copy();
        // getParentWriter returns a fresh copy for both StretchFill and TileFill, so with either
        // writer the duplicate does not share it with the source.
        if (fill != null)
            tmp.fill = fill.getParentWriter();
        if (imageData != null)
            tmp.imageData = imageData.copy();
        return tmp;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!super.equals(obj))
            return false;
        // The cast depends on super.equals having returned true. Comparing through the getters
        // replaces a null field of either object with a fresh default first, so equals can change
        // object state.
        PictureFill source = (PictureFill) obj;
        boolean retfl = source.rotation == rotation
                && source.tiled == tiled
                && CollectionUtil.areEqual(source.getGeometry(), getGeometry())
                && CollectionUtil.areEqual(source.getFill(), getFill())
                && CollectionUtil.areEqual(source.getImageData(), getImageData());
        return retfl;
    }

    @Override
    public int hashCode()
    {
        // Field hashes are combined with XOR; the getters may create default objects here as well.
        int result = super.hashCode();
        result ^= BoolHash.hashInt(rotation);
        result ^= BoolHash.hashBoolean(tiled);
        if (getGeometry() != null)
            result ^= getGeometry().hashCode();
        if (getFill() != null)
            result ^= getFill().hashCode();
        if (getImageData() != null)
            result ^= getImageData().hashCode();
        return result;
    }

    @Override
    public final double getOpacity()
    {
        ColorScaleValue effect = findOpacityEffect();
        // With no opacity effect the picture counts as fully opaque, so 1 is returned.
        if (effect == null)
            return 1;
        return effect.getScale();
    }

    @Override
    public final void setOpacity(double value)
    {
        ColorScaleValue effect = findOpacityEffect();
        // When no type-5 effect exists, a new scale effect is appended to the picture data's
        // effects and then given the value.
        if (effect == null)
        {
            effect = new ColorScaleValue();
            getImageData().getEffects().add(effect);
        }
        effect.setScale(value);
    }

    @Override
    final ColorValue evaluate(PlotItemContext context)
    {
        // A picture has no single colour, so evaluate and createShading both fall back to the
        // empty colour.
        return ColorValue.EMPTY;
    }

    @Override
    final int getFillType()
    {
        return 0;
    }

    private Rect transformRect(float width, float height)
    {
        // Maps a box of the given size at the origin through the relative geometry; drawImageRect
        // passes the image's width and height.
        Rect src = new Rect(0, 0, width, height);
        Rect dst = getGeometry().transform(src);
        return dst;
    }

    private void drawImage(ImageElement node, PlotItemContext context, byte[] imageBytes) throws Exception
    {
        // Size and resolution come from the image bytes themselves; applyCrop may replace them
        // before the rect and content steps use them.
        ImageParams params = EndRecordLocator.readImageParams(imageBytes);
        params = applyCrop(params);

        drawImageRect(node, params);
        getFill().writeContent(node, context, params);
    }

    private void drawImageRect(ImageElement node, ImageParams params)
    {
        Rect bounds = transformRect(params.getWidth(), params.getHeight());

        // Each edge is clamped to the image's pixel extent: with bounds left -10 and right 110 on
        // a 100-pixel-wide image, the element spans 0 to 100.
        float left = bounds.getLeft() < 0 ? 0 : bounds.getLeft();
        float right = bounds.getRight() > params.getWidthPixels() ? params.getWidthPixels() : bounds.getRight();
        float top = bounds.getTop() < 0 ? 0 : bounds.getTop();
        float bottom = bounds.getBottom() > params.getHeightPixels() ? params.getHeightPixels() : bounds.getBottom();
        node.setBounds(Rect.fromLTRB(left, top, right, bottom));

        // Mapping the unclamped bounds onto the clamped ones scales and shifts the content into
        // the element; in the example the 120-wide span is squeezed into 100.
        Matrix matrix = Matrix.createRectToRect(bounds, node.getBounds());
        node.getTransform().multiply(matrix, 1);
    }

    private ImageParams applyCrop(ImageParams params)
    {
        // Zero rotation keeps the header params. Otherwise new params keep type, format and pixel
        // size, and the rotation value is passed as both of the last two arguments.
        if (rotation == 0)
        {
            return params;
        }
        else
        {
            return ImageParams.create(
                    params.getImageType(),
                    params.getPixelFormat(),
                    params.getWidthPixels(),
                    params.getHeightPixels(),
                    rotation,
                    rotation
            );
        }
    }

    private ColorScaleValue findOpacityEffect()
    {
        ColorScaleValue result = null;
        // Scans from the end, so when several type-5 effects exist the last one wins; an empty
        // effect list yields null.
        for (int k = getImageData().getEffects().size() - 1; k >= 0; k--)
        {
            // effect type 5 holds the opacity
            if (((ImageEffect) getImageData().getEffects().get(k)).getType() == 5)
            {
                result = (ColorScaleValue) getImageData().getEffects().get(k);
                break;
            }
        }
        return result;
    }

    private static void drawCentered(ImageElement img, PlotItemContext context)
    {
        Matrix matrix;
        // The packed point is the centre of the context bounds, e.g. (100, 50) for a 200 by 100
        // box.
        long packedPoint = PackedPoint.pack(context.getBounds().getWidth() / 2, context.getBounds().getHeight() / 2);
        matrix = NodeUtils.createTransform(context, packedPoint);
        img.getTransform().multiply(matrix, 1);
    }

    private static void drawFlipped(ImageElement img, PlotItemContext context)
    {
        float left = 0;
        float up = 0;
        // A negative scale mirrors around zero, so the matching extent is added back: with width
        // 200 and scaleX -1, x = 50 lands at -50 + 200 = 150, inside the bounds.
        if (context.getScaleX() < 0)
            left = context.getBounds().getWidth();
        if (context.getScaleY() < 0)
            up = context.getBounds().getHeight();
        Matrix matrix = new Matrix((float) context.getScaleX(), 0, 0, (float) context.getScaleY(), left, up);
        img.getTransform().multiply(matrix, 1);
    }

    final PictureData getImageData()
    {
        if (imageData == null)
            imageData = new PictureData();
        return imageData;
    }

    final void setImageData(PictureData value)
    {
        imageData = value;
    }

    final int getRotation5()
    {
        return rotation;
    }

    final void setRotation(int value)
    {
        rotation = value;
    }

    final boolean isTiled2()
    {
        return tiled;
    }

    final void setTiled(boolean value)
    {
        tiled = value;
    }

    final RelativeRect getGeometry()
    {
        if (geometry == null)
            geometry = new RelativeRect();
        return geometry;
    }

    final void setGeometry(RelativeRect value)
    {
        geometry = value;
    }

    final ContentWriter3 getFill()
    {
        if (fill == null)
            fill = new StretchFill();
        return fill;
    }

    final void setFill(ContentWriter3 value)
    {
        fill = value;
    }

    private ElementWriter getEffects()
    {
        if (effects == null)
            effects = new ImageEffectRenderer();
        return effects;
    }

    @Override
    public final Shading createShading(PlotItemContext context)
    {
        return NodeUtils.createShading(ColorValue.EMPTY);
    }

    private PictureData imageData;
    private boolean tiled = true;

    /**
     * Zero means applyCrop leaves the image params unchanged.
     */
    private int rotation;
    /**
     * Created eagerly, yet setGeometry(null) is harmless to callers because getGeometry recreates
     * it.
     */
    private RelativeRect geometry = new RelativeRect();

    /**
     * Null until getFill or setFill is called; getFill defaults it to a StretchFill.
     */
    private ContentWriter3 fill;

    private ElementWriter effects;
}
