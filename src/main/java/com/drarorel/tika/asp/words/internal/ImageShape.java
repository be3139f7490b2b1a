/*
 * Keeps one mutable ARGB image, plus pending colour attributes and a fallback colour, and rewrites
 * that image as effects are called. applyAttributes walks every pixel once through key, remap,
 * matrix, threshold and gamma, then resets the attributes. render and applyBubbleStyle share one
 * blur, which may replace the image with a larger one. configure scales alpha along one axis.
 * Effects take hold in the order they are called, so attributes applied after a blur act on
 * blurred pixels. getImageBytes shows only what was applied before it was called.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A picture that picture effects are applied to. Colour effects collect in the attributes and
 * reach the pixels in applyAttributes; blur and fades change the pixels at once. getImageBytes
 * gives the result as a PNG.
 */
public class ImageShape
{
    /**
     * Works on a 32-bit ARGB copy of the bitmap's image; the bitmap itself is not changed.
     */
    public ImageShape(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            throw new NullPointerException("bitmap");
        }
        // The copy lets every effect read and write packed ARGB ints through getRGB and setRGB,
        // whatever the source format.
        this.image = toArgb(bitmap.getImage());
        this.horizontalResolution = bitmap.getHorizontalResolution();
        this.verticalResolution = bitmap.getVerticalResolution();
    }

    /**
     * Decodes the image bytes.
     */
    public ImageShape(byte[] imageBytes) throws Exception
    {
        this(new Bitmap(imageBytes));
    }

    private static BufferedImage toArgb(BufferedImage source)
    {
        // A new ARGB image starts fully transparent, so transparent parts of the source stay
        // transparent after drawing.
        BufferedImage result = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        try
        {
            g.drawImage(source, 0, 0, null);
        }
        finally
        {
            g.dispose();
        }
        return result;
    }

    /**
     * The colour adjustments waiting for applyAttributes.
     */
    public final ImageAttributes getAttributes()
    {
        return attributes;
    }

    /**
     * The colour transparent pixels show once the attributes are applied, or null for none.
     */
    public final Color2 getFallbackColor()
    {
        return fallbackColor;
    }

    public final void setFallbackColor(Color2 value)
    {
        fallbackColor = value;
    }

    /**
     * Applies the collected colour adjustments to the pixels, in this order: the colour key makes
     * matching pixels transparent, the remap table swaps colours, then the colour matrix, the
     * threshold and the gamma. The fallback colour is then put under the picture. The attributes
     * start over empty afterwards.
     */
    public final void applyAttributes()
    {
        ImageAttributes a = attributes;
        ColorMap[] maps = a.getColorMaps();
        ColorMatrix matrix = a.getColorMatrix();
        // An identity matrix skips the per-pixel transform.
        boolean hasMatrix = !matrix.isIdentity();
        ColorChannel key = a.getOutputChannel();
        float threshold = a.getThreshold();
        float gamma = a.getGamma();
        // A gamma of zero, below zero or exactly 1 leaves the channels alone.
        boolean hasGamma = gamma > 0.0F && gamma != 1.0F;
        int width = image.getWidth();
        int height = image.getHeight();
        int[] row = new int[width];
        for (int y = 0; y < height; y++)
        {
            image.getRGB(0, y, width, 1, row, 0, width);
            for (int x = 0; x < width; x++)
            {
                int argb = row[x];
                Color2 color = Color2.fromArgb(argb);
                // A keyed pixel becomes 0, which is transparent black, and skips every later step.
                if (key != null && key.matches(color))
                {
                    row[x] = 0;
                    continue;
                }
                // Colour maps are compared with the pixel's original ARGB; the first match wins
                // and later maps are not tried.
                for (ColorMap map : maps)
                {
                    if (map.getOldColor().toArgb() == argb)
                    {
                        color = map.getNewColor();
                        break;
                    }
                }
                if (hasMatrix)
                {
                    color = ColorMatrix.transform(color, matrix);
                }
                // Channels are clamped to 0..255 before packing, since the matrix can push them
                // out of range. Alpha passes the threshold and gamma unchanged.
                int alpha = clamp(color.getAlpha());
                int red = clamp(color.getRed());
                int green = clamp(color.getGreen());
                int blue = clamp(color.getBlue());
                // A negative threshold turns thresholding off. Otherwise each colour channel
                // becomes 0 or 255. At 0.5 the limit is 128, so 200 becomes 255 and 128 becomes 0.
                if (threshold >= 0.0F)
                {
                    int limit = Math.round(threshold * 255.0F);
                    red = red > limit ? 255 : 0;
                    green = green > limit ? 255 : 0;
                    blue = blue > limit ? 255 : 0;
                }
                if (hasGamma)
                {
                    red = applyGamma(red, gamma);
                    green = applyGamma(green, gamma);
                    blue = applyGamma(blue, gamma);
                }
                row[x] = (alpha << 24) | (red << 16) | (green << 8) | blue;
            }
            image.setRGB(0, y, width, 1, row, 0, width);
        }
        // Drawing the image over a filled rectangle lets the colour show through transparent and
        // half-transparent pixels. The colour is then cleared, so it is applied only once.
        if (fallbackColor != null && !fallbackColor.isEmpty())
        {
            BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = result.createGraphics();
            try
            {
                g.setColor(new java.awt.Color(fallbackColor.toArgb(), true));
                g.fillRect(0, 0, width, height);
                g.drawImage(image, 0, 0, null);
            }
            finally
            {
                g.dispose();
            }
            image = result;
            fallbackColor = null;
        }
        attributes = new ImageAttributes();
    }

    private static int clamp(int value)
    {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }

    /**
     * 255 × (v / 255)^gamma, rounded and clamped: 128 with gamma 2 gives 64, and a gamma below 1
     * brightens.
     */
    private static int applyGamma(int value, float gamma)
    {
        return clamp((int) Math.round(255.0 * Math.pow(value / 255.0, gamma)));
    }

    /**
     * Blurs the picture by the radius in pixels. With grow the picture first gets a transparent
     * border of the radius on each side, so the blur can spread beyond its edges; without it the
     * size stays. With clampEdges the pixels beyond the edges count as copies of the edge pixels,
     * otherwise as transparent.
     */
    public final void render(int radius, boolean grow, boolean clampEdges)
    {
        // Edges are clamped only when asked; the grown border is always transparent here.
        blur(radius, grow, clampEdges, null);
    }

    /**
     * The blur of a blur effect: nothing happens unless it is enabled and the radius is positive.
     * A grown picture's new border starts out in the colour, or transparent without one.
     */
    public final void applyBubbleStyle(int radius, boolean grow, boolean enabled, Color2 color)
    {
        if (!enabled)
        {
            return;
        }
        // A blur effect never clamps its edges.
        blur(radius, grow, false, color);
    }

    private void blur(int radius, boolean grow, boolean clampEdges, Color2 borderColor)
    {
        if (radius <= 0)
        {
            return;
        }
        if (grow)
        {
            // Each side grows by the radius: a 100 × 50 picture blurred by 6 becomes 112 × 62,
            // with the picture drawn at (6, 6).
            BufferedImage grown = new BufferedImage(image.getWidth() + 2 * radius,
                    image.getHeight() + 2 * radius, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = grown.createGraphics();
            try
            {
                // Without a colour, the new border keeps the grown image's initial transparent
                // pixels.
                if (borderColor != null && !borderColor.isEmpty())
                {
                    g.setColor(new java.awt.Color(borderColor.toArgb(), true));
                    g.fillRect(0, 0, grown.getWidth(), grown.getHeight());
                }
                g.drawImage(image, radius, radius, null);
            }
            finally
            {
                g.dispose();
            }
            image = grown;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        // All pixels are read once, blurred in this array and written back once.
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        // Three box blurs come close to a gaussian blur of the radius.
        int box = Math.max(1, radius / 3);
        // Each pass blurs the rows and then the columns with a box of radius / 3, at least 1. For
        // example, radius 7 gives box radius 2, a window of 5 pixels.
        for (int pass = 0; pass < 3; pass++)
        {
            boxBlur(pixels, width, height, box, true, clampEdges);
            boxBlur(pixels, width, height, box, false, clampEdges);
        }
        image.setRGB(0, 0, width, height, pixels, 0, width);
    }

    /**
     * One box blur pass along rows (horizontal) or columns, on premultiplied channels so that
     * transparent pixels do not darken their neighbours.
     */
    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal,
            boolean clampEdges)
    {
        // length runs along one line and lines counts the lines, so a row pass walks height rows
        // of width pixels.
        int length = horizontal ? width : height;
        int lines = horizontal ? height : width;
        int[] a = new int[length];
        int[] r = new int[length];
        int[] g = new int[length];
        int[] b = new int[length];
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++)
        {
            for (int i = 0; i < length; i++)
            {
                // Each line is copied into the four arrays first, so writing results back into
                // pixels does not disturb the running sums.
                int p = pixels[horizontal ? line * width + i : i * width + line];
                int alpha = p >>> 24;
                a[i] = alpha;
                r[i] = ((p >> 16) & 0xFF) * alpha;
                g[i] = ((p >> 8) & 0xFF) * alpha;
                b[i] = (p & 0xFF) * alpha;
            }
            long sa = 0;
            long sr = 0;
            long sg = 0;
            long sb = 0;
            // Fills the window for i = 0 from -radius to radius. Samples outside the line are
            // either clamped to the edge pixel or left out.
            for (int k = -radius; k <= radius; k++)
            {
                int idx = sample(k, length, clampEdges);
                if (idx >= 0)
                {
                    sa += a[idx];
                    sr += r[idx];
                    sg += g[idx];
                    sb += b[idx];
                }
            }
            for (int i = 0; i < length; i++)
            {
                // Alpha is averaged over the full window even when samples were left out, so
                // unclamped edges fade toward transparent. Colour is the alpha-weighted mean. One
                // opaque red pixel with two transparent ones in a window of 3 gives alpha 85 and
                // red 255, not a darkened red.
                int outAlpha = (int) (sa / window);
                int value;
                if (sa == 0)
                {
                    // A window with no coverage at all gives transparent black.
                    value = 0;
                }
                else
                {
                    int red = (int) Math.min(255, sr / sa);
                    int green = (int) Math.min(255, sg / sa);
                    int blue = (int) Math.min(255, sb / sa);
                    value = (outAlpha << 24) | (red << 16) | (green << 8) | blue;
                }
                pixels[horizontal ? line * width + i : i * width + line] = value;
                // Slides the window one step: the pixel at i - radius leaves and the one at i +
                // radius + 1 enters. Each output therefore costs the same work whatever the
                // radius.
                int remove = sample(i - radius, length, clampEdges);
                int add = sample(i + radius + 1, length, clampEdges);
                if (remove >= 0)
                {
                    sa -= a[remove];
                    sr -= r[remove];
                    sg -= g[remove];
                    sb -= b[remove];
                }
                if (add >= 0)
                {
                    sa += a[add];
                    sr += r[add];
                    sg += g[add];
                    sb += b[add];
                }
            }
        }
    }

    /**
     * Maps a position to the index to read. A position inside the line is returned as it is.
     * Outside, it becomes the nearest edge when clamping, otherwise -1 for no sample.
     */
    private static int sample(int index, int length, boolean clampEdges)
    {
        if (index >= 0 && index < length)
        {
            return index;
        }
        if (!clampEdges)
        {
            return -1;
        }
        return index < 0 ? 0 : length - 1;
    }

    /**
     * Fades the picture from one opacity to another, as a reflection fades: the alpha of each
     * pixel is scaled from startAlpha (0 to 255) at the first row or column to endAlpha at the
     * last. Direction 1 fades from top to bottom, any other from left to right.
     */
    public final void configure(int startAlpha, int endAlpha, int direction)
    {
        int width = image.getWidth();
        int height = image.getHeight();
        boolean vertical = direction == 1;
        // steps is the distance from the first row or column to the last, at least 1 so that a
        // one-pixel picture does not divide by zero.
        int steps = Math.max(1, (vertical ? height : width) - 1);
        int[] row = new int[width];
        for (int y = 0; y < height; y++)
        {
            image.getRGB(0, y, width, 1, row, 0, width);
            for (int x = 0; x < width; x++)
            {
                int position = vertical ? y : x;
                // Blends the two alphas linearly, clamps the result to 0..1 and multiplies it into
                // the pixel's own alpha. Fading 255 to 0 over 5 rows gives row 2 a factor of 0.5,
                // so an opaque pixel there gets alpha 128.
                double factor = (startAlpha + (endAlpha - startAlpha) * (double) position / steps) / 255.0;
                factor = Math.max(0.0, Math.min(1.0, factor));
                int alpha = (int) Math.round((row[x] >>> 24) * factor);
                // Colour bits are kept; only the alpha byte is replaced.
                row[x] = (alpha << 24) | (row[x] & 0x00FFFFFF);
            }
            image.setRGB(0, y, width, 1, row, 0, width);
        }
    }

    /**
     * The picture as it stands, encoded as a PNG.
     */
    public final byte[] getImageBytes() throws Exception
    {
        // Encodes whatever the effects have produced so far; the stream is closed even when saving
        // fails.
        Bitmap bitmap = new Bitmap(image);
        ByteBuffer2 stream = new ByteBuffer2();
        try
        {
            bitmap.save(stream, 6);
            return stream.toByteArray();
        }
        finally
        {
            stream.close();
        }
    }

    public final float getHorizontalResolution()
    {
        return horizontalResolution;
    }

    public final float getVerticalResolution()
    {
        return verticalResolution;
    }

    /**
     * Frees the pixels; the picture is not used after this.
     */
    public final void dispose()
    {
        image.flush();
    }

    /**
     * Replaced, not only changed, by a growing blur and by a fallback colour, so its size can
     * change between calls.
     */
    private BufferedImage image;
    private final float horizontalResolution;
    private final float verticalResolution;
    /**
     * Colour effects collect here until applyAttributes uses them and puts an empty set in their
     * place.
     */
    private ImageAttributes attributes = new ImageAttributes();
    private Color2 fallbackColor;
}
