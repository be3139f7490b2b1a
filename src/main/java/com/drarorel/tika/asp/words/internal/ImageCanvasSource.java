/*
 * A drawing-tree node for one picture. It holds the packed position and size, the image bytes, an
 * optional crop, a list of pending byte effects and a link to the drawing it was rendered from.
 * Visitors reach it through accept. getExtent and getBounds rebuild geometry from the packed
 * halves. convert decides whether a metafile is replayed as vector drawing for the visitor or kept
 * as an image.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * A picture in the drawing tree: image bytes drawn into a rectangle. Position and size are
 * packed with FixedPoint (x or width as float bits in the low 32 bits, y or height in the high
 * 32 bits), in points.
 */
public class ImageCanvasSource extends Drawable
{
    public ImageCanvasSource(long position, long size, byte[] imageBytes)
    {
        this(position, size, imageBytes, null);
    }

    /**
     * @param crop the part of the picture that is shown, or null for all of it
     */
    public ImageCanvasSource(long position, long size, byte[] imageBytes, ImageCrop crop)
    {
        this.position = position;
        this.size = size;
        this.imageBytes = imageBytes;
        this.crop = crop;
    }

    @Override
    public void accept(ImageUtil visitor) throws Exception
    {
        visitor.visitRow(this);
    }

    /**
     * A copy with its own effect list; the image bytes, the crop and the source are shared.
     */
    @Override
    public Drawable copy()
    {
        // The constructor takes the array reference as is, so both objects point at the same bytes
        // until setImageBytes replaces one of them.
        ImageCanvasSource result = new ImageCanvasSource(position, size, imageBytes, crop);
        if (effects != null)
        {
            // The effect list is copied, so adding an effect to the copy leaves the original's
            // list unchanged; the effect objects themselves are shared.
            result.effects = new ArrayList<ByteStreamProcessor>(effects);
        }
        result.source = source;
        result.rasterized = rasterized;
        return result;
    }

    public final byte[] getImageBytes()
    {
        return imageBytes;
    }

    public final void setImageBytes(byte[] value)
    {
        imageBytes = value;
    }

    /**
     * The top-left corner, packed.
     */
    public final long getPosition()
    {
        return position;
    }

    public final void setPosition(long value)
    {
        position = value;
    }

    /**
     * The width and height, packed.
     */
    public final long getSize()
    {
        return size;
    }

    public final void setSize(long value)
    {
        size = value;
    }

    /**
     * The bottom-right corner, packed: the position moved by the size.
     */
    public final long getExtent()
    {
        // Example: position x 10, y 20 and size width 100, height 50 give the extent x 110, y 70.
        return FixedPoint.pack(Float.intBitsToFloat((int) position) + Float.intBitsToFloat((int) size),
                FixedPoint.getY(position) + FloatUtil.unpackY(size));
    }

    /**
     * The rectangle the picture is drawn into.
     */
    public final RectF getBounds()
    {
        return new RectF(Float.intBitsToFloat((int) position), FixedPoint.getY(position),
                Float.intBitsToFloat((int) size), FloatUtil.unpackY(size));
    }

    /**
     * The part of the picture that is shown, or null for all of it. With the bytes it identifies
     * the picture that is written out.
     */
    public final ImageCrop getCrop()
    {
        return crop;
    }

    public final void setCrop(ImageCrop value)
    {
        crop = value;
    }

    /**
     * The format of the image bytes, an ImageTypes key.
     */
    public final int getImageType()
    {
        // The type is read from the bytes on every call, so it follows setImageBytes.
        return ImageUtils.getImageType(imageBytes);
    }

    /**
     * True when the bytes are the picture that stands in for a missing one.
     */
    public final boolean isPlaceholder() throws Exception
    {
        return ImageUtils.isPlaceholder(imageBytes);
    }

    /**
     * The effects applied to the image bytes before they are drawn, or null until initEffects.
     */
    public final ArrayList<ByteStreamProcessor> getEffects()
    {
        return effects;
    }

    public final void initEffects()
    {
        // Calling again keeps the existing list and its effects.
        if (effects == null)
        {
            effects = new ArrayList<ByteStreamProcessor>();
        }
    }

    /**
     * Drops the effects, once they have been applied to the bytes.
     */
    public final void clearEffects()
    {
        effects = null;
    }

    /**
     * Prepares the picture for a vector output. A WMF or EMF picture without effects is played
     * back through the renderer and the resulting drawing is passed to the visitor instead; then
     * null is returned, as nothing is left to draw as an image. Every other picture, and a metafile
     * whose playback gives nothing, is returned unchanged to be drawn as an image.
     *
     * @param pageMatrix the page matrix, which sets the scale WMF fonts are sized for
     */
    public final ImageCanvasSource convert(ImageUtil visitor, WmfRenderer renderer, Transform pageMatrix)
            throws Exception
    {
        // Each early return keeps the picture as an image: there is no renderer, no bytes, or the
        // picture stands for a rasterized fill. Pending effects act on the bytes and would be lost
        // if the bytes were replayed, so they also keep it an image, as does a format that is not
        // a metafile.
        if (renderer == null || imageBytes == null || rasterized)
            return this;
        if (effects != null && !effects.isEmpty())
            return this;
        if (!ImageTypes.isMetafile(getImageType()))
            return this;

        DrawCanvas drawing = renderer.render(this, pageMatrix);
        if (drawing == null)
            return this;
        // Once the drawing has been visited, returning null tells the caller the picture itself
        // must not also be drawn.
        drawing.accept(visitor);
        return null;
    }

    /**
     * The drawing the picture was rendered from, when it was, or null.
     */
    public final Drawable getSource()
    {
        return source;
    }

    public final void setSource(Drawable value)
    {
        source = value;
    }

    /**
     * True when the picture stands for a fill that was rasterized into it.
     */
    public final boolean isRasterized()
    {
        return rasterized;
    }

    public final void setRasterized(boolean value)
    {
        rasterized = value;
    }

    private long position;
    private long size;
    private byte[] imageBytes;
    private ImageCrop crop;
    /**
     * Null means no effects. getEffects hands the list out live, so callers add effects to it
     * directly.
     */
    private ArrayList<ByteStreamProcessor> effects;
    private Drawable source;
    private boolean rasterized;
}
