/*
 * Base for a two-axis chart plane. It turns series values into packed point offsets, splits series
 * into runs of plottable points, and drives layout and rendering through subclass hooks. Layout
 * builds scales for visible axes, then lays out series and labels. Render draws the series, then
 * the overlay, then runs postRender, and each pass returns at once after it has finished.
 * setBounds grows the inset fields and adjustBoundsForPlot trims them when clipping; getOffsetX,
 * getOffsetY and getSurface read them to size the drawable area inside bounds.
 */
package com.drarorel.tika.asp.words;

abstract class AbstractChartPlane implements ChartPlane {

  /**
   * Insets of the drawable area from each edge of bounds. setBounds only grows them, and
   * adjustBoundsForPlot may zero or shrink them when clipContent is set.
   */
  protected float leftOffset;
  protected float rightOffset;
  protected float topOffset;
  protected float bottomOffset;
  protected ChartAxis primaryAxis;
  protected ChartAxis secondaryAxis;
  /**
   * True when the secondary constructor argument is side aligned. It decides which argument
   * becomes primaryAxis, and which axis getSeriesIndices treats as x.
   */
  protected boolean axesSwapped;
  protected ChartBuildContext context;
  protected com.drarorel.tika.asp.words.internal.RectF bounds;
  protected boolean clipContent;
  /**
   * Completion flags that make layout and render do their work only once. Each is set only after
   * every step has returned without throwing, so a pass that failed runs again in full.
   */
  private boolean layoutComplete;
  private boolean renderComplete;

  protected AbstractChartPlane(ChartAxis primary, ChartAxis secondary, ChartBuildContext context,
                               com.drarorel.tika.asp.words.internal.RectF bounds, boolean clip) {
    // Ties the primary axis to the secondary one unless its cross-axis id already equals the
    // secondary's label index.
    if (primary.getCrossAxisId() != secondary.getLabelIndex())
      primary.setCrossAxis(secondary);
    this.context = context;
    this.axesSwapped = secondary.isSideAligned();
    // When the secondary axis is not side aligned the two arguments trade roles, so primaryAxis
    // holds the constructor's secondary argument.
    this.primaryAxis = axesSwapped ? primary : secondary;
    this.secondaryAxis = axesSwapped ? secondary : primary;
    this.bounds = bounds;
    this.clipContent = clip;
  }

  @Override
  public final long computeOffset(double x, double y) throws Exception {
    return computeOffsetRounded(x, y, true);
  }

  @Override
  public abstract long computeOffsetRounded(double x, double y, boolean swap) throws Exception;

  @Override
  public long[] getSeriesValues(ChartSeries series) throws Exception {
    long[] values = new long[series.getPointCount()];
    for (int i = 0; i < series.getPointCount(); i++) {
      ChartValuePoint x = series.getResolvedSource().getPoint(i);
      ChartValuePoint y = series.getCategorySource().getPoint(i);
      // A point missing from either source leaves its slot at the default 0, and a NaN point that
      // follows it copies that 0.
      if (y == null || x == null)
        continue;
      // A point with a NaN coordinate repeats the previous point's offset.
      values[i] = (!Double.isNaN(x.getValue()) && !Double.isNaN(y.getValue())) || i <= 0
          ? computeOffsetRounded(x.getValue(), y.getValue(), true) : values[(i - 1)];
    }
    return values;
  }

  @Override
  public final int[] getSeriesIndices(ChartSeries series) {
    final ChartAxis x = axesSwapped ? primaryAxis : secondaryAxis;
    final ChartAxis y = axesSwapped ? secondaryAxis : primaryAxis;
    final int count = series.getPointCount();
    int startIndex = -1;
    int pointCount = 0;
    com.drarorel.tika.asp.words.internal.IntList2 result = new com.drarorel.tika.asp.words.internal.IntList2();
    for (int i = 0; i < count; i++) {
      // Once a run has started, a NaN coordinate does not end it, which matches getSeriesValues
      // repeating the previous offset for such a point.
      if (isInvalidPoint(series.getResolvedSource().getPoint(i), series.getCategorySource().getPoint(i),
          startIndex, x, y)) {
        if (startIndex >= 0 && pointCount > 0) {
          result.add(startIndex);
          result.add(pointCount);
          startIndex = -1;
          pointCount = 0;
        }
      } else {
        if (startIndex < 0)
          startIndex = i;
        pointCount++;
      }
    }
    if (startIndex >= 0 && pointCount > 0) {
      result.add(startIndex);
      result.add(pointCount);
    }
    return result.toArray();
  }

  /**
   * A point cannot be plotted when either coordinate is missing, when it would start a run with a
   * NaN coordinate, or when its value is zero or negative on a logarithmic axis.
   */
  private static boolean isInvalidPoint(ChartValuePoint x, ChartValuePoint y, int startIndex, ChartAxis axis1,
                                        ChartAxis axis2) {
    if (x == null || y == null)
      return true;
    if (startIndex < 0 && (Double.isNaN(x.getValue()) || Double.isNaN(y.getValue())))
      return true;
    return (axis1.isLogScale()) && (x.getValue() <= 0.0D) || (axis2.isLogScale())
        && (y.getValue() <= 0.0D);
  }

  @Override
  public final void layout() throws Exception {
    if (layoutComplete)
      return;
    // Visible axes get their scales before series and labels are laid out. The canvases that the
    // scale factories return are not kept.
    if (!primaryAxis.getHidden())
      createPrimaryScale();
    if (!secondaryAxis.getHidden())
      createSecondaryScale();
    layoutSeries();
    layoutLabels();
    layoutComplete = true;
  }

  @Override
  public void applyLayout() throws Exception {
  }

  protected void layoutSeries() throws Exception {
  }

  protected void layoutLabels() throws Exception {
  }

  protected abstract com.drarorel.tika.asp.words.internal.DrawCanvas createPrimaryScale() throws Exception;

  protected abstract com.drarorel.tika.asp.words.internal.DrawCanvas createSecondaryScale() throws Exception;

  /**
   * On a log axis x becomes log(min + max(x, 0)) minus log(min) in the axis base, so the axis
   * minimum maps to 0. With min 1, base 10 and x 99 this gives 2, and the result is then
   * multiplied by y.
   */
  protected static float scaleValue(double x, double y, ChartAxis axis) throws Exception {
    if (axis.isLogScale()) {
      double scaleMin = axis.getFormatting().getMin();
      x = (float) (com.drarorel.tika.asp.words.internal.MathUtil.log((scaleMin + Math.max(x, 0.0D)),
          axis.getScaling().getLogBase()) - com.drarorel.tika.asp.words.internal.MathUtil
          .log(scaleMin, axis.getScaling().getLogBase()));
    }
    return (float) (x * y);
  }

  protected final void renderPoint(ChartValuePoint point, boolean vertical) throws Exception {
    ChartAxis axis = vertical ? secondaryAxis : primaryAxis;
    // The point is skipped when its axis puts tick labels at the high position or when the point
    // has no text.
    if (axis.isTickLabelPositionHigh())
      return;
    if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(point.getText()))
      return;
    drawPoint(point, vertical);
  }

  protected abstract void drawPoint(ChartValuePoint point, boolean vertical)
      throws Exception;

  @Override
  public final void render() throws Exception {
    if (renderComplete)
      return;
    drawSeries();
    drawOverlay();
    postRender();
    renderComplete = true;
  }

  protected void postRender() throws Exception {
  }

  protected abstract void drawSeries() throws Exception;

  protected abstract void drawOverlay() throws Exception;

  /**
   * Axes must be computed before the insets are adjusted against the plot area.
   */
  protected final void updateBounds() throws Exception {
    computeAxes();
    adjustBoundsForPlot();
  }

  protected void adjustBoundsForPlot() throws Exception {
    if (!clipContent)
      return;
    // Room on each side: left and top are the bounds' origin, while right and bottom are the gaps
    // between the bounds' far edges and the size packed in the context.
    float surfaceWidth = bounds.getLeft();
    float surfaceHeight = bounds.getTop();
    float graphWidth = Float.intBitsToFloat((int) context.getSizeBits()) - bounds.getRight();
    float graphHeight = com.drarorel.tika.asp.words.internal.PackedPoint.getY(context.getSizeBits())
        - bounds.getBottom();
    // Each inset becomes 0 when exceedsLimit holds, and otherwise loses the room on its side. With
    // leftOffset 3, a left edge at 1 and a threshold of 5, leftOffset becomes 2.
    leftOffset = exceedsLimit(leftOffset, surfaceWidth, false) ? 0.0F : leftOffset - surfaceWidth;
    topOffset = exceedsLimit(topOffset, surfaceHeight, true) ? 0.0F : topOffset - surfaceHeight;
    rightOffset = exceedsLimit(rightOffset, graphWidth, false) ? 0.0F : rightOffset - graphWidth;
    bottomOffset =
        exceedsLimit(bottomOffset, graphHeight, true) ? 0.0F : bottomOffset - graphHeight;
  }

  /**
   * True when the inset is not below its limit, or when it is smaller than the room on its side.
   * The limit is half the primary axis line spacing for top and bottom, and 1.25 times the default
   * line width for left and right.
   */
  private boolean exceedsLimit(float current, float surfaceSize, boolean vertical)
      throws Exception {
    float adjusted = current;
    float limit = vertical ? getHalfAxisSize() : getThreshold();
    return (!com.drarorel.tika.asp.words.internal.DoubleUtil.isLessThan(adjusted, limit))
        || (adjusted < surfaceSize);
  }

  protected abstract void computeAxes() throws Exception;

  protected void onAxesComputed() throws Exception {
  }

  @Override
  public void setBounds(float x, float y, float zoom1, float zoom2) throws Exception {
    leftOffset = Math.max(leftOffset, x);
    rightOffset = Math.max(rightOffset, y);
    topOffset = Math.max(topOffset, zoom1);
    bottomOffset = Math.max(bottomOffset, zoom2);
    if (!clipContent)
      return;
    if (com.drarorel.tika.asp.words.internal.DoubleUtil.isPositive(rightOffset) && bounds.getLeft() < leftOffset)
      rightOffset -= leftOffset;
    if (com.drarorel.tika.asp.words.internal.DoubleUtil.isPositive(bottomOffset) && bounds.getTop() < topOffset)
      bottomOffset -= topOffset;
  }

  @Override
  public com.drarorel.tika.asp.words.internal.RectF getSurface() {
    return new com.drarorel.tika.asp.words.internal.RectF(leftOffset, topOffset, getOffsetX(),
        getOffsetY());
  }

  @Override
  public com.drarorel.tika.asp.words.internal.Transform getSlot(int axis, int index) {
    return new com.drarorel.tika.asp.words.internal.Transform();
  }

  @Override
  public com.drarorel.tika.asp.words.internal.Transform getSlotAt(int index) {
    return new com.drarorel.tika.asp.words.internal.Transform();
  }

  @Override
  public final boolean containsNode(com.drarorel.tika.asp.words.internal.RectF node) {
    return false;
  }

  /**
   * Draws a straight line between two packed points with the given stroke, then hands it to the
   * canvas through the border's effect list (applyEffects appends it when there is none).
   */
  protected final void renderShape(long start, long end, com.drarorel.tika.asp.words.internal.StrokeStyle stroke,
                                   com.drarorel.tika.asp.words.internal.DrawCanvas brush, ChartShapeProperties border) throws Exception {
    com.drarorel.tika.asp.words.internal.ShapeNode shape =
        com.drarorel.tika.asp.words.internal.ShapeNode.ofRange(start, end);
    shape.setStroke(stroke);
    AxisFormats.applyEffects(shape, brush, border, context.getMetrics().getPrimaryState());
  }

  protected final void renderRange(long start, long end, ChartShapeProperties border, boolean swap)
      throws Exception {
    renderPointsInternal(new long[]{start, end}, border, swap);
  }

  protected final void renderPoints(long[] points, ChartShapeProperties border, boolean swap)
      throws Exception {
    renderPointsInternal(points, border, swap);
  }

  private void renderPointsInternal(long[] points, ChartShapeProperties border, boolean adjust)
      throws Exception {
    // A true flag picks the primary render state and false the secondary. The finished line is
    // appended to context slot 0 rather than passed through AxisFormats.applyEffects.
    RenderState metrics =
        adjust ? context.getMetrics().getPrimaryState() : context.getMetrics().getSecondaryState();
    com.drarorel.tika.asp.words.internal.RectF oldBounds = metrics.getShapeRenderer().getBounds();
    // Render clipped to this plane's bounds, then restore the previous bounds.
    metrics.getShapeRenderer().setBounds(bounds);
    com.drarorel.tika.asp.words.internal.ShapeNode shape = com.drarorel.tika.asp.words.internal.ShapeNode
        .ofLongs(points, false, false);
    shape.setStroke(AxisFormats.borderStroke(border, metrics, 0));
    metrics.getShapeRenderer().setBounds(oldBounds);
    context.getSlot(0).append(shape);
  }

  @Override
  public final float getOffsetX() {
    // Width left after both horizontal insets, clamped at 0: a width of 100 with insets 10 and 95
    // gives 0.
    return Math.max(bounds.getWidth() - (leftOffset + rightOffset), 0.0F);
  }

  @Override
  public final float getOffsetY() {
    return Math.max(bounds.getHeight() - (topOffset + bottomOffset), 0.0F);
  }

  @Override
  public final com.drarorel.tika.asp.words.internal.RectF getRoot() {
    return bounds;
  }

  @Override
  public final float getWidth() {
    return leftOffset;
  }

  @Override
  public final float getHeight() {
    return rightOffset;
  }

  @Override
  public final float getScaleX() {
    return topOffset;
  }

  @Override
  public final float getScaleY() {
    return bottomOffset;
  }

  protected final float getThreshold() {
    // Limit that exceedsLimit uses for the left and right insets.
    return context.getMetrics().defaultLineWidth * 1.25F;
  }

  protected final float getHalfAxisSize() throws Exception {
    return primaryAxis.getLineSpacing() / 2.0F;
  }

  public final boolean isClipToPlot() {
    return clipContent;
  }

  @Override
  public final float getPadding() {
    // Pie radii do not apply to this plane, so this getter and getSpacing always throw.
    throw new UnsupportedOperationException(
        "Getting PieVerticalRadius is not supported for this type of plane.");
  }

  @Override
  public final float getSpacing() {
    throw new UnsupportedOperationException(
        "Getting PieHorizontalRadius is not supported for this type of plane.");
  }

  @Override
  public final long getTimestamp() {
    return bounds.getLocation();
  }

  @Override
  public final Perspective3D getLayoutInfo() {
    return context.getChart().getOwner().getTextFormat();
  }

  @Override
  public final float getRotation() {
    return 0.0F;
  }
}
