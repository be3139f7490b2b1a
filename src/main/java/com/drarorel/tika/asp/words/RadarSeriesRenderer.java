/*
 * Draws a radar chart group one series at a time. Each series' points are closed into a loop. The
 * loop is then either emitted as one filled path, or split at the layout's indices and drawn piece
 * by piece. Data labels are then created along the same closed path. The group's style, read anew
 * on each check, picks the branch both for drawing and in createLabelInfo.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

/**
 * Renders each series as a closed path; labels and segments are built from that closed path, not
 * the raw points.
 */
final class RadarSeriesRenderer extends SeriesRenderer {
   public RadarSeriesRenderer(ChartGroupBase group) {
      super(group);
      this.chart = (RadarChartGroup)group;
   }

   @Override
   protected final void renderSeries(ChartPlane layout, ChartBuildContext context) throws Exception {
      for(ChartSeries s : this.chart.getSeries()) {
         long[] points = layout.getSeriesValues(s);
         // The path is closed by repeating the first point at the end
         long[] path = new long[points.length + 1];
         // Example: points a, b and c give the path a, b, c, a; the points array itself is not
         // changed.
         System.arraycopy(points, 0, path, 0, points.length);
         // An empty series still gives a one-element path.
         path[path.length - 1] = path[0];
         if (this.isFilledStyle()) {
            // Slot 2 is pushed only around the path emit; the pop must follow it so the next
            // series starts from the same context.
            context.push(context.getSlot(2));
            // The filled branch draws the whole closed path in one call and never asks the layout
            // for indices.
            LineSeriesRenderer.emitPath(path, true, context, s, true, s.getSmooth());
            context.pop();
         } else {
            // The original point count is passed, not the path length, so the index check can
            // recognise the closing point.
            this.renderSeries(layout, context, s, points.length, path);
         }

         // Labels are added for every series, including one that the segment branch drew nothing
         // for.
         this.addAllItems(DataLabelLayout.createAll(this.getContext(), s, path));
      }

   }

   /**
    * Draws nothing unless the layout returns more than one index.
    */
   private void renderSeries(ChartPlane layout, ChartBuildContext context, ChartSeries series, int seriesLength, long[] pts2) throws Exception {
      int[] indices;
      // With zero or one index nothing is drawn for this series, but renderSeries above still adds
      // its labels.
      if ((indices = layout.getSeriesIndices(series)).length > 1) {
         // If the last two entries sum to the point count and the first is 0, the last grows by
         // one to take in the closing point. Example: 5 points, last pair 3 and 2, so 2 becomes 3.
         if (indices[indices.length - 2] + indices[indices.length - 1] == seriesLength && indices[0] == 0) {
            ++indices[indices.length - 1];
         }

         // Each array that splitSegments returns for the closed path is drawn on its own, with the
         // style flags read again for each one.
         Iterator iterator = AxisFormats.splitSegments(pts2, indices).iterator();

         while(iterator.hasNext()) {
            long[] p = (long[])iterator.next();
            AxisFormats.drawSeries(p, context, series, this.isFilledStyle(), this.isMarkerStyle(), true);
         }
      }

   }

   @Override
   protected final ShapeResizer createLabelInfo(int index, ChartDataPoint dataPoint, LegendLayout context, ChartBuildContext scene) throws Exception {
      if (this.isFilledStyle()) {
         // Other styles build the label with NodeUtils.createLabel, passing the marker flag and
         // the legend's maximum width and current entry metric.
         return super.createLabelInfo(index, dataPoint, context, scene);
      } else {
         return NodeUtils.createLabel(true, this.isMarkerStyle(), index, dataPoint, context.getMaxWidth(), context.getCurrentEntryMetric(), scene);
      }
   }

   /**
    * Only style 1 (marker) counts as marker style; style 2 (standard) is neither marker nor filled.
    */
   private boolean isMarkerStyle() {
      if (this.chart.getRadarStyle() == 1) {
         return true;
      } else {
         return false;
      }
   }

   private boolean isFilledStyle() {
      if (this.chart.getRadarStyle() == 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Same object as the group passed to the constructor; any other group type fails the cast
    * there.
    */
   private RadarChartGroup chart;
}
