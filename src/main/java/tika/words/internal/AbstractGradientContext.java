/*
 * Precomputes color tables for a multi-stop gradient and serves them through the PaintContext
 * interface. A subclass maps each device pixel to a gradient position and calls colorAt, which
 * folds the position by the cycle method and reads a table. The constructor inverts the
 * user-to-device transform and keeps the inverse's six entries for subclasses, then builds the
 * tables and picks the color model from the stops' alpha. getRaster lends fillSpan the int array
 * of a raster held per context, taken from a single static, weakly held cache that all contexts
 * share; dispose returns it there.
 */
package tika.words.internal;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.lang.ref.WeakReference;

public abstract class AbstractGradientContext implements PaintContext {

   /**
    * Device-space origin of the paint area, which subclasses compare against a span's origin to
    * detect spans starting at the area's edge.
    */
   protected int deviceX;
   protected int deviceY;

   /**
    * Entries of the inverse transform, mapping device coordinates back to user space, stored as
    * floats for the per-pixel arithmetic in subclasses.
    */
   protected float inverseM00;
   protected float inverseM01;
   protected float inverseM10;
   protected float inverseM11;
   protected float inverseM02;
   protected float inverseM12;

   /**
    * AND of every stop color's ARGB value; its top byte stays 0xFF only when all stops are fully
    * opaque.
    */
   private int alphaMask;
   /**
    * True when colorAt reads the single combined lookup; false when it searches the per-segment
    * tables.
    */
   private boolean uniform;
   private int cycleMethod;
   private int colorSpace;
   /**
    * Highest index of lookup, scaling a position in [0, 1] to a table index.
    */
   private int lastIndex;

   /**
    * Entry i is the distance between fractions i and i+1.
    */
   private float[] segmentWidths;
   private float[] fractions;

   private int[] lookup;
   private int[][] segmentLookups;

   private ColorModel colorModel;
   private Raster raster;
   /**
    * 24-bit RGB model without alpha, used when every stop is opaque.
    */
   private final ColorModel directModel = new DirectColorModel(24, 0x00FF0000, 0x0000FF00, 0x000000FF);

   /**
    * Standard sRGB-to-linear transfer on one 0-255 channel: 128 gives about 0.502, then ((0.502 +
    * 0.055) / 1.055)^2.4 ≈ 0.216, rounding to 55.
    */
   private static int srgbToLinear(final int s) {
      float v = s / 255.0f;
      if (v <= 0.04045f) {
         v = v / 12.92f;
      } else {
         v = (float) Math.pow((v + 0.055) / 1.055, 2.4);
      }
      return Math.round(v * 255.0f);
   }

   /**
    * Inverse of srgbToLinear: 55 maps back to about 0.502 and rounds to 128.
    */
   private static int linearToSrgb(int s) {
      float v = s / 255.0f;
      if (v <= 0.0031308) {
         v = v * 12.92f;
      } else {
         v = 1.055f * (float) Math.pow(v, 1.0 / 2.4) - 0.055f;
      }
      return Math.round(v * 255.0f);
   }

   public AbstractGradientContext(final Rectangle deviceBounds,
                                  final Rectangle2D userBounds, final AffineTransform t,
                                  final RenderingHints rh, final float[] fractions,
                                  final Color[] colors, final int cycleMethod, final int colorSpace) {

      if (deviceBounds == null) {
         throw new NullPointerException("Device bounds cannot be null");
      }
      if (userBounds == null) {
         throw new NullPointerException("User bounds cannot be null");
      }
      if (t == null) {
         throw new NullPointerException("Transform cannot be null");
      }
      if (rh == null) {
         throw new NullPointerException("RenderingHints cannot be null");
      }

      deviceX = deviceBounds.x;
      deviceY = deviceBounds.y;

      // createInverse throws for singular transforms such as a zero scale; the identity is used
      // then, so construction still succeeds.
      AffineTransform inverse;
      try {
         inverse = t.createInverse();
      } catch (Exception exception) {
         inverse = new AffineTransform();
      }

      // AffineTransform.getMatrix fills {m00, m10, m01, m11, m02, m12}, hence the interleaved
      // assignment below.
      final double[] matrix = new double[6];
      inverse.getMatrix(matrix);
      inverseM00 = (float) matrix[0];
      inverseM10 = (float) matrix[1];
      inverseM01 = (float) matrix[2];
      inverseM11 = (float) matrix[3];
      inverseM02 = (float) matrix[4];
      inverseM12 = (float) matrix[5];

      this.cycleMethod = cycleMethod;
      this.colorSpace = colorSpace;
      this.fractions = fractions;
      buildLookup(colors);
   }

   /**
    * Needs at least as many colors as fractions, since segment i blends colors i and i+1.
    */
   private void buildLookup(final Color[] colors) {
      final Color[] linearColors;
      // In linear RGB mode each stop is converted to linear channels before interpolation; the
      // finished tables are converted back with applyGamma.
      if (colorSpace == GradientEnums.ColorSpaceType.LINEAR_RGB) {
         linearColors = new Color[colors.length];
         for (int i = 0; i < colors.length; i++) {
            final int argb = colors[i].getRGB();
            final int a = (argb >>> 24);
            final int r = linearTable[(argb >> 16) & 0xff];
            final int g = linearTable[(argb >> 8) & 0xff];
            final int b = linearTable[argb & 0xff];
            linearColors[i] = new Color(r, g, b, a);
         }
      } else {
         linearColors = colors;
      }

      // Example: fractions {0, 0.25, 1} give widths {0.25, 0.75}.
      segmentWidths = new float[fractions.length - 1];
      for (int i = 0; i < segmentWidths.length; i++) {
         segmentWidths[i] = Math.abs(fractions[i + 1] - fractions[i]);
      }

      alphaMask = 0xFF000000;

      segmentLookups = new int[segmentWidths.length][];

      // Narrowest nonzero segment; it starts at 1, so all-zero widths leave it at 1.
      float minWidth = 1.0f;

      for (int i = 0; i < segmentWidths.length; i++) {
         if (segmentWidths[i] != 0 && segmentWidths[i] < minWidth) {
            minWidth = segmentWidths[i];
         }
      }

      // A single combined table would get too large; fall back to one 256-entry table per segment
      final int lookupSize = (int) (256.0f / minWidth);
      // With minWidth 0.25 the size is 1024 and the combined table is built; a segment as narrow
      // as 0.04 gives 6400 and switches to per-segment tables.
      if (lookupSize > 5000) {
         buildUniformLookup(linearColors);
      } else {
         buildFineLookup(linearColors, minWidth);
      }

      // A top alpha byte of 0xFF means every stop is opaque, so the alpha-free model suffices.
      if ((alphaMask >>> 24) == 0xFF) {
         colorModel = directModel;
      } else {
         colorModel = ColorModel.getRGBdefault();
      }
   }

   @Override
   public Raster getRaster(final int x, final int y, final int w, final int h) {
      // The raster held here is reused only if it is at least w by h; a larger one is returned
      // whole, with only its top-left w by h area filled.
      Raster raster = this.raster;
      if (raster == null || raster.getWidth() < w || raster.getHeight() < h) {
         raster = obtainRaster(colorModel, w, h);
         this.raster = raster;
      }

      final DataBufferInt dataBuffer = (DataBufferInt) raster.getDataBuffer();
      final int[] data = dataBuffer.getBankData()[0];
      final int offset = dataBuffer.getOffset();
      final SinglePixelPackedSampleModel sm = (SinglePixelPackedSampleModel) raster.getSampleModel();
      // bias is the count of elements skipped from the end of one written row to the start of the
      // next, e.g. stride 128 and w 100 give 28.
      final int scanlineStride = sm.getScanlineStride();

      fillSpan(data, offset, scanlineStride - w, x, y, w, h);

      return raster;
   }

   /**
    * Must write w by h packed pixels for the device area at (x, y), starting at data[offset] and
    * adding bias after each row.
    */
   protected abstract void fillSpan(int[] data, int offset, int bias, int x,
                                    int y, int w, int h);

   @Override
   public ColorModel getColorModel() {
      return colorModel;
   }

   @Override
   public void dispose() {
      // Hands the raster to the shared cache and drops it here, so a later getRaster fetches
      // another.
      if (raster != null) {
         releaseRaster(colorModel, raster);
         raster = null;
      }
   }

   /**
    * Each segment gets 255 entries per minWidth of its width, and all are joined with one extra
    * slot for the final stop. Widths {0.25, 0.75} with minWidth 0.25 give 255 + 765 + 1 = 1021
    * entries and lastIndex 1020.
    */
   private void buildFineLookup(final Color[] colors, final float minWidth) {
      uniform = true;

      int totalSize = 1;

      for (int i = 0; i < segmentLookups.length; i++) {
         // A zero-width segment gets an empty table and adds nothing to the combined one.
         final int size = (int) ((segmentWidths[i] / minWidth) * 255);
         totalSize += size;

         segmentLookups[i] = new int[size];

         final int argb0 = colors[i].getRGB();
         final int argb1 = colors[i + 1].getRGB();
         interpolateRamp(argb0, argb1, segmentLookups[i]);
         alphaMask &= argb0;
         alphaMask &= argb1;
      }

      lookup = new int[totalSize];

      int pos = 0;

      for (int i = 0; i < segmentLookups.length; i++) {
         System.arraycopy(segmentLookups[i], 0, lookup, pos,
               segmentLookups[i].length);
         pos += segmentLookups[i].length;
      }

      // A ramp never reaches its end color, so the last stop color fills the extra slot, which
      // position 1 reads.
      lookup[lookup.length - 1] = colors[colors.length - 1].getRGB();

      // Runs after the final slot is filled, so the last stop is converted back to sRGB too.
      if (colorSpace == GradientEnums.ColorSpaceType.LINEAR_RGB) {
         for (int i = 0; i < lookup.length; i++) {
            lookup[i] = applyGamma(lookup[i]);
         }
      }

      lastIndex = lookup.length - 1;
   }

   /**
    * Each segment gets its own 256-entry ramp regardless of width; colorAt finds the segment and
    * scales the position within it.
    */
   private void buildUniformLookup(final Color[] colors) {
      uniform = false;

      for (int j = 0; j < segmentLookups.length; j++) {
         segmentLookups[j] = new int[256];

         final int argb0 = colors[j].getRGB();
         final int argb1 = colors[j + 1].getRGB();
         interpolateRamp(argb0, argb1, segmentLookups[j]);
         alphaMask &= argb0;
         alphaMask &= argb1;
      }

      if (colorSpace == GradientEnums.ColorSpaceType.LINEAR_RGB) {
         for (int j = 0; j < segmentLookups.length; j++) {
            for (int i = 0; i < segmentLookups[j].length; i++) {
               segmentLookups[j][i] = applyGamma(segmentLookups[j][i]);
            }
         }
      }
   }

   /**
    * Entry i is start + i/length of the per-channel difference, rounded by adding 0.5 before
    * truncation. With 256 entries and red going from 0 to 255, the last entry is 254, never the
    * end color.
    */
   private static void interpolateRamp(final int argb0, final int argb1,
                                       final int[] ramp) {
      final float step = 1.0f / ramp.length;

      final int a0 = argb0 >>> 24;
      final int r0 = (argb0 >> 16) & 0xff;
      final int g0 = (argb0 >> 8) & 0xff;
      final int b0 = (argb0) & 0xff;

      final int a = (argb1 >>> 24) - a0;
      final int r = ((argb1 >> 16) & 0xff) - r0;
      final int g = ((argb1 >> 8) & 0xff) - g0;
      final int b = ((argb1) & 0xff) - b0;

      for (int i = 0; i < ramp.length; i++) {
         ramp[i] = ((int) (a0 + i * a * step + 0.5) << 24)
               | ((int) (r0 + i * r * step + 0.5) << 16)
               | ((int) (g0 + i * g * step + 0.5) << 8)
               | ((int) (b0 + i * b * step + 0.5));
      }
   }

   /**
    * Filled once in the static block below; they are declared before it, so they exist when it
    * runs.
    */
   private static final int[] linearTable = new int[256];
   private static final int[] gammaTable = new int[256];

   static {
      for (int i = 0; i < 256; i++) {
         linearTable[i] = srgbToLinear(i);
         gammaTable[i] = linearToSrgb(i);
      }
   }

   /**
    * Converts the RGB channels of a linear-space pixel back to sRGB, keeping alpha.
    */
   private static int applyGamma(final int argb) {
      final int a = (argb >>> 24) << 24;
      final int r = gammaTable[(argb >> 16) & 0xFF] << 16;
      final int g = gammaTable[(argb >> 8) & 0xFF] << 8;
      final int b = gammaTable[argb & 0xFF];
      return a | r | g | b;
   }

   protected final int colorAt(float position) {
      // Clamps to [0, 1].
      if (cycleMethod == GradientEnums.CycleMethod.NO_CYCLE) {
         if (position > 1.0f) {
            position = 1.0f;
         } else if (position < 0.0f) {
            position = 0.0f;
         }
      } else if (cycleMethod == GradientEnums.CycleMethod.REPEAT) {
         position -= (int) position;
         if (position < 0) {
            position++;
         }
      } else {
         if (position < 0.0f) {
            position = -position;
         }
         final int part = (int) position;
         position = position - part;
         if ((part & 1) == 1) {
            position = 1.0f - position;
         }
      }

      if (uniform) {
         // Example: 0.5 with lastIndex 1020 reads entry 510.
         final int index = (int) (position * lastIndex);
         return lookup[index];
      } else {
         // The first segment whose end fraction exceeds the position holds it; the offset within
         // that segment scales to 0-255.
         for (int i = 0; i < segmentLookups.length; i++) {
            if (position < fractions[i + 1]) {
               final float p = position - fractions[i];
               final int index = (int) ((p / segmentWidths[i]) * 255);
               return segmentLookups[i][index];
            }
         }

         // Reached when no end fraction exceeds the position, as at exactly 1.
         return segmentLookups[segmentLookups.length - 1][255];
      }
   }

   // Reuses the cached raster if it matches the color model and is large enough
   private static synchronized Raster obtainRaster(final ColorModel cm,
                                                   final int w, final int h) {
      // Both cache methods lock the class because the slot is shared by every context. The color
      // model is compared by identity. A hit empties the slot, so no two contexts hold one raster
      // at once; a miss creates a raster of exactly w by h.
      if (cm == cachedColorModel && cachedRaster != null) {
         Raster raster = cachedRaster.get();
         if (raster != null && raster.getWidth() >= w
               && raster.getHeight() >= h) {
            cachedRaster = null;
            return raster;
         }
      }

      return cm.createCompatibleWritableRaster(w, h);
   }

   // Keeps the released raster unless the cached one is already at least as large
   private static synchronized void releaseRaster(final ColorModel cm,
                                                  final Raster raster) {
      // A cached 100 by 50 (5000 pixels) is replaced by a released 80 by 80 (6400), but a cached
      // 200 by 40 (8000) is kept; an empty or collected slot takes any raster.
      if (cachedRaster != null) {
         Raster oldRaster = cachedRaster.get();
         if (oldRaster != null) {
            final int oldWidth = oldRaster.getWidth();
            final int oldHeight = oldRaster.getHeight();
            final int newWidth = raster.getWidth();
            final int newHeight = raster.getHeight();
            if (oldWidth >= newWidth && oldHeight >= newHeight) {
               return;
            }
            if (oldWidth * oldHeight >= newWidth * newHeight) {
               return;
            }
         }
      }

      // The weak reference lets the collector reclaim the raster once no context holds it.
      cachedColorModel = cm;
      cachedRaster = new WeakReference<Raster>(raster);
   }

   /**
    * Single shared cache slot, paired with the color model its raster was made for.
    */
   private static WeakReference<Raster> cachedRaster;
   private static ColorModel cachedColorModel;
}
