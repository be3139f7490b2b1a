/*
 * Serves as the shared PaintContext of the custom gradient paints. The constructor inverts the
 * transform it is given, so that a subclass can map each device pixel back to gradient space, and
 * converts the colours to ARGB ints. getRaster hands out one cached raster, clears it and calls
 * the subclass's fillRaster, then, when fillDirect is off, copies in the pixels the subclass put
 * in pixelMap. fractionColor and blend turn a position into a colour by mixing each channel
 * linearly.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the paint contexts of the custom gradient paints. It keeps the device-to-gradient
 * mapping as six coefficients, the gradient colours and their positions, and hands out ARGB
 * rasters that a subclass fills pixel by pixel.
 * <p>
 * A subclass either writes straight into the raster (fillDirect, the default) or, when fillDirect
 * is off, records the colour of each device pixel inside clipShape in pixelMap; the pixels it
 * records are then copied into the raster and all others stay transparent.
 */
abstract class GradientContextBase implements PaintContext
{
    /**
     * A device pixel position, the key of pixelMap.
     */
    static final class PixelKey
    {
        private final int x;
        private final int y;

        PixelKey(int x, int y)
        {
            this.x = x;
            this.y = y;
        }

        int getX()
        {
            return x;
        }

        int getY()
        {
            return y;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof PixelKey))
                return false;
            PixelKey other = (PixelKey) obj;
            return other.x == x && other.y == y;
        }

        @Override
        public int hashCode()
        {
            // For example, (1, 0) and (0, 31) share a hash, and equals still tells them apart.
            return x * 31 + y;
        }
    }

    protected GradientContextBase(GradientPaintBase paint, Rectangle deviceBounds, Rectangle2D userBounds,
                                  AffineTransform transform, RenderingHints hints, Color[] colors,
                                  int colorCount, float[] fractions, Color[] discreteColors)
    {
        AffineTransform inverse;
        try
        {
            // Inverting takes device coordinates back into the space the transform starts from,
            // which is where a subclass samples the gradient.
            inverse = transform.createInverse();
        }
        catch (NoninvertibleTransformException e)
        {
            // A degenerate transform paints everything with the colour at the origin.
            inverse = new AffineTransform(0, 0, 0, 0, 0, 0);
        }
        double[] m = new double[6];
        // getMatrix fills {m00, m10, m01, m11, m02, m12}, hence the crossed order below; device
        // (x, y) maps to (transformM00*x + transformM01*y + transformTx, transformM10*x +
        // transformM11*y + transformTy).
        inverse.getMatrix(m);
        transformM00 = m[0];
        transformM10 = m[1];
        transformM01 = m[2];
        transformM11 = m[3];
        transformTx = m[4];
        transformTy = m[5];

        this.cycleMethod = paint.getCycleMethod();
        this.fillOutside = cycleMethod == 4;
        // A paint without bounds gets an empty rectangle, so clipShape is never null after
        // construction.
        this.clipShape = paint.getBounds() != null ? paint.getBounds() : new Rectangle2D.Double();
        this.deviceBounds = deviceBounds;

        this.colorCount = colorCount;
        // Every colour is converted; colorCount is stored separately and does not limit this
        // array.
        this.argbColors = new int[colors.length];
        for (int i = 0; i < colors.length; i++)
            argbColors[i] = toArgb(colors[i]);

        // Unless both fractions and discrete colours are given, fractions stays null and
        // fractionColor mixes the first and last colours instead.
        if (fractions != null && discreteColors != null && discreteColors.length > 0)
        {
            // Fractions or colours beyond the length of the shorter array are dropped, so each
            // kept fraction has exactly one colour.
            int n = Math.min(fractions.length, discreteColors.length);
            this.fractions = new float[n];
            this.fractionColors = new int[n];
            for (int i = 0; i < n; i++)
            {
                this.fractions[i] = fractions[i];
                this.fractionColors[i] = toArgb(discreteColors[i]);
            }
        }
    }

    /**
     * Fills width x height pixels of the device area starting at (x, y). The pixel at column c of
     * row r is raster[offset + r * (width + scanSize) + c].
     */
    protected abstract void fillRaster(int[] raster, int offset, int scanSize, int x, int y, int width,
                                       int height);

    @Override
    public final ColorModel getColorModel()
    {
        return COLOR_MODEL;
    }

    @Override
    public final Raster getRaster(int x, int y, int w, int h)
    {
        WritableRaster raster = cachedRaster;
        // The raster is replaced only when a request is larger in either dimension; a smaller
        // request reuses it, so its width can exceed w and the row stride is the raster width. The
        // same object is returned on every call and is overwritten by the next one.
        if (raster == null || raster.getWidth() < w || raster.getHeight() < h)
        {
            raster = COLOR_MODEL.createCompatibleWritableRaster(w, h);
            cachedRaster = raster;
        }
        int[] data = ((DataBufferInt) raster.getDataBuffer()).getData();
        int scan = raster.getWidth();
        // Clearing the whole buffer leaves every pixel transparent, so pixels the subclass skips
        // and leftovers from an earlier, larger request never show.
        java.util.Arrays.fill(data, 0);

        if (fillDirect)
        {
            // scan - w is the extra stride: a 100-wide raster with w 60 gives 40, so row r starts
            // at r * 100.
            fillRaster(data, 0, scan - w, x, y, w, h);
        }
        else
        {
            // Emptied first so that only the pixels recorded for this tile are copied.
            pixelMap.clear();
            fillRaster(data, 0, scan - w, x, y, w, h);
            for (Map.Entry<PixelKey, Integer> entry : pixelMap.entrySet())
            {
                // Recorded keys are device coordinates; subtracting the tile origin gives raster
                // coordinates, and pixels outside the w by h tile are ignored.
                int px = entry.getKey().getX() - x;
                int py = entry.getKey().getY() - y;
                if (px >= 0 && py >= 0 && px < w && py < h)
                    data[py * scan + px] = entry.getValue();
            }
        }
        return raster;
    }

    @Override
    public void dispose()
    {
        // Dropping the cached raster makes the next getRaster allocate a fresh one.
        cachedRaster = null;
        pixelMap.clear();
    }

    /**
     * The colour at a position of the colour blend: 1 is the start (centre) colour end, 0 the
     * edge. Without a blend the start colour is mixed with the last colour.
     */
    protected final int fractionColor(float position)
    {
        if (fractions == null || fractions.length == 0)
            return lerp(argbColors[argbColors.length - 1], argbColors[0], clamp(position));

        float t = clamp(position);
        // Positions at or below the first fraction take its colour, and positions above the last
        // fraction fall through to the last colour.
        if (t <= fractions[0])
            return fractionColors[0];
        for (int i = 1; i < fractions.length; i++)
        {
            if (t <= fractions[i])
            {
                float span = fractions[i] - fractions[i - 1];
                // Between fractions 0.2 and 0.6, position 0.4 gives f = 0.5, an even mix of their
                // colours; two equal fractions give the later colour.
                float f = span <= 0 ? 1 : (t - fractions[i - 1]) / span;
                return lerp(fractionColors[i - 1], fractionColors[i], f);
            }
        }
        return fractionColors[fractionColors.length - 1];
    }

    /**
     * The colour of a path point blended with the start colour: fraction 0 gives the start
     * colour, 1 the point colour. The index counts the point colours, which follow the start
     * colour in the colour array; an index past the end uses the last colour.
     */
    protected final int blend(int index, float fraction)
    {
        // Index 0 selects argbColors[1]; with only the start colour present, i is 0 and the result
        // is the start colour whatever the fraction.
        int i = Math.min(index + 1, argbColors.length - 1);
        return lerp(argbColors[0], argbColors[Math.max(i, 0)], clamp(fraction));
    }

    protected final int getColorCount()
    {
        return colorCount;
    }

    protected final Rectangle getDeviceBounds()
    {
        return deviceBounds;
    }

    /**
     * Switches between writing the raster directly and recording pixels in pixelMap.
     */
    protected final void setFillDirect(boolean value)
    {
        fillDirect = value;
    }

    protected final void setClipShape(Shape value)
    {
        clipShape = value;
    }

    private static float clamp(float v)
    {
        // NaN fails both comparisons and is mapped to 0, so an undefined position falls back to
        // the low end.
        return v < 0 ? 0 : v > 1 ? 1 : Float.isNaN(v) ? 0 : v;
    }

    private static int toArgb(Color color)
    {
        // A null colour becomes 0, fully transparent black.
        return color == null ? 0 : color.getRGB();
    }

    private static int lerp(int from, int to, float f)
    {
        // Alpha is mixed like the other channels, on its own, so colours are not premultiplied by
        // alpha while mixing.
        int a = channel(from, to, 24, f);
        int r = channel(from, to, 16, f);
        int g = channel(from, to, 8, f);
        int b = channel(from, to, 0, f);
        return a << 24 | r << 16 | g << 8 | b;
    }

    private static int channel(int from, int to, int shift, float f)
    {
        int c0 = (from >>> shift) & 0xFF;
        int c1 = (to >>> shift) & 0xFF;
        // Adding 0.5 before truncating rounds to nearest: mixing 0 and 255 at 0.5 gives 127.5 +
        // 0.5, which becomes 128.
        return (int) (c0 + (c1 - c0) * f + 0.5f);
    }

    /**
     * The default RGB model stores non-premultiplied ARGB in one int per pixel, which is why the
     * data buffer can be cast to DataBufferInt.
     */
    private static final ColorModel COLOR_MODEL = ColorModel.getRGBdefault();

    protected final double transformM00;
    protected final double transformM01;
    protected final double transformM10;
    protected final double transformM11;
    protected final double transformTx;
    protected final double transformTy;

    protected final int cycleMethod;
    /**
     * Read on every getRaster call, so a change takes effect from the next tile.
     */
    protected boolean fillDirect = true;
    /**
     * True when pixels outside the gradient shape are left transparent (cycle method 4); otherwise
     * they are wrapped into the shape bounds.
     */
    protected boolean fillOutside;
    protected Shape clipShape;
    /**
     * Used only while fillDirect is off; getRaster clears it before each fill and dispose clears
     * it at the end.
     */
    protected final Map<PixelKey, Integer> pixelMap = new HashMap<>();

    private final Rectangle deviceBounds;
    private final int colorCount;
    private final int[] argbColors;
    private float[] fractions;
    private int[] fractionColors;
    private WritableRaster cachedRaster;
}
