/*
 * Lays out the value labels for one series row. layoutSegments formats each point into a text
 * panel and tracks the tallest one. buildPanel then places the panels left to right in equal-width
 * cells, centred in each cell and vertically within maxExtent. layoutSegments must run first,
 * because it fills the segment list that buildPanel reads.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.PackedFloatPair;

import java.util.ArrayList;

final class SeriesRenderer2
   {
      private SeriesRenderer2(AxisLayout chart, ChartSeries series, ChartElementLayout item, int index, boolean forceEmpty)
      {
	 workbook = chart;
	 this.series = series;
	 dataPoints = item;
	 this.index = index; 
	 // The starting height is the Y part of the item layout's packed maximum offset, or 0 when
	 // there is no item.
	 maxExtent = item == null ? 0 : PackedFloatPair.unpackY(item.getMaxOffset()); 
	 rawValues = forceEmpty;
      }

      static SeriesRenderer2 create(AxisLayout chart, ChartSeries series, ChartElementLayout item, int index)
      {
           return new SeriesRenderer2(chart, series, item, index, false);
      }

      /**
       * Empty rows have no series or item layout. rawValues is therefore set, so points are
       * formatted as given instead of being looked up in the series' error values, and no item
       * layout is added to the panel.
       */
      static SeriesRenderer2 createEmpty(AxisLayout chart, int index)
      {
           return new SeriesRenderer2(chart, null, null, index, true);
      }

      final void layoutSegments(float segmentWidth, CellValue[] points, boolean raw) throws Exception
      {
	    for (int i = 0; i < points.length; i++)
            {
	         CellValue node;
		 // When raw is true the points are walked from last to first; points with state 0 produce
		 // no segment.
		 if ((node = raw ? points[(points.length - (i + 1))] : points[i]).getState() == 0)
		{
			continue;
		}
		CellValue pt = rawValues ? node : series.getErrorValues().getPoint(node.getIndex());
		TextFitResult panel = workbook.formatValue(segmentWidth, pt);
		CollectionUtil.addItem(segments, panel);
		maxExtent =  Math.max(maxExtent, panel.getBounds().getHeight());
	    }
      }

      final Canvas2 buildPanel(float segmentWidth, float left)
      {
	    Canvas2 panel = new Canvas2();
	    if (!rawValues)
	    {
		panel.add(dataPoints.getLayout());
	    }
	    float x = left;
	    for (TextFitResult segment : segments)
            {
                TextFitResult segment2;
		if (!(segment2 = segment).isEmpty())
            	{
			// Halving the spare width and height centres the text: a 40-wide cell holding 30-wide
			// text gets an offset of 5.
			float width = (segmentWidth - segment2.getBounds().getWidth()) / 2.0F;
			float height = (maxExtent - segment2.getBounds().getHeight()) / 2.0F;
			segment2.getPath().getOrigin().setPosition(x + width, height);
			panel.add(segment2.getPath());
		}
		// The cursor moves on even for empty segments, so later labels stay in their own cells.
		x += segmentWidth;
	    }
	    return panel;
      }

      final int getIndex() 
      { 
	    return index; 
      }

      final float getMaxExtent() 
      { 
	   return maxExtent; 
      }


      private ArrayList<TextFitResult> segments = new ArrayList();
      private AxisLayout workbook;
      private ChartSeries series;
      private ChartElementLayout dataPoints;
      private int index; 
      private boolean rawValues;
      private float maxExtent; 
   }
