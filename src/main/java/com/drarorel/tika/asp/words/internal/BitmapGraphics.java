/*
 * Draws the drawing model's fills onto a bitmap's image through one Graphics2D, created at
 * construction with antialiasing and bilinear interpolation on. fillRectangle chooses how to paint
 * from the fill type code and casts the fill to the matching class, so a fill must be of that
 * class for its code. The transform is restored after each gradient, so one fill does not shift
 * the next. The order is construct, fill any number of rectangles, then dispose. If the bitmap
 * later replaces its image, this graphics still draws on the old one.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import javax.imageio.ImageIO;

/**
 * Fills areas of a Bitmap with the fills of the drawing model, in pixels: solid colours and
 * hatch patterns as their paint (StreamUtil.createPaint), linear gradients along their rectangle
 * placed through the fill's transform, path gradients and pictures as images stretched over the
 * area. dispose releases the graphics; the bitmap stays.
 */
public final class BitmapGraphics
{
    public BitmapGraphics(Bitmap bitmap)
    {
        if (bitmap == null)
            throw new NullPointerException("bitmap");
        this.graphics = bitmap.getImage().createGraphics();
        this.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        this.graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    }

    /** Fills the rectangle (pixels) with the fill. */
    public void fillRectangle(FillFormat2 fill, RectF rect) throws Exception
    {
        Rectangle2D.Float area = new Rectangle2D.Float(rect.getLeft(), rect.getTop(), rect.getWidth(), rect.getHeight());
        // Codes 0 and 1 share the paint path, 3 is a gradient, 4 is first turned into an image by
        // StreamUtil for this rect, and 2 is a picture; any other code throws.
        switch (fill.getFillType())
        {
            case 0:
            case 1:
                graphics.setPaint(StreamUtil.createPaint(fill));
                graphics.fill(area);
                break;
            case 3:
                fillGradient((RectangleShape2) fill, area);
                break;
            case 4:
                drawImage(StreamUtil.shadeToImage((ColorShade) fill, rect).getImageBytes(), area);
                break;
            case 2:
                drawImage(((ImageNode) fill).getImageBytes(), area);
                break;
            default:
                throw new IllegalArgumentException("Fill type " + fill.getFillType() + " cannot be drawn.");
        }
    }

    /**
     * A linear gradient runs from its start colour at the left edge of its rectangle to its end
     * colour at the right edge, in the gradient's own space; its transform places that space in
     * the bitmap. Beyond the rectangle the end colours continue.
     */
    private void fillGradient(RectangleShape2 gradient, Rectangle2D.Float area) throws Exception
    {
        RectF bounds = gradient.getRectangle();
        // The gradient runs horizontally along the vertical middle of its rectangle, so only its
        // left and right edges set the colours.
        float y = bounds.getTop() + bounds.getHeight() / 2;
        // The start colour comes from the stroke style and the end colour from the fill style.
        Color start = gradient.getStrokeStyle().toColor();
        Color end = gradient.getFillStyle().toColor();

        Transform transform = gradient.getTransform();
        // AffineTransform takes m00, m10, m01, m11, tx, ty in that order, so the matrix is passed
        // column by column.
        AffineTransform toBitmap = new AffineTransform(transform.getM00(), transform.getM10(), transform.getM01(),
                transform.getM11(), transform.getTx(), transform.getTy());

        AffineTransform previous = graphics.getTransform();
        try
        {
            // The area is taken into the gradient's space, where the paint is defined.
            java.awt.Shape inGradientSpace = toBitmap.createInverse().createTransformedShape(area);
            // Filling the inverse-mapped area under the forward transform covers exactly the
            // original bitmap area, while the paint coordinates stay in gradient space.
            graphics.transform(toBitmap);
            // GradientPaint is acyclic unless asked otherwise, which is what keeps the end colours
            // beyond the rectangle.
            graphics.setPaint(new GradientPaint(bounds.getLeft(), y, start, bounds.getRight(), y, end));
            graphics.fill(inGradientSpace);
        }
        catch (java.awt.geom.NoninvertibleTransformException e)
        {
            // A collapsed transform shows only the colour at its origin.
            graphics.setPaint(start);
            graphics.fill(area);
        }
        finally
        {
            // Restoring the transform in finally keeps the caller's transform for later fills even
            // if painting throws.
            graphics.setTransform(previous);
        }
    }

    private void drawImage(byte[] imageBytes, Rectangle2D.Float area) throws Exception
    {
        // ImageIO.read returns null for data no reader recognises, hence the check.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageBytes));
        if (image == null)
            throw new IllegalArgumentException("The image data cannot be decoded.");

        // The float rectangle is rounded to whole pixels, and the image is stretched to that size
        // without keeping its aspect ratio.
        graphics.drawImage(image, Math.round(area.x), Math.round(area.y), Math.round(area.width),
                Math.round(area.height), null);
    }

    public void dispose()
    {
        graphics.dispose();
    }

    private final Graphics2D graphics;
}
