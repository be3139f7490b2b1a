/*
 * Applies effects to the alpha channel of PNG glyph pictures. read decodes the PNG into an ARGB
 * image, prepare optionally adds a border, and alphaOf pulls out alpha values from 0 to 255. The
 * effect works on those values, withAlpha puts them back and recolours pixels that were
 * transparent, and write encodes the result. applyBlur and applyFade share blurAlpha, an
 * approximate gaussian built from repeated box blurs.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;

/**
 * Effects on the picture of a glyph, a dark shape on a transparent ground, as text glow, soft
 * edges and shadows use them. Pictures go in and come out as PNG bytes. With grow the picture first
 * gets a transparent border of the radius, so the effect can spread beyond the glyph.
 */
public final class GlyphEffects
{
    private GlyphEffects()
    {
    }

    /**
     * The picture in one colour: every pixel takes the colour, with its own alpha scaled by the
     * colour's.
     */
    public static byte[] applyColor(byte[] png, Color2 color) throws Exception
    {
        BufferedImage image = read(png);
        int width = image.getWidth();
        int height = image.getHeight();
        // The colour's RGB replaces every pixel's RGB; for example, pixel alpha 200 with colour
        // alpha 128 gives 200 * 128 / 255 = 100.
        int rgb = color.toArgb() & 0x00FFFFFF;
        int colorAlpha = color.getAlpha();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        for (int i = 0; i < pixels.length; i++)
        {
            int alpha = (pixels[i] >>> 24) * colorAlpha / 255;
            pixels[i] = (alpha << 24) | rgb;
        }
        image.setRGB(0, 0, width, height, pixels, 0, width);
        return write(image);
    }

    /**
     * Widens the shape by the radius in pixels, as a glow does: each pixel takes the strongest
     * alpha within the radius around it.
     */
    public static byte[] applyOffset(byte[] png, int radius, boolean grow) throws Exception
    {
        // read has already made an ARGB copy; this second prepare only adds the border when grow
        // is set.
        BufferedImage image = prepare(read(png), radius, grow);
        int width = image.getWidth();
        int height = image.getHeight();
        int[] alpha = alphaOf(image);
        int[] result = new int[alpha.length];
        // Comparing squared distances gives a round neighbourhood without taking square roots.
        int r2 = radius * radius;
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int best = 0;
                // Once best reaches 255 no higher value exists, so the remaining rows are skipped.
                for (int dy = -radius; dy <= radius && best < 255; dy++)
                {
                    int yy = y + dy;
                    if (yy < 0 || yy >= height)
                    {
                        continue;
                    }
                    for (int dx = -radius; dx <= radius; dx++)
                    {
                        int xx = x + dx;
                        // The corners of the square fall outside the circle; at radius 5, the
                        // offset (3, 4) is kept because 9 + 16 = 25.
                        if (xx < 0 || xx >= width || dx * dx + dy * dy > r2)
                        {
                            continue;
                        }
                        best = Math.max(best, alpha[yy * width + xx]);
                    }
                }
                result[y * width + x] = best;
            }
        }
        return write(withAlpha(image, result));
    }

    /**
     * Fades the edges of the shape over the radius in pixels, as soft edges do: the alpha is the
     * blurred alpha where that is lower than the shape's own.
     */
    public static byte[] applyFade(byte[] png, int radius, boolean grow) throws Exception
    {
        BufferedImage image = prepare(read(png), radius, grow);
        int[] alpha = alphaOf(image);
        int[] blurred = alpha.clone();
        blurAlpha(blurred, image.getWidth(), image.getHeight(), radius);
        for (int i = 0; i < alpha.length; i++)
        {
            // Blurring against the transparent ground lowers the alpha near the edges; eroding by
            // that much keeps the fade inside the shape.
            int fade = Math.max(0, 2 * blurred[i] - 255);
            alpha[i] = Math.min(alpha[i], fade);
        }
        return write(withAlpha(image, alpha));
    }

    /**
     * Blurs the shape by the radius in pixels, as a shadow is blurred.
     */
    public static byte[] applyBlur(byte[] png, int radius, boolean grow) throws Exception
    {
        BufferedImage image = prepare(read(png), radius, grow);
        int[] alpha = alphaOf(image);
        blurAlpha(alpha, image.getWidth(), image.getHeight(), radius);
        return write(withAlpha(image, alpha));
    }

    private static BufferedImage read(byte[] png) throws Exception
    {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(png));
        if (source == null)
        {
            throw new IllegalArgumentException("The glyph picture cannot be decoded.");
        }
        // Converting every input to an ARGB image without a border lets the rest of the code read
        // pixels the same way.
        return prepare(source, 0, false);
    }

    /**
     * An ARGB copy, with a transparent border of the radius when grow is set.
     */
    private static BufferedImage prepare(BufferedImage source, int radius, boolean grow)
    {
        // A negative radius adds no border.
        int border = grow ? Math.max(0, radius) : 0;
        BufferedImage result = new BufferedImage(source.getWidth() + 2 * border, source.getHeight() + 2 * border,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        try
        {
            g.drawImage(source, border, border, null);
        }
        finally
        {
            g.dispose();
        }
        return result;
    }

    private static int[] alphaOf(BufferedImage image)
    {
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        for (int i = 0; i < pixels.length; i++)
        {
            // The unsigned shift leaves only the alpha byte, from 0 to 255.
            pixels[i] = pixels[i] >>> 24;
        }
        return pixels;
    }

    /**
     * The picture with the alpha values put in; pixels that gain alpha take the colour of the
     * darkest pixel of the shape, so the shape keeps its colour as it spreads.
     */
    private static BufferedImage withAlpha(BufferedImage image, int[] alpha)
    {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        int shapeColor = 0;
        int strongest = -1;
        for (int pixel : pixels)
        {
            // Strict comparison keeps the first pixel of the highest alpha. If every pixel is
            // transparent, the first pixel's colour is used.
            if ((pixel >>> 24) > strongest)
            {
                strongest = pixel >>> 24;
                shapeColor = pixel & 0x00FFFFFF;
            }
        }
        for (int i = 0; i < pixels.length; i++)
        {
            // Pixels that were fully transparent take the shape's colour, so the area where the
            // shape spreads shows that colour instead of whatever RGB those pixels held.
            int rgb = (pixels[i] >>> 24) == 0 ? shapeColor : pixels[i] & 0x00FFFFFF;
            // Values are clamped to 0..255 before they are packed into the alpha byte.
            pixels[i] = (Math.max(0, Math.min(255, alpha[i])) << 24) | rgb;
        }
        image.setRGB(0, 0, width, height, pixels, 0, width);
        return image;
    }

    /**
     * Three box blurs each way, which come close to a gaussian blur of the radius.
     */
    private static void blurAlpha(int[] alpha, int width, int height, int radius)
    {
        if (radius <= 0)
        {
            return;
        }
        // The box radius is a third of the blur radius, and at least 1: for example, radius 9
        // gives three passes with a 7-wide window each way, and radius 2 gives a 3-wide window.
        int box = Math.max(1, radius / 3);
        // One scratch line, long enough for a row or a column, serves every call.
        int[] line = new int[Math.max(width, height)];
        for (int pass = 0; pass < 3; pass++)
        {
            for (int y = 0; y < height; y++)
            {
                boxBlur(alpha, y * width, 1, width, box, line);
            }
            for (int x = 0; x < width; x++)
            {
                boxBlur(alpha, x, width, height, box, line);
            }
        }
    }

    /**
     * Copying the row or column first means the running sum reads values that are not yet blurred
     * while results are written back in place.
     */
    private static void boxBlur(int[] values, int start, int stride, int length, int radius, int[] line)
    {
        for (int i = 0; i < length; i++)
        {
            line[i] = values[start + i * stride];
        }
        int window = 2 * radius + 1;
        int sum = 0;
        // The first window is centred on index 0; positions outside the line count as zero.
        for (int k = -radius; k <= radius; k++)
        {
            if (k >= 0 && k < length)
            {
                sum += line[k];
            }
        }
        for (int i = 0; i < length; i++)
        {
            // The divisor is always the full window, so values near the ends are pulled toward
            // transparent. For example, with radius 1, [0, 255, 255] starts with 255 / 3 = 85.
            values[start + i * stride] = sum / window;
            int remove = i - radius;
            int add = i + radius + 1;
            if (remove >= 0)
            {
                sum -= line[remove];
            }
            if (add < length)
            {
                sum += line[add];
            }
        }
    }

    private static byte[] write(BufferedImage image) throws Exception
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // ImageIO.write returns false rather than throwing when it has no PNG writer.
        if (!ImageIO.write(image, "png", output))
        {
            throw new IllegalStateException("No PNG encoder is available.");
        }
        return output.toByteArray();
    }
}
