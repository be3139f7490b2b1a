/*
 * Renders a group's series as runs of points. Each series with category points is split into
 * segments, drawn with the group's line and standard style flags, and given a data label layout.
 * Trendlines are added once, after the last series.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;

final class ChartSeriesRenderer extends SeriesRenderer {
   public ChartSeriesRenderer(ChartGroup2 group) {
      super(group);
      // Stores the group as ChartGroupModel, so a group of any other type fails here with a
      // ClassCastException.
      this.model = (ChartGroupModel)group;
   }

   @Override
   protected final void renderContent(ChartRenderer chartRenderer, RenderContext3 context) throws Exception {
      Iterator seriesIterator = this.model.getSeries().iterator();

      while(true) {
         while(true) {
            ChartSeries series;
            // Series without category points are skipped entirely, with no segments and no label
            // layout.
            do {
               if (!seriesIterator.hasNext()) {
                  TrendlineBuilder.addTrendlines(this.model, chartRenderer, context);
                  return;
               }

               ChartSeries next = (ChartSeries)seriesIterator.next();
               series = next;
            } while(!next.hasCategoryPoints());

            // Runs before every rendered series, not once per call.
            this.getCache().prepare(chartRenderer, context);
            long[] values = chartRenderer.getSeriesValues(series);
            ArrayList segments = ChartRenderUtil.splitSegments(values, chartRenderer.getSeriesIndices(series));
            Iterator segmentIterator = segments.iterator();

            while(segmentIterator.hasNext()) {
               long[] segment = (long[])segmentIterator.next();
               ChartRenderUtil.renderSeriesPoints(segment, context, series, false, this.model.isStyleLine(), this.model.isStyleStandard());
            }

            // The label layout gets the full value array, not the split segments.
            this.addItem(DataLabelLayout.create(this.getCalculator(), series, values));
         }
      }
   }

   @Override
   protected final LayoutSlot createPointInfo(int index, ChartDataPoint point, LegendLayout legend, RenderContext3 context) throws Exception {
      return NodeUtils.createPointLayout(true, this.model.isStyleLine(), index, point, legend.getMaxLabelWidth(), legend.getCurrentEntryMeasure(), context);
   }

   private ChartGroupModel model;
}
