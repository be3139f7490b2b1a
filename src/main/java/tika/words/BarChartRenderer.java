/*
 * Lays out and draws the bars of one chart group, either side by side within each category slot or
 * stacked, and queues a data label layout for each bar. renderContent sends groupings 1 and 2 down
 * the stacked path and every other grouping down the clustered path. Both paths first set
 * slotWidth, then turn each data point into start and end points packed into longs. They pass
 * these to drawRect for flat rectangles, or, when the group is line-like, to drawBarAt, which
 * builds shapes from two BoundingBox faces. computeRect and computePoint share computeBarOffset,
 * so a bar and its label anchor sit at the same spot in the slot, while per-series shapes and
 * category centers are cached in fields across points.
 */
package tika.words;

import tika.words.internal.DrawingGroup;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.MathUtil;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;

final class BarChartRenderer extends SeriesRenderer {

   /**
    * The same object as the group passed to the constructor, cast so its axis and series options
    * can be read.
    */
   private ChartAxisSeries options;
   /**
    * ChartSeriesShapes cached by series index, created on first use by getRenderer.
    */
   private FloatArrayMap<ChartSeriesShapes> renderers = new FloatArrayMap<>();
   /**
    * Centers per category, built lazily on the first line or area bar and then reused.
    */
   private long[] categoryCenters;
   /**
    * Overwritten before every line or area bar in drawBarAt and read by scaleBounds.
    */
   private long seriesCenter = 0L;
   /**
    * Set by drawBars or drawStackedBars before any bar is drawn, then read by computeRect and
    * computePoint.
    */
   private float slotWidth;

   public BarChartRenderer(ChartGroup group) {
      super(group);
      options = (ChartAxisSeries)group;
   }

   @Override
   protected final void renderContent(ChartRenderer r, RenderContext context) throws Exception {
      // All bar output happens between this push and the pop below; the cache and trendlines
      // render after the pop.
      context.push(context.pointAt(6));

      switch(options.getGrouping()) {
         case 1:
         case 2:
            drawStackedBars(r, context);
            break;
         default:
            drawBars(r, context);
      }
      context.pop();

      getCache().render(r, context);
      TrendlineBuilder.addTrendlines(options, r, context);
   }

   // Offset of a bar inside its category slot; barSpacing is a percentage of the bar width.
   static float computeBarOffset(float barWidth, int barCount, int barIndex, int barSpacing, boolean isReversed) {
      // Unreversed, bar i starts at i widths; reversed, index 0 takes the last position. The
      // spacing term is zero for the middle bar and grows with distance from it, so a positive
      // percentage pulls bars toward the middle. With width 10, three bars and spacing 50, index 0
      // gives 0 + 5 = 5, index 1 stays at 10 and index 2 gives 20 - 5 = 15; reversed, index 0
      // gives 20 - 5 = 15.
      float barPosition = isReversed ? barWidth * barCount - barWidth * (barIndex + 1) : barWidth * barIndex;
      float spacingOffset = (isReversed ? 1 : -1) * barWidth * (barIndex - (barCount - 1) / 2.0F) * (barSpacing / 100.0F);
      return barPosition + spacingOffset;
   }

   private void drawBars(ChartRenderer r, RenderContext context) throws Exception {
      // Line-like grouping 3 measures the slot as if for one bar; otherwise the slot is split
      // among the visible series.
      int drawingBarCount = options.isLineLike() && options.getGrouping() == 3 ? 1 : options.getVisibleSeries().size();
      slotWidth = r.measure(drawingBarCount, options.getGapWidth(), options.getOverlap());
      // The baseline every bar in this path starts from; a point lacking a usable value or
      // category ends here too, giving a zero-length bar.
      long startPoint = r.getCount();
      Rect plotArea = r.getPalette();

      for(int seriesIndex = 0; seriesIndex < options.getVisibleSeries().size(); ++seriesIndex) {
         ChartSeries series = (ChartSeries)options.getVisibleSeries().get(seriesIndex);

         for(int pointIndex = 0; pointIndex < series.getPointCount(); ++pointIndex) {
            DataPoint value = series.getCachedValues().get(pointIndex);
            DataPoint category = series.getCategories().get(pointIndex);
            // With zero clamping on the category axis, flat bars drop categories at or below zero,
            // so endPoint falls back to the baseline.
            if (!options.isLineLike() && options.getCategoryAxis().isClampZero() && category != null && category.getValue() <= 0.0D) {
               category = null;
            }

            long endPoint = value != null && category != null ? r.computeX(value.getValue(), category.getValue()) : startPoint;
            dispatchBar(r, context, seriesIndex, pointIndex, startPoint, endPoint, series, plotArea);
         }
      }

   }

   /**
    * Routes line-like groups to drawBarAt and others to drawRect, both with the visible series
    * count as bar count and the series index as slot position.
    */
   private void dispatchBar(ChartRenderer r, RenderContext context, int seriesIndex, int pointIndex, long startPoint, long endPoint, ChartSeries series, Rect plotArea) throws Exception {
      if (options.isLineLike()) {
         drawBarAt(options.getVisibleSeries().size(), seriesIndex, pointIndex, startPoint, endPoint, series, r, context);
         return;
      }
      drawRect(options.getVisibleSeries().size(), seriesIndex, pointIndex, startPoint, endPoint, series, context);
   }

   private void drawStackedBars(ChartRenderer r, RenderContext context) throws Exception {
      // All series, not only visible ones, share the slot here; line-like stacks measure for one
      // full-width bar.
      int drawingBarCount = options.isLineLike() ? 1 : options.getSeries().size();
      slotWidth = r.measure(drawingBarCount, options.getGapWidth(), options.getOverlap());
      // Two separate arrays, both preset to the same baseline, so negative and positive categories
      // keep independent running ends per point.
      long[] positivePoints = initialBarValues(options, r);
      long[] negativePoints = initialBarValues(options, r);
      long[] prevPoints;
      Rect plotArea = r.getPalette();

      for(int seriesIndex = 0; seriesIndex < options.getSeries().size(); ++seriesIndex) {
         ChartSeries series = (ChartSeries)options.getSeries().get(seriesIndex);

         for(int pointIndex = 0; pointIndex < series.getPointCount(); ++pointIndex) {
            DataPoint value = series.getValues().get(pointIndex);
            DataPoint category = series.getCategories().get(pointIndex);
            if (!isHidden(value, category)) {
               // Line-like stacks clamp the category to the category axis maximum before mapping.
               double categoryVal = options.isLineLike() ? Math.min(options.getCategoryAxis().getScaling().getMaximum(), category.getValue()) : category.getValue();
               long endPoint = r.computeX(value.getValue(), categoryVal);
               // The sign of the category picks the stack: -2 uses negativePoints, while 0 counts
               // as positive.
               prevPoints = category.getValue() < 0.0D ? negativePoints : positivePoints;
               dispatchStackedBar(r, context, drawingBarCount, pointIndex, prevPoints, endPoint, series, seriesIndex, plotArea);
               // Stored only after drawing, so this bar starts at the previous series' end and the
               // next series starts at this one's; hidden points leave the running end unchanged.
               prevPoints[pointIndex] = endPoint;
            }
         }
      }

   }

   private boolean isHidden(DataPoint value, DataPoint category) throws Exception {
      // The missing checks short-circuit first, so getValue is only reached for present points; a
      // value below the primary axis minimum also hides the point.
      return DataPoint.isMissing(value) || DataPoint.isMissing(category) || options.getPrimaryAxis().getScaling().getMinimum() > value.getValue();
   }

   private void dispatchStackedBar(ChartRenderer r, RenderContext context, int barCount, int pointIndex, long[] prevPoints, long endPoint, ChartSeries series, int seriesIndex, Rect plotArea) throws Exception {
      if (options.isLineLike()) {
         // Line-like stacks always use slot position 0, so every series lands in one bar; flat
         // stacks keep their series index.
         drawBarAt(barCount, 0, pointIndex, prevPoints[pointIndex], endPoint, series, r, context);
         return;
      }
      drawRect(barCount, seriesIndex, pointIndex, prevPoints[pointIndex], endPoint, series, context);
   }

   private static long[] initialBarValues(ChartAxisSeries options, ChartRenderer r) throws Exception {
      long[] points = new long[options.getMaxPointCount()];
      double maxVal = options.getCategoryAxis().getScaling().getMaximum();
      double minVal = options.getCategoryAxis().getScaling().getMinimum();
      // Picks the category baseline: min -5, max 10 gives 0; min -10, max -2 gives -2; min 3, max
      // 10 gives 3.
      double zeroPt = minVal < 0.0D ? (maxVal > 0.0D ? 0.0D : maxVal) : minVal;
      // Every slot in both stacks starts at this one packed point, taken at the primary axis
      // minimum.
      long initialBarPosition = r.computeX(options.getPrimaryAxis().getScaling().getMinimum(), zeroPt);

      for(int pointIndex = 0; pointIndex < points.length; ++pointIndex) {
         points[pointIndex] = initialBarPosition;
      }

      return points;
   }

   private void drawRect(int barCount, int barIndex, int pointIndex, long startPoint, long endPoint, ChartSeries series, RenderContext context) throws Exception {
      Rect rect = computeRect(barCount, barIndex, startPoint, endPoint);
      ShapeElement shape;
      if (isHorizontal()) {
         // Horizontal bars compare x, read from the low 32 bits as float bits, and vertical bars
         // compare y. A bar whose ends almost coincide gets no shape, but its label layout is
         // still queued below.
         if (!MathUtil.almostEqual(Float.intBitsToFloat((int)startPoint), Float.intBitsToFloat((int)endPoint))) {
            shape = ShapeElement.fromRect(rect);
            ChartRenderUtil.renderPointWithPicture(shape, context.current(), series.getPointByIndex(pointIndex), context.getCursor().getState(), series.getIndex());
         }
      } else if (!MathUtil.almostEqual(PackedPoint.unpackY(startPoint), PackedPoint.unpackY(endPoint))) {
         shape = ShapeElement.fromRect(rect);
         ChartRenderUtil.renderPointWithPicture(shape, context.current(), series.getPointByIndex(pointIndex), context.getCursor().getState(), series.getIndex());
      }

      // The label anchor is centered across the bar's slot and sits at the bar's end along the
      // value direction.
      long point = computePoint(barCount, barIndex, endPoint);
      DataLabelLayout layout = DataLabelLayout.create(getCalculator(), pointIndex, series, rect, startPoint, endPoint, point);
      addItem(layout);
   }

   private void drawBarAt(int barCount, int barIndex, int pointIndex, long startPoint, long endPoint, ChartSeries series, ChartRenderer r, RenderContext context) throws Exception {
      // Only default grouping keeps the caller's count and slot. Other groupings draw a single
      // full-width slot and pass the original index as sIndex, which only matters when the series'
      // shapes are first created.
      barCount = isDefaultLayout() ? barCount : 1;
      int sIndex = isDefaultLayout() ? 0 : barIndex;
      barIndex = isDefaultLayout() ? barIndex : 0;
      ChartSeriesShapes seriesRenderer = getRenderer(r, series, context, sIndex);
      Rect rect = computeRect(barCount, barIndex, startPoint, endPoint);
      Rect axisRect = seriesRenderer.mapAxisRect(rect);
      Rect valueRect = seriesRenderer.mapValueRect(axisRect);
      // A negative signed width or height from computeRect means the end lies past the start in
      // the positive coordinate direction; this drives both group placement and face scaling.
      boolean isReversed = isHorizontal() ? rect.getWidth() < 0.0F : rect.getHeight() < 0.0F;
      if (isLineOrArea() && !isReversed) {
         context.append(new DrawingGroup());
      } else if (!isSpecialLayout() && (!isReversed || isDefaultLayout())) {
         // For example, pointIndex 2 with barIndex 1 inserts at 2 + 3 * 1 = 5; with barIndex 0 the
         // index is just pointIndex.
         context.insertAt(pointIndex + (pointIndex + 1) * barIndex, new DrawingGroup());
      } else {
         context.insertAt(0, new DrawingGroup());
      }

      if (isLineOrArea()) {
         // Category centers are built only once, while the series center is recomputed for every
         // bar from the current seriesRenderer.
         computeCategoryCenters(r, seriesRenderer);
         computeSeriesCenter(r, seriesRenderer);
      }

      // Modes 1, 2, 4 and 5 rescale the faces through scaleBounds. Modes 1, 2 and 3 draw them as a
      // range shape through drawBoundsRect, and the rest as three quads through drawBoundsShapes.
      switch(getDisplayMode()) {
         case 1:
         case 2:
            drawRectShapeReversedWithDirection(axisRect, valueRect, seriesRenderer, pointIndex, isReversed);
            break;
         case 3:
            drawRectShapeReversed(axisRect, valueRect, seriesRenderer, pointIndex);
            break;
         case 4:
         case 5:
            drawRectShapeWithDirection(axisRect, valueRect, seriesRenderer, pointIndex, isReversed);
            break;
         default:
            drawRectShape(axisRect, valueRect, seriesRenderer, pointIndex);
      }

      // Pairs with the DrawingGroup added before the switch and comes after all face drawing.
      context.pop();
      // The label point is computed in unmapped coordinates, as in drawRect, and then it and both
      // bar ends pass through mapAxisValue so the label follows the mapped shape.
      long point = computePoint(barCount, barIndex, endPoint);
      point = seriesRenderer.mapAxisValue(point);
      DataLabelLayout layout = DataLabelLayout.create(getCalculator(), pointIndex, series, axisRect, seriesRenderer.mapAxisValue(startPoint), seriesRenderer.mapAxisValue(endPoint), point);
      addItem(layout);
   }

   private void drawRectShape(Rect axisRect, Rect valueRect, ChartSeriesShapes seriesRenderer, int pointIndex) throws Exception {
      BoundingBox bounds = this.boundsOf(valueRect, axisRect);
      BoundingBox bounds2 = this.boundsAlt(valueRect, axisRect);
      this.drawBoundsShapes(bounds, bounds2, seriesRenderer, pointIndex);
   }

   private void drawRectShapeWithDirection(Rect axisRect, Rect valueRect, ChartSeriesShapes seriesRenderer, int pointIndex, boolean isReversed) throws Exception {
      BoundingBox bounds = this.boundsOf(valueRect, axisRect);
      BoundingBox bounds2 = this.boundsAlt(valueRect, axisRect);
      this.scaleBounds(pointIndex, isReversed, bounds, bounds2);
      this.drawBoundsShapes(bounds, bounds2, seriesRenderer, pointIndex);
   }

   private void drawRectShapeReversed(Rect axisRect, Rect valueRect, ChartSeriesShapes seriesRenderer, int pointIndex) throws Exception {
      BoundingBox bounds = this.boundsOf(valueRect, axisRect);
      BoundingBox bounds2 = this.boundsAlt(valueRect, axisRect);
      this.drawBoundsRect(bounds, bounds2, seriesRenderer, pointIndex);
   }

   private void drawRectShapeReversedWithDirection(Rect axisRect, Rect valueRect, ChartSeriesShapes seriesRenderer, int pointIndex, boolean isReversed) throws Exception {
      BoundingBox bounds = this.boundsOf(valueRect, axisRect);
      BoundingBox bounds2 = this.boundsAlt(valueRect, axisRect);
      this.scaleBounds(pointIndex, isReversed, bounds, bounds2);
      this.drawBoundsRect(bounds, bounds2, seriesRenderer, pointIndex);
   }

   private void scaleBounds(int pointIndex, boolean isReversed, BoundingBox bounds, BoundingBox bounds2) {
      // Line and area groups anchor on this category's center and the series center. Flat bars
      // anchor on the two face centers, swapped when reversed.
      long point1 = this.isLineOrArea() ? this.categoryCenters[pointIndex] : (isReversed ? bounds2.getCenter() : bounds.getCenter());
      long point2 = this.isLineOrArea() ? this.seriesCenter : (isReversed ? bounds.getCenter() : bounds2.getCenter());
      // Each scale is where a face center lies between the two anchors, measured along x for
      // horizontal bars and along y otherwise. Flat bars get scale1 = 1 and scale2 = 0, or the
      // reverse when reversed. Line example: category center y 100, series center y 300 and face
      // center y 150 give (150 - 300) / (100 - 300) = 0.75.
      float scale2 = this.isHorizontal() ? (Float.intBitsToFloat((int)bounds2.getCenter()) - Float.intBitsToFloat((int)point2)) / (Float.intBitsToFloat((int)point1) - Float.intBitsToFloat((int)point2)) : (PackedPoint.unpackY(bounds2.getCenter()) - PackedPoint.unpackY(point2)) / (PackedPoint.unpackY(point1) - PackedPoint.unpackY(point2));
      float scale1 = this.isHorizontal() ? (Float.intBitsToFloat((int)bounds.getCenter()) - Float.intBitsToFloat((int)point2)) / (Float.intBitsToFloat((int)point1) - Float.intBitsToFloat((int)point2)) : (PackedPoint.unpackY(bounds.getCenter()) - PackedPoint.unpackY(point2)) / (PackedPoint.unpackY(point1) - PackedPoint.unpackY(point2));
      bounds2.scale(scale2);
      bounds.scale(scale1);
   }

   private BoundingBox boundsOf(Rect valueRect, Rect axisRect) {
      // Horizontal bars take the face on the left edges of axisRect and valueRect, and vertical
      // bars the face on their top edges; boundsAlt builds the opposite face from the right or
      // bottom edges.
      return this.isHorizontal() ? new BoundingBox(PackedPoint.packFloats(axisRect.getLeft(), axisRect.getTop()), PackedPoint.packFloats(axisRect.getLeft(), axisRect.getBottom()), PackedPoint.packFloats(valueRect.getLeft(), valueRect.getBottom()), PackedPoint.packFloats(valueRect.getLeft(), valueRect.getTop())) : new BoundingBox(PackedPoint.packFloats(valueRect.getRight(), valueRect.getTop()), PackedPoint.packFloats(axisRect.getRight(), axisRect.getTop()), PackedPoint.packFloats(axisRect.getLeft(), axisRect.getTop()), PackedPoint.packFloats(valueRect.getLeft(), valueRect.getTop()));
   }

   private BoundingBox boundsAlt(Rect valueRect, Rect axisRect) {
      return this.isHorizontal() ? new BoundingBox(PackedPoint.packFloats(axisRect.getRight(), axisRect.getTop()), PackedPoint.packFloats(axisRect.getRight(), axisRect.getBottom()), PackedPoint.packFloats(valueRect.getRight(), valueRect.getBottom()), PackedPoint.packFloats(valueRect.getRight(), valueRect.getTop())) : new BoundingBox(PackedPoint.packFloats(valueRect.getRight(), valueRect.getBottom()), PackedPoint.packFloats(axisRect.getRight(), axisRect.getBottom()), PackedPoint.packFloats(axisRect.getLeft(), axisRect.getBottom()), PackedPoint.packFloats(valueRect.getLeft(), valueRect.getBottom()));
   }

   private void drawBoundsShapes(BoundingBox bounds, BoundingBox bounds2, ChartSeriesShapes seriesRenderer, int pointIndex) throws Exception {
      // Each quad joins matching corners of the two faces, and which corner getters feed each quad
      // depends on the bar direction.
      long[] top = this.isHorizontal() ? (new long[]{bounds.getBottom(), bounds.getLeft(), bounds2.getLeft(), bounds2.getBottom()}) : (new long[]{bounds.getTop(), bounds.getLeft(), bounds2.getLeft(), bounds2.getTop()});
      long[] side = this.isHorizontal() ? (new long[]{bounds.getRight(), bounds.getTop(), bounds2.getTop(), bounds2.getRight()}) : (new long[]{bounds.getRight(), bounds.getBottom(), bounds2.getBottom(), bounds2.getRight()});
      long[] left = this.isHorizontal() ? (new long[]{bounds.getTop(), bounds.getLeft(), bounds2.getLeft(), bounds2.getTop()}) : (new long[]{bounds.getRight(), bounds.getTop(), bounds2.getTop(), bounds2.getRight()});
      // The face drawn with the true flag is bounds when, in either face, the left corner lies
      // before the bottom corner (by x, horizontal) or the top corner (by y, vertical); otherwise
      // it is bounds2.
      boolean outerIsBack = this.isHorizontal() ? Float.intBitsToFloat((int)bounds.getLeft()) < Float.intBitsToFloat((int)bounds.getBottom()) || Float.intBitsToFloat((int)bounds2.getLeft()) < Float.intBitsToFloat((int)bounds2.getBottom()) : PackedPoint.unpackY(bounds.getLeft()) < PackedPoint.unpackY(bounds.getTop()) || PackedPoint.unpackY(bounds2.getLeft()) < PackedPoint.unpackY(bounds2.getTop());
      seriesRenderer.drawShape(outerIsBack ? bounds.toArray() : bounds2.toArray(), true, pointIndex, 50.0F);
      // This test reads y for horizontal bars and x for vertical ones, the opposite axis from the
      // test above, and picks the top or side quad.
      boolean innerIsBack = this.isHorizontal() ? PackedPoint.unpackY(bounds.getLeft()) > PackedPoint.unpackY(bounds.getBottom()) || PackedPoint.unpackY(bounds2.getLeft()) > PackedPoint.unpackY(bounds2.getBottom()) : Float.intBitsToFloat((int)bounds.getLeft()) < Float.intBitsToFloat((int)bounds.getTop()) || Float.intBitsToFloat((int)bounds2.getLeft()) < Float.intBitsToFloat((int)bounds2.getTop());
      seriesRenderer.drawShape(innerIsBack ? top : side, false, pointIndex, 25.0F);
      // The left quad is always drawn, and drawn last.
      seriesRenderer.drawShape(left, false, pointIndex, 100.0F);
   }

   private void drawBoundsRect(BoundingBox bounds, BoundingBox bounds2, ChartSeriesShapes seriesRenderer, int pointIndex) throws Exception {
      Rect topRect = bounds.toRect();
      Rect bottomRect = bounds2.toRect();
      seriesRenderer.addRangeShape(topRect, bottomRect, pointIndex, this.isHorizontal());
      // Uses the same corner test that drawBoundsShapes uses to choose its face.
      boolean mainIsBack = this.isHorizontal() ? Float.intBitsToFloat((int)bounds.getLeft()) < Float.intBitsToFloat((int)bounds.getBottom()) || Float.intBitsToFloat((int)bounds2.getLeft()) < Float.intBitsToFloat((int)bounds2.getBottom()) : PackedPoint.unpackY(bounds.getLeft()) < PackedPoint.unpackY(bounds.getTop()) || PackedPoint.unpackY(bounds2.getLeft()) < PackedPoint.unpackY(bounds2.getTop());
      seriesRenderer.addSingleShape(mainIsBack ? topRect : bottomRect, pointIndex);
   }

   // Points are packed into a long; the low 32 bits hold the x coordinate as float bits.
   private long computePoint(int sCount, int seriesIndex, long endPoint) {
      float barOffset = computeBarOffset(this.slotWidth, sCount, seriesIndex, this.options.getOverlap(), this.options.getPrimaryAxis().getReverseOrder());
      // Vertical example: end x 100, slot 10, three bars, index 1, overlap 0 gives offset 10, so x
      // = 100 - 15 + 10 + 5 = 100, the bar's center.
      float x = this.isHorizontal() ? Float.intBitsToFloat((int)endPoint) : Float.intBitsToFloat((int)endPoint) - this.slotWidth * sCount / 2.0F + barOffset + this.slotWidth / 2.0F;
      // Horizontal example: end y 100, slot 10, three bars; index 1 gives 100 + 15 - 10 - 10 + 5 =
      // 100, and index 0 gives 110.
      float y = this.isHorizontal() ? PackedPoint.unpackY(endPoint) + this.slotWidth * sCount / 2.0F - this.slotWidth - barOffset + this.slotWidth / 2.0F : PackedPoint.unpackY(endPoint);
      return PackedPoint.packFloats(x, y);
   }

   private Rect computeRect(int sCount, int seriesIndex, long startPoint, long endPoint) {
      float barOffset = computeBarOffset(this.slotWidth, sCount, seriesIndex, this.options.getOverlap(), this.options.getPrimaryAxis().getReverseOrder());
      // Vertical example: end (100, 40), start y 200, slot 10, three bars, index 0, overlap 0
      // gives x 85, y 40, width 10, height 160.
      float x = this.isHorizontal() ? Float.intBitsToFloat((int)startPoint) : Float.intBitsToFloat((int)endPoint) - this.slotWidth * sCount / 2.0F;
      float y = this.isHorizontal() ? PackedPoint.unpackY(endPoint) + this.slotWidth * sCount / 2.0F - this.slotWidth : PackedPoint.unpackY(startPoint);
      x = this.isHorizontal() ? x : x + barOffset;
      y = this.isHorizontal() ? y - barOffset : PackedPoint.unpackY(endPoint);
      // The extent along the value direction is signed and is not normalised, so a bar running the
      // other way has a negative width or height.
      float width = this.isHorizontal() ? Float.intBitsToFloat((int)endPoint) - Float.intBitsToFloat((int)startPoint) : this.slotWidth;
      float height = this.isHorizontal() ? this.slotWidth : PackedPoint.unpackY(startPoint) - PackedPoint.unpackY(endPoint);
      return new Rect(x, y, width, height);
   }

   private void computeCategoryCenters(ChartRenderer r, ChartSeriesShapes seriesRenderer) throws Exception {
      // The first series supplies the points; a point missing there leaves its center at 0L.
      if (this.categoryCenters == null) {
         double[] categoryTotals = ChartRenderUtil.computeSeriesTotals(this.options);
         this.categoryCenters = new long[categoryTotals.length];
         ChartSeries series = (ChartSeries)this.options.getSeries().get(0);

         for(int i = 0; i < categoryTotals.length; ++i) {
            DataPoint dp = series.getValues().get(i);
            if (!DataPoint.isMissing(dp)) {
               // Grouping 1 places every center at total 1.0; other groupings use that category's
               // total from computeSeriesTotals.
               double totalY = this.options.getGrouping() == 1 ? 1.0D : categoryTotals[i];
               long startPoint = seriesRenderer.mapAxisValue(r.computeX(dp.getValue(), totalY));
               long endPoint = seriesRenderer.mapValue(startPoint);
               // The midpoint of the mapped point and its mapValue partner, averaged separately on
               // x (low-bits float) and y.
               this.categoryCenters[i] = PackedPoint.packFloats((Float.intBitsToFloat((int)startPoint) + Float.intBitsToFloat((int)endPoint)) / 2.0F, (PackedPoint.unpackY(startPoint) + PackedPoint.unpackY(endPoint)) / 2.0F);
            }
         }
      }

   }

   private void computeSeriesCenter(ChartRenderer r, ChartSeriesShapes seriesRenderer) throws Exception {
      // Uses the same midpoint rule as the category centers, but starts from the baseline
      // r.getCount().
      long startPoint = seriesRenderer.mapAxisValue(r.getCount());
      long endPoint = seriesRenderer.mapValue(startPoint);
      this.seriesCenter = PackedPoint.packFloats((Float.intBitsToFloat((int)startPoint) + Float.intBitsToFloat((int)endPoint)) / 2.0F, (PackedPoint.unpackY(startPoint) + PackedPoint.unpackY(endPoint)) / 2.0F);
   }

   private ChartSeriesShapes getRenderer(ChartRenderer r, ChartSeries series, RenderContext context, int sIndex) {
      // On a cache hit, sIndex and the label position are ignored and the stored object is
      // returned unchanged.
      ChartSeriesShapes shapes = this.renderers.get(series.getIndex());
      if (shapes == null) {
         shapes = new ChartSeriesShapes(r, series, context, sIndex, this.getLabelPosition());
         this.renderers.set(series.getIndex(), shapes);
      }

      return shapes;
   }

   private boolean isLineOrArea() {
      // These are the same groupings, 1 and 2, that renderContent sends down the stacked path.
      return this.options.getGrouping() == 1 || this.options.getGrouping() == 2;
   }

   private boolean isDefaultLayout() {
      return this.options.getGrouping() == 0;
   }

   private boolean isSpecialLayout() {
      return this.options.getGrouping() == 3;
   }

   private boolean isHorizontal() {
      return this.options.getBarDirection() == 0;
   }

   private int getDisplayMode() {
      // Unboxes the entry at index 16: a non-Integer value throws ClassCastException and null
      // throws NullPointerException.
      return (Integer)this.options.getChartData().get(16);
   }

   private int getLabelPosition() {
      // Read only when getRenderer creates a series' shapes; the same unboxing rules apply to
      // index 10.
      return (Integer)this.options.getChartData().get(10);
   }
}
