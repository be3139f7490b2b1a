/*
 * Colors each device pixel of a gradient that runs along rays from a center point, from an inner
 * start-color outline out to the edge of a path. fillPixels maps each pixel into user space and
 * takes one of three branches. A point outside the path with fillOutside set gets the transparent
 * color, and a point inside the outline gets the start color. Any other point gets a fraction of
 * the way from outline to edge, which fractionColor or a blend of vertex colors turns into a
 * color. Results go into the raster when fillDirect is set, otherwise into pixelMap for points
 * inside clipShape.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class ShapeGradientContext extends GradientContextBase {

  /** 起始颜色 (ARGB) */
  private int startColor;
  /** 透明颜色 */
  private int transparentColor;
  private double centerX;
  private double centerY;
  private double radius;
  /**
   * Squared distance from center to gradientShape as measured by GeometryUtils.distanceSquared;
   * its root, radius, is the length of every ray cast from the center in fillPixels.
   */
  private double radiusSquared;
  private GeneralPath gradientShape;
  private GeneralPath outlineShape;
  private boolean hasFractions;

  /** 渐变形状边界 */
  private Rectangle2D bounds;
  private Map<Color, Integer> colorIndices = new HashMap<>();
  private Map<Point2D, Color> pointColors;

  protected ShapeGradientContext(
          ShapeGradientPaint paint,
          ColorModel colorModel,
          Rectangle deviceBounds,
          Rectangle2D userBounds,
          AffineTransform transform,
          RenderingHints hints,
          double centerX,
          double centerY,
          GeneralPath gradientShape,
          Color[] colors,
          int colorCount,
          float[] fractions,
          Color[] discreteColors) {

    super(paint, deviceBounds, userBounds, transform, hints, colors, colorCount, fractions, discreteColors);
    // Index 0 of colors is the start color, so vertex colors start at 1 and map to i - 1; a color
    // that appears twice keeps the index of its later position.
    for (int i = 1; i < colors.length; i++) {
      colorIndices.put(colors[i], i - 1);
    }
    hasFractions = fractions != null;
    pointColors = paint.getPointColors();

    this.centerX = centerX;
    this.centerY = centerY;
    this.gradientShape = gradientShape;
    // The paint's start-color shape is the inner boundary; when that shape is a single point it
    // contains no pixel, so the outline branch never fires.
    outlineShape = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
    outlineShape.append(paint.getShape(), true);
    transparentColor = paint.getTransparentColor();
    startColor = ShapeGradientPaint.argbOf(paint.startColor);
    Point2D center = new Point2D.Double(centerX, centerY);
    radiusSquared = GeometryUtils.distanceSquared(gradientShape, center);
    radius = Math.sqrt(radiusSquared);
    bounds = gradientShape.getBounds2D();
  }

  @Override
  protected final void fillRaster(int[] raster, int offset, int scanSize, int x, int y, int width, int height) {
    fillPixels(raster, offset, scanSize, x, y, width, height);
  }

  /**
   * Blends two ARGB colors, weighting each by the distance to the other one.
   */
  private static int interpolateColor(int color1, int color2, double d1, double d2) {
    int color1_a = (color1 >>> 24);
    int color1_r = (color1 >> 16) & 0xFF;
    int color1_g = (color1 >> 8) & 0xFF;
    int color1_b = color1 & 0xFF;
    int color2_a = (color2 >>> 24);
    int color2_r = (color2 >> 16) & 0xFF;
    int color2_g = (color2 >> 8) & 0xFF;
    int color2_b = color2 & 0xFF;
    // Each weight uses the other color's distance, so the nearer color dominates: d1 = 1 and d2 =
    // 3 give 0.75 of color1; with both distances 0 every channel becomes 0.
    double total = d1 + d2;
    double weight1 = d2 / total;
    double weight2 = d1 / total;
    int a = (int) (color1_a * weight1 + color2_a * weight2);
    int r = (int) (color1_r * weight1 + color2_r * weight2);
    int g = (int) (color1_g * weight1 + color2_g * weight2);
    int b = (int) (color1_b * weight1 + color2_b * weight2);
    return a << 24 | r << 16 | g << 8 | b;
  }

  private void fillPixels(int[] raster, int offset, int scanSize, int x, int y, int width, int height) {
    // User-space position of the tile's first pixel; one step in x adds (transformM00,
    // transformM10) and one row adds (transformM01, transformM11).
    double xOffset = transformM00 * x + transformM01 * y + transformTx;
    double yOffset = transformM10 * x + transformM11 * y + transformTy;
    Point2D center = new Point2D.Double(centerX, centerY);
    Point2D radialEnd = new Point2D.Double();    // end of the ray from the center through the current point
    Point2D currentPoint = new Point2D.Double(); // cache for possible reuse
    Point2D hitPoint;   // default: reuse currentPoint
    int pixel = offset;
    int deltaM00 = width + scanSize;
    for (int yDelta = 0; yDelta < height; yDelta++) {
      double xGradient = xOffset + transformM01 * yDelta;
      double yGradient = yOffset + transformM11 * yDelta;
      for (int xDelta = 0; xDelta < width; xDelta++) {
        boolean containsPoint = GeometryUtils.containsPoint(gradientShape, xGradient, yGradient);
        boolean contains = gradientShape.contains(xGradient, yGradient);
        // Points outside the path are wrapped back into its bounds only when fillDirect is set;
        // otherwise their coordinates pass through unchanged.
        double xInRange = containsPoint ? xGradient
                : fillDirect ? wrapX(xGradient) : xGradient;
        double yInRange = containsPoint ? yGradient
                : fillDirect ? wrapY(yGradient) : yGradient;
        if (fillOutside && !contains && !containsPoint) {
          if (!fillDirect) {
            // In map mode a pixel is recorded only when its user-space point lies in clipShape,
            // and the key uses device coordinates.
            if (clipShape.contains(xInRange, yInRange)) {
              pixelMap.put(new GradientContextBase.PixelKey(x + xDelta, y + yDelta), transparentColor);
            }
          } else {
            raster[pixel + xDelta] = transparentColor;
          }
        } else if (outlineShape.contains(xInRange, yInRange)) { // inside the start-color shape
          if (!fillDirect) {
            if (clipShape.contains(xInRange, yInRange)) {
              pixelMap.put(new GradientContextBase.PixelKey(x + xDelta, y + yDelta), startColor);
            }
          } else {
            raster[pixel + xDelta] = startColor;
          }
        } else {
          float fraction;
          if (GeometryUtils.nearlyEqual(xInRange, centerX)
                  && GeometryUtils.nearlyEqual(yInRange, centerY)) {
            fraction = 0;
            radialEnd.setLocation(centerX, centerY);
          } else {
            currentPoint.setLocation(xInRange, yInRange);
            double xTemp;
            double yTemp;
            // Axis-aligned rays are built directly; any other ray scales the offset from center by
            // radius over its length, e.g. center (0,0), radius 10 and point (3,4) give m = 2 and
            // radialEnd (6,8).
            if (GeometryUtils.nearlyEqual(xInRange, centerX)) {
              xTemp = centerX;
              yTemp = yInRange > centerY ? centerY + radius : centerY - radius;
            } else if (GeometryUtils.nearlyEqual(yInRange, centerY)) {
              xTemp = xInRange > centerX ? centerX + radius : centerX - radius;
              yTemp = centerY;
            } else {
              double m = radius / (currentPoint.distance(centerX, centerY));
              xTemp = centerX + m * (xInRange - centerX);
              yTemp = centerY + m * (yInRange - centerY);
            }
            radialEnd.setLocation(xTemp, yTemp);
            // The farthest crossing of the ray with the path is the outer end of the gradient;
            // when there is none, the current point itself is used.
            if ((hitPoint = farthestIntersection(center, radialEnd, gradientShape)) == null) {
              hitPoint = containsPoint ? currentPoint : contains ? currentPoint : !fillOutside ? currentPoint : currentPoint;
            }
            Point2D outlinePoint;
            // The inner end is the farthest crossing with the start-color outline, or the center
            // when the ray misses it.
            if ((outlinePoint = farthestIntersection(center, radialEnd, outlineShape)) == null) {
              outlinePoint = center;
            }
            double outlineD = hitPoint.distanceSq(outlinePoint);
            double currentD = currentPoint.distanceSq(outlinePoint);
            // Fraction is the point's distance from the inner end over the span to the outer end:
            // inner (2,0), outer (10,0) and point (6,0) give sqrt(16 / 64) = 0.5.
            fraction = (float) Math.sqrt(currentD / outlineD);
          }
          // fractionColor receives 1 - fraction, so the inner end maps to 1 and the path edge to
          // 0.
          if (hasFractions) {
            if (!fillDirect) {
              if (clipShape.contains(xInRange, yInRange)) {
                pixelMap.put(new GradientContextBase.PixelKey(x + xDelta, y + yDelta), fractionColor(1 - fraction));
              }
            } else {
              raster[pixel + xDelta] = fractionColor(1 - fraction);
            }
          } else {
            // The two vertices of the nearest path segment give colors via pointColors and indices
            // via colorIndices; each is blended with the fraction, then mixed by distance.
            Line2D line = GeometryUtils.nearestSegment(gradientShape, radialEnd);
            Point2D p1 = line.getP1();
            Point2D p2 = line.getP2();
            double eDistance = radialEnd.distance(p1);
            double sDistance = radialEnd.distance(p2);
            int firstColor = blend(colorIndices.get(pointColors.get(p1)), fraction);
            int secondColor = blend(colorIndices.get(pointColors.get(p2)), fraction);
            if (!fillDirect) {
              if (clipShape.contains(xInRange, yInRange)) {
                pixelMap.put(new GradientContextBase.PixelKey(x + xDelta, y + yDelta), interpolateColor(firstColor, secondColor, eDistance, sDistance));
              }
            } else {
              raster[pixel + xDelta] = interpolateColor(firstColor, secondColor, eDistance, sDistance);
            }
          }
        }
        xGradient += transformM00;
        yGradient += transformM10;
      }
      pixel += deltaM00;
    }
  }

  /**
   * Maps an x coordinate back into the horizontal range of the shape bounds.
   */
  private double wrapX(double xGradient) {
    // cycleMethod 1 or 3 reflects x tiles; 2 or 3 reflects y tiles in wrapY.
    boolean mirrorX = cycleMethod == 1 || cycleMethod == 3;
    return wrapCoordinate(xGradient, bounds.getWidth(), bounds.getMinX(), bounds.getMaxX(), mirrorX);
  }

  private double wrapY(double yGradient) {
    boolean mirrorY = cycleMethod == 2 || cycleMethod == 3;
    return wrapCoordinate(yGradient, bounds.getHeight(), bounds.getMinY(), bounds.getMaxY(), mirrorY);
  }

  /**
   * Below min a value is shifted by one width or reflected about min, so a value more than a width
   * below stays outside. Above the range with min 0 and width 10, 27 gives 7 without mirroring;
   * with mirroring times = 2 is even and it stays 7, while 17 (times = 1) maps to 3.
   */
  private static double wrapCoordinate(double value, double width, double min, double max, boolean mirror) {
    if (value < min) {
      return !mirror ? value + width : 2 * min - value;
    } else if (value >= min && value < max) {
      return value;
    }
    double offset = (value - min) % width;
    if (!mirror) {
      return min + offset;
    }
    // when mirroring, every other tile runs in the opposite direction
    int times = (int) Math.floor((value - min) / width);
    // times / 2.0f is non-integral exactly when times is odd, and only those tiles are reflected;
    // an offset of 0 always stays at min.
    return (Math.round(times / 2.0f) != times / 2.0f && offset > 0) ? min + (width - offset) : min + offset;
  }

  /**
   * Returns the crossing of segment first-second with the path farthest from first, or null when
   * there is none; ties keep the earlier crossing since only a strictly larger distance replaces
   * it.
   */
  private static Point2D farthestIntersection(Point2D first, Point2D second, GeneralPath gradientShape) {
    ArrayList<Point2D> intersections = GeometryUtils.intersections(new Line2D.Double(first, second), gradientShape);
    if (intersections.size() == 0) {
      return null;
    }
    Point2D farthest = intersections.get(0);
    double maxDistance = farthest.distanceSq(first);
    for (int i = 1; i < intersections.size(); i++) {
      Point2D current = intersections.get(i);
      double distance;
      if ((distance = current.distanceSq(first)) > maxDistance) {
        maxDistance = distance;
        farthest = current;
      }
    }
    return farthest;
  }
}
