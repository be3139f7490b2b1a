/*
 * Describes a gradient that fills a path outward from a start-color region around a center point,
 * and creates the ShapeGradientContext that renders it. computePointColors pairs each distinct
 * path vertex with a color in visit order. createContext passes the start color followed by one
 * color per vertex. setStartColor and setColors clear fractions, so stops from setStyle only reach
 * the context if setStyle is called after them. setScaleFactors is only called with zero scale, so
 * the start-color region stays a single point at center even after setCenter.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.util.HashMap;
import java.util.Map;

final class ShapeGradientPaint extends GradientPaintBase {

  private GeneralPath path;
  private Shape transformedShape;
  /** 起始位置 */
  private Point2D center;
  /** 起始颜色 */
  public Color startColor;
  private Color[] colors;
  private Color[] colorsAlt;
  private float[] fractions;
  private int transparentColor;
  private Map<Point2D, Color> pointColors = new HashMap<>();
  /** 用于缩放的参数 */
  private double scaleX;
  private double scaleY;

  public ShapeGradientPaint(GeneralPath path) {
    this(path, 4);
  }

  private ShapeGradientPaint(GeneralPath path, int cycleMethod) {
    super(new AffineTransform());
    if (path == null) {
      throw new NullPointerException("Path should not be null");
    }
    this.path = path;
    center = centroid(this.path);
    bounds = this.path.getBounds2D();
    this.cycleMethod = 4;
    setScaleFactors(new Point2D.Double(0, 0));
    startColor = Color.WHITE;
    colors = new Color[]{Color.WHITE};
    computePointColors();
    // Fully transparent black, given to the context for pixels outside the path.
    transparentColor = argbOf(new Color(0, 0, 0, 0));
  }

  public final Rectangle2D getPathBounds() {
    return bounds;
  }

  public final void setCycleMethod(int cycleMethod) {
    this.cycleMethod = cycleMethod;
  }

  /**
   * 创建颜色上下文
   */
  @Override
  public final PaintContext createContext(
          ColorModel colorModel,
          Rectangle deviceBounds,
          Rectangle2D userBounds,
          AffineTransform transform,
          RenderingHints hints) {

    // Copying first leaves the caller's transform untouched when the paint's matrix is
    // concatenated.
    transform = new AffineTransform(transform);
    transform.concatenate(matrix);
    // 颜色
    Color[] finalColors = new Color[pointColors.size() + 1];
    finalColors[0] = startColor;
    System.arraycopy(colors, 0, finalColors, 1, Math.min(colors.length, finalColors.length - 1));
    Color finalEnd = colors[colors.length - 1];
    for (int i = colors.length; i < finalColors.length; i++) {
      finalColors[i] = finalEnd;
    }
    return new ShapeGradientContext(
            this,
            colorModel,
            deviceBounds,
            userBounds,
            transform,
            hints,
            center.getX(),
            center.getY(),
            path,
            finalColors,
            pointColors.size(),
            fractions,
            colorsAlt
    );
  }

  private void setScaleFactors(Point2D scale) {
    this.scaleX = scale.getX();
    this.scaleY = scale.getY();
    updateTransform();
  }

  private void updateTransform() {
    // Zero scale on both axes collapses the region to a closed zero-length path at center.
    if (scaleX == 0 && scaleY == 0) {
      float xx = (float) center.getX();
      float yy = (float) center.getY();
      GeneralPath degenerate = new GeneralPath();
      degenerate.moveTo(xx, yy);
      degenerate.lineTo(xx, yy);
      degenerate.closePath();
      transformedShape = degenerate;
      return;
    }
    AffineTransform transform = new AffineTransform();
    Rectangle2D boundsOfPath;
    double width = (boundsOfPath = path.getBounds2D()).getWidth();
    double height = boundsOfPath.getHeight();
    double centerX = boundsOfPath.getCenterX();
    double centerY = boundsOfPath.getCenterY();
    double centerDiffX = center.getX() - centerX;
    double centerDiffY = center.getY() - centerY;
    // Example: path bounds x 0 to 100, center x 50 and scaleX 0.5 translate by 25, so x 0..100
    // maps to 25..75.
    transform.translate(centerDiffX + (width - width * scaleX) / 2, centerDiffY + (height - height * scaleY) / 2);
    transform.scale(scaleX, scaleY);
    transformedShape = path.createTransformedShape(transform);
  }

  public final void setStartColor(Color value) {
    startColor = value;
    if (paintType == -1 || paintType == 1) {
      // paintType becomes 1 only if it was -1 or 1 and the color has alpha 255; every other case
      // gives 3.
      paintType = value.getAlpha() == 0xFF ? 1 : 3;
    } else {
      paintType = 3;
    }
    fractions = null;
  }

  public final void setCenter(Point2D center) {
    this.center = center;
    updateTransform();
  }

  public final void setColors(Color[] colors) {
    this.colors = colors;
    boolean opaque = paintType == -1 || paintType == 1;
    // opaque survives only if the previous type was -1 or 1 and every color has alpha 255.
    for (int i = 0; i < colors.length; i++) {
      opaque = opaque && colors[i].getAlpha() == 0xFF;
    }
    paintType = opaque ? 1 : 3;
    computePointColors();
    fractions = null;
  }

  private void computePointColors() {
    pointColors.clear();
    PathPointIterator iterator = new PathPointIterator(path);
    int index = 0;
    while (iterator.hasNext()) {
      Point2D.Double nextPoint = iterator.nextPoint();
      // A repeated vertex keeps its first color, and index stops at the last color so extra
      // vertices reuse it.
      if (!pointColors.containsKey(nextPoint)) {
        pointColors.put(nextPoint, colors[index]);
        if (index < colors.length - 1) {
          index++;
        }
      }
    }
  }

  public final Map<Point2D, Color> getPointColors() {
    return pointColors;
  }

  static int argbOf(Color color) {
    return color.getAlpha() << 24
            | color.getRed() << 16
            | color.getGreen() << 8
            | color.getBlue();
  }

  public final Shape getShape() {
    return transformedShape;
  }

  public final void setStyle(java.awt.MultipleGradientPaint style) {
    // Stops and their colors come from the given MultipleGradientPaint; the context switches to
    // fractionColor when fractions is non-null.
    fractions = style.getFractions();
    colorsAlt = style.getColors();
  }

  public final void transform(AffineTransform transform) {
    matrix.concatenate(transform);
  }

  public final int getTransparentColor() {
    return transparentColor;
  }

  private static Point2D centroid(Shape shape) {
    // Flattening with tolerance 0.1 turns curves into lines; only SEG_LINETO endpoints are
    // averaged, so SEG_MOVETO points are not counted.
    PathIterator pathIterator = shape.getPathIterator(null, 0.1);
    double x = 0, y = 0;
    int numPts = 0;
    double[] coords = new double[6];
    while (!pathIterator.isDone()) {
      int type;
      if ((type = pathIterator.currentSegment(coords)) == PathIterator.SEG_LINETO) {
        x += coords[0];
        y += coords[1];
        numPts++;
      }
      pathIterator.next();
    }
    return new Point2D.Double(x / numPts, y / numPts);
  }
}
