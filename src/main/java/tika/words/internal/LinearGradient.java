/*
 * Turns a RectShape fill into a Java2D Paint whose colors change along a horizontal axis across
 * the shape's rectangle. The constructor sets the end points, reads the color stops and copies the
 * shape's transform. It also picks REPEAT for index 0 or 4 and REFLECT otherwise, and records
 * whether every color is opaque. createContext appends that transform to the device transform. It
 * then uses AWT's GradientPaint for two-stop, non-repeating sRGB gradients, or the inner context,
 * which turns device pixels into gradient positions and reads colors through colorAt.
 */
package tika.words.internal;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.util.ArrayList;
import java.util.List;

public final class LinearGradient implements Paint {

   private Point2D startPoint;

   private Point2D endPoint;

   /**
    * Copy of the shape's rectangle, from which the end points are taken.
    */
   Rect bounds;

   public LinearGradient(RectShape fill) {
      this.computePoints(fill);
      if (startPoint != null && endPoint != null) {
         // Equal points would give a zero-length axis, and the context divides by its squared
         // length.
         if (startPoint.equals(endPoint)) {
            throw new IllegalArgumentException(
                    "Start point cannot equal endpoint");
         } else {
            this.computeStops(fill);
            // An empty stop list is rejected here.
            if (fractions != null && fractions.length != 0) {
               gradientTransform = new AffineTransform(fill.getTransform().toAffineTransform());
               cycleMethod = GradientEnums.CycleMethod.REPEAT;
               colorSpace = GradientEnums.ColorSpaceType.SRGB;
               // Any other index mirrors the gradient in alternate cycles.
               if (fill.getIndex() != 0 && fill.getIndex() != 4) {
                  cycleMethod = GradientEnums.CycleMethod.REFLECT;
               }

               computeTransparency();
            } else {
               throw new IllegalArgumentException(
                       "Interpolation colors or blend attributes cannot be empty");
            }
         }
      } else {
         throw new NullPointerException("Start and end points must be non-null");
      }
   }

   @Override
   public PaintContext createContext(ColorModel cm, java.awt.Rectangle deviceBounds,
                                     Rectangle2D userBounds, AffineTransform transform, RenderingHints hints) {
      // Copied so that concatenate leaves the caller's transform unchanged.
      transform = new AffineTransform(transform);
      transform.concatenate(gradientTransform);
      // The constructor sets only REPEAT or REFLECT, always with sRGB, so this branch means
      // two-stop REFLECT; GradientPaint's cyclic mode likewise alternates back and forth between
      // its two colors.
      if (fractions.length == 2
              && cycleMethod != GradientEnums.CycleMethod.REPEAT && colorSpace == GradientEnums.ColorSpaceType.SRGB) {
         boolean cyclic = cycleMethod != GradientEnums.CycleMethod.NO_CYCLE;
         PaintContext context = new GradientPaint(startPoint, colors[0],
                 endPoint, colors[1], cyclic).createContext(cm, deviceBounds,
                 userBounds, transform, null);
         return context;
      } else {
         PaintContext context = new LinearGradientContext(cm, deviceBounds,
                 userBounds, transform, hints, startPoint, endPoint,
                 fractions, colors, cycleMethod, colorSpace);
         return context;
      }
   }

   @Override
   public int getTransparency() {
      return transparency;
   }

   public final class LinearGradientContext extends AbstractGradientContext {
      private float offset;
      /**
       * Position is linear in device coordinates: position = coefX * x + coefY * y + offset.
       */
      private float coefX;
      private float coefY;

      public LinearGradientContext(ColorModel cm,
                                   java.awt.Rectangle deviceBounds, Rectangle2D userBounds,
                                   AffineTransform t, RenderingHints hints, Point2D start, Point2D end,
                                   float[] fractions, Color[] colors, int cycleMethod,
                                   int colorSpace) {

         super(deviceBounds, userBounds, t, hints, fractions, colors,
                 cycleMethod, colorSpace);
         // A device point maps to user point (m00 x + m01 y + m02, m10 x + m11 y + m12). Its
         // position is its offset from start, dotted with the axis and divided by the axis length
         // squared, which expands into the three coefficients. With the identity, start (0, 5) and
         // end (100, 5), coefX is 0.01, coefY is 0 and offset is 0, so x = 50 gives 0.5.
         float dx = (float) start.getX();
         float dy = (float) start.getY();
         float dxg = (float) end.getX() - dx;
         float dyg = (float) end.getY() - dy;
         float dMagSq = dxg * dxg + dyg * dyg;
         dxg = dxg / dMagSq;
         dyg = dyg / dMagSq;
         coefX = inverseM00 * dxg + inverseM10 * dyg;
         coefY = inverseM01 * dxg + inverseM11 * dyg;
         offset = (inverseM02 - dx) * dxg + (inverseM12 - dy) * dyg;
      }

      /**
       * True when the positions have different integer parts, so a one-pixel step enters another
       * cycle, e.g. 0.9 and 1.1.
       */
      private static boolean crossesBoundary(float lastPos, float pos) {
         if (Math.floor(lastPos) != Math.floor(pos)) {
            return true;
         }
         return false;
      }

      /**
       * The offset parameter indexes data and hides the field, which is read as this.offset; bias
       * is added after each row of w pixels.
       */
      @Override
      protected final void fillSpan(final int[] data, int offset, int bias,
                                    final int x, final int y, final int w, final int h) {

         // Position depends only on the row here, so each row takes a single color.
         if (coefX == 0 && y == deviceY) {
            float pos = coefY * y + this.offset;
            // Without a cycle crossing between the first two rows, rows step by coefY from the top
            // row's position.
            if (!crossesBoundary(pos, pos + coefY)) {
               int rowBound = offset + w;
               for (int j = 0; j < h; j++) {
                  while (offset < rowBound) {
                     data[offset++] = colorAt(pos);
                  }
                  pos = pos + coefY;
                  offset = offset + bias;
                  rowBound = offset + w;
               }
            } else {
               // Otherwise coloring starts from the position one row further down.
               float newPos = pos + coefY;
               int rowBound = offset + w;
               int color = colorAt(newPos);
               while (offset < rowBound) {
                  data[offset++] = color;
               }
               offset = offset + bias;
               rowBound = offset + w;
               for (int j = 1; j < h; j++) {
                  color = colorAt(newPos);
                  while (offset < rowBound) {
                     data[offset++] = color;
                  }
                  newPos = newPos + coefY;
                  offset = offset + bias;
                  rowBound = offset + w;
               }
            }
         } else if (coefY == 0 && x == deviceX) {
            // Position depends only on the column here, so every row repeats the same sweep from
            // pos.
            float pos = coefX * x + this.offset;
            if (!crossesBoundary(pos, pos + coefX)) {
               int rowBound = offset + w;
               for (int j = 0; j < h; j++) {
                  float newPos = pos;
                  while (offset < rowBound) {
                     data[offset++] = colorAt(newPos);
                     newPos += coefX;
                  }
                  offset = offset + bias;
                  rowBound = offset + w;
               }
            } else {
               int rowBound = offset + w;
               for (int i = 0; i < h; i++) {
                  float newPos = pos + coefX;
                  if (offset < rowBound) {
                     data[offset++] = colorAt(newPos);
                  }
                  while (offset < rowBound) {
                     data[offset++] = colorAt(newPos);
                     newPos += coefX;
                  }
                  offset = offset + bias;
                  rowBound = offset + w;
               }
            }
         } else {
            // General case: row i starts at coefX * x + coefY * (y + i) + offset and steps by
            // coefX per pixel.
            int rowBound = offset + w;
            float pos = coefX * x + this.offset;
            for (int i = 0; i < h; i++) {
               float newPos = pos + coefY * (y + i);
               while (offset < rowBound) {
                  data[offset++] = colorAt(newPos);
                  newPos += coefX;
               }
               offset = offset + bias;
               rowBound = offset + w;
            }
         }
      }

   }

   /**
    * OPAQUE only when every color has alpha 255; one translucent stop makes the whole paint
    * TRANSLUCENT.
    */
   private void computeTransparency() {
      boolean opaque = true;
      for (int i = 0; i < colors.length; i++) {
         opaque = opaque && (colors[i].getAlpha() == 0xFF);
      }
      transparency = opaque ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
   }

   private void computePoints(RectShape fill) {
      Rect out = fill.getRect();
      bounds = new Rect(out.getX(), out.getY(),
              out.getWidth(), out.getHeight());
      float l = bounds.getLeft();
      float r = bounds.getRight();
      // Both points share a y of half the rectangle's height (bottom minus top), so the axis runs
      // horizontally from the left edge to the right.
      float h = bounds.getBottom() - bounds.getTop();
      h = h / 2F;

      startPoint = new Point2D.Double(l, h);
      endPoint = new Point2D.Double(r, h);
   }

   /**
    * Stops come from the first source present: explicit stops, then the fill's fractions with
    * blended colors, then a two-stop gradient from the stroke paint to the fill paint.
    */
   private void computeStops(RectShape fill) {
      ColorStop[] stops = fill.getStops();
      if (stops != null && stops.length > 0) {
         fractions = new float[stops.length];
         colors = new Color[stops.length];
         for (int i = 0; i < stops.length; i++) {
            ColorStop s = stops[i];
            fractions[i] = s.getPosition();
            colors[i] = ColorConverter.toColor(s.getValue());
         }
      } else if (fill.getFractions() != null) {
         fractions = fill.getFractions();
         colors = buildStopColors(fill);
      } else {
         fractions = new float[]{0, 1};
         colors = new Color[]{
                 ColorConverter.toColor(fill.getStrokePaint()),
                 ColorConverter.toColor(fill.getFillPaint())
         };
      }
      // The ends are pinned to 0 and 1, so the stops span the whole position range.
      fractions[0] = 0;
      fractions[fractions.length - 1] = 1;
   }

   /**
    * Used when the fill gives no fractions or alphas; the default alphas make the first stop the
    * stroke color and the last the fill color.
    */
   private static final float[] defaultFractions = {0, 1};
   private static final float[] defaultAlphas = {0, 1};

   /**
    * Each stop blends per channel as a * fill + (1 − a) * stroke, so alpha 0.5 with fill red 255
    * and stroke red 0 gives 0.5, about 128, and the result is opaque. Alphas need at least as many
    * entries as fractions. When the fill has explicit stops, the list stays empty.
    */
   private static Color[] buildStopColors(RectShape fill) {
      List<Color> colorList = new ArrayList<Color>();
      Color bottomColor = ColorConverter.toColor(fill.getStrokePaint());
      Color topColor = ColorConverter.toColor(fill.getFillPaint());
      if (fill.getStops() == null || fill.getStops().length == 0) {
         float[] fractions = fill.getFractions();
         if (fractions == null) {
            fractions = defaultFractions;
         }
         float[] alphas = fill.getAlphas();
         if (alphas == null) {
            alphas = defaultAlphas;
         }
         int stopCount = fractions.length;
         float bR = (float) (bottomColor.getRed() / 255.0);
         float bG = (float) (bottomColor.getGreen() / 255.0);
         float bB = (float) (bottomColor.getBlue() / 255.0);
         float tR = (float) (topColor.getRed() / 255.0);
         float tG = (float) (topColor.getGreen() / 255.0);
         float tB = (float) (topColor.getBlue() / 255.0);
         for (int i = 0; i < stopCount; i++) {
            float a = alphas[i];
            float r = a * tR + (1 - a) * bR;
            float g = a * tG + (1 - a) * bG;
            float b = a * tB + (1 - a) * bB;
            Color c = new Color(r, g, b);
            colorList.add(c);
         }
      }
      return colorList.toArray(new Color[colorList.size()]);
   }

   /**
    * Shape transform, appended to the device transform in createContext.
    */
   private final AffineTransform gradientTransform;

   /**
    * Parallel to colors; entry i is the position of colors[i], from 0 to 1.
    */
   private float[] fractions;

   private Color[] colors;
   private int transparency;

   private int cycleMethod;
   private final int colorSpace;
}
