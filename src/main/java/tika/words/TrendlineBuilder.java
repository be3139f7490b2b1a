/*
 * Draws chart trendlines and supplies their legend entries. addTrendlines and collectTrendlines
 * both reject unsupported charts first; the former builds an instance that walks every series and
 * trendline, while the latter adds one legend label per trendline. Each valid trendline is routed
 * by type: types 0, 2, 4 and 5 become an open polyline through all computed points, type 1 a
 * single line from the first to the last point, and type 3 a moving average drawn as segments.
 * Points travel as packed longs with the x float bits in the low 32 bits, and every shape goes to
 * chartGroup.pointAt(24).
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.GeometryPath;
import tika.words.internal.Matrix;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PackedPoint;
import tika.words.internal.PointList;
import tika.words.internal.ShapeElement;
import tika.words.internal.StringUtil;

final class TrendlineBuilder
{
	private TrendlineBuilder(ChartGroup chart, ChartRenderer renderer, RenderContext ctx)
	{
		this.chart = chart;
		this.scale = renderer;
		this.chartGroup = ctx;
	}
	
	final static void addTrendlines(ChartGroup chart, 
			ChartRenderer renderer, 
			RenderContext ctx) throws Exception
	{
		if (!isSupported(chart))
			return;

		TrendlineBuilder builder = new TrendlineBuilder(chart, renderer, ctx);
		builder.processSeries();
	}
	
	final static void collectTrendlines(ChartGroup chart, 
			LegendLayout layout, 
			RenderContext chartGroup) throws Exception
	{
		if (!isSupported(chart))
			return;
		
		for (ChartSeries series : chart.getSeries())
		{
			// Legend entries are added for every trendline, valid or not, whereas drawing skips
			// invalid ones.
			if (series.getFormats().size() == 0)
				continue;
			
			for (Trendline trendline : series.getFormats())
			{
				String name = trendlineName(trendline, series.getName());
				
				SpanElement text = NodeUtils.createLabel(trendline.getLabel(), 
						layout.getMaxLabelWidth(), 
						layout.getCurrentEntryMeasure(), 
						chartGroup);
				
				layout.addEntry(text, name);
			}
		}
	}
	
	private final static String trendlineName(Trendline trendline, String seriesName)
	{
		// An explicit name wins; otherwise the type picks a template filled with the series name,
		// and type 3 also fills in the period ahead of it.
		if (!StringUtil.isNullOrEmpty(trendline.getName()))
			return trendline.getName();
		
		switch (trendline.getType())
		{
		case 0:
			return MessageFormatter.format("Expon. ({0})", seriesName);
		case 1:
			return MessageFormatter.format("Linear ({0})", seriesName);
		case 2:
			return MessageFormatter.format("Log. ({0})", seriesName);
		case 3:
			return MessageFormatter.format("{0} per. Mov. Avg. ({1})", 
					trendline.getPeriod(),  
					seriesName);
		case 4:
			return MessageFormatter.format("Poly. ({0})", seriesName);
		case 5:
			return MessageFormatter.format("Power ({0})", seriesName);
		default:
			throw new IllegalArgumentException("Unexpected TrendlineType");
		}
	}
	
	private void processSeries() throws Exception
	{
		for (int i = 0; i < chart.getSeries().size(); i++)
		{
			ChartSeries series = chart.getSeries().get(i);
			
			if (series.getFormats().size() == 0)
				continue;
			
			for (Trendline trendline : series.getFormats())
			{
				// The series index is passed on because bar charts offset each series' bar.
				processTrendline(trendline, i);
			}//for
		}//for
	}
	
	private void processTrendline(Trendline trendline, int series) throws Exception
	{
		if (!trendline.isValid())
			return;
	
		switch (trendline.getType())
		{
		case 0:
		case 2:
		case 4:
		case 5:
			addCurve(trendline);
			break;
		case 1:
			addLinear(trendline);
			break;
		case 3:
			addMovingAverage(trendline, series);
			break;
		default:
			throw new IllegalArgumentException("Unexpected TrendlineType");
		}//switch
	}
	
	private void addMovingAverage(Trendline trendline, int series) throws Exception
	{
		int period = trendline.getPeriod();
		// The window needs more points than the period: n points give n - period + 1 averages, so
		// 5 points with period 2 give 4 averages and 3 segments, and at least two averages exist
		// past this check.
		if (period >= trendline.getBackwardForecastValues().getCount())
			return;
		
		long[] source = getTrendlineValues(trendline.getBackwardForecastValues(), trendline);
		
		if (chart.getChartType() == 10)
		{
			// shift the points onto this series' bar within its category
			ChartAxisSeries group = (ChartAxisSeries)chart;
	
			int seriesCount = group.getSeries().size();
			float spaceWidth = scale.measure(seriesCount, 
					group.getSetting11(), 
					group.getSetting17());
			
			float barWidth = spaceWidth * (float)seriesCount;
			float barOffset = BarChartRenderer.computeBarOffset(spaceWidth, 
					seriesCount, 
					series, 
					group.getSetting17(), 
					group.getPrimaryAxis().getReverseOrder());
			
			Matrix transform = new Matrix();
			// Inverted bars run along y, so the same offset is applied to y with its sign flipped;
			// otherwise it moves x.
			if (isInverted())
				transform.translate(0, -(barOffset - barWidth / 2 + spaceWidth / 2));
			else
				transform.translate(barOffset - barWidth / 2 + spaceWidth / 2, 0);
			transform.apply(source);
		}
		
		long[] data = new long[source.length - (period - 1)];
		
		for (int i = 0; i < data.length; i++)
		{
			float sumX = 0;
			float sumY = 0;
			
			for (int x = 0; x < period; x++)
			{
				long point = source[i + x];
				
				// Along the category axis only the window's last point is kept, while the value
				// axis is summed and later divided by the period; inverted charts swap the roles.
				// With x 1 and 2 and y 10 and 20, period 2 gives the point (2, 15).
				sumX = isInverted() ? sumX + Float.intBitsToFloat((int)point) 
						: Float.intBitsToFloat((int)point);
				sumY = isInverted() ? PackedPoint.unpackY(point) : sumY + PackedPoint.unpackY(point);
					
			}
	
			data[i] = PackedPoint.packFloats(isInverted() ? sumX / period : sumX, 
					isInverted() ? sumY : sumY / period);
		}
		//for
		
		for (int i = 0; i < data.length - 1; i++)
		{
			addLine(data[i], data[i + 1], trendline.getLabel());
		}
	}
	
	private void addCurve(Trendline trendline) throws Exception
	{
		long[] points = getTrendlineValues(trendline.getBackwardForecastValues(), trendline);
		addPoints(points, trendline.getLabel());
	}
	
	private void addLinear(Trendline trendline) throws Exception
	{
		long[] points = getTrendlineValues(trendline.getBackwardForecastValues(), trendline);
		// A straight trend needs only its two ends, so the points between them are ignored; at
		// least one point must be present.
		addLine(points[0], points[points.length - 1], trendline.getLabel());
	}
	
	private long[] getTrendlineValues(PointList items, Trendline trendline) throws Exception
	{
		long[] points = new long[items.getCount()];
		boolean useIndices = trendline.getXValues().isBlank();
		
		for (int i = 0; i < points.length; i++)
		{
			long result = items.getPacked(i);
			
			float x = Float.intBitsToFloat((int)result);
			
			if (useIndices)
			{
				// x is a 1-based position; interpolate between the neighbouring x values
				int index = ((int)x) - 1;
				// For x = 2.5, index 1 and lerp 0.5 give the value halfway between the x values at
				// indices 1 and 2; a whole x uses the single value at x - 1.
				double lerp = ((x) - (int)x);
				
				double low = trendline.getXValues().getDataPoint(index).getValue();
				if (lerp > 0)
				{
					double high = trendline.getXValues().getDataPoint(index + 1).getValue();
					low += (high - low) * lerp; 
				}
				x = (float)low;
			}//if
			
			// The renderer maps the x and the y, read again from the original packed item, into
			// the packed point that is drawn.
			points[i] = this.scale.computeY(x, PackedPoint.unpackY(items.getPacked(i)), false);
		}//for
		
		return points;
	}
	
	private void addPoints(long[] packedPoints, BorderSource format) throws Exception
	{
		packedPoints = NodeUtils.copyArray(packedPoints, true);
		
		ShapeElement e = new ShapeElement();
		CollectionUtil.add(e.getTransform().getSegments(), GeometryPath.createOpenPath(packedPoints));
		// The stroke comes from the trendline's line format and the context's cursor buffer, as in
		// createLine.
		e.applyLine(ChartRenderUtil.createLine(format.getLine(), chartGroup.getCursor().getBuffer(), 0));
		
		chartGroup.pointAt(24).addShape(e);
	}
	
	private void addLine(long start, long end, BorderSource format) throws Exception
	{
		ShapeElement line = createLine(start, end, format, chartGroup);
		chartGroup.pointAt(24).addShape(line);
	}
	
	private static ShapeElement createLine(long x1, long y2, BorderSource format, RenderContext chart) throws Exception
	{
		ShapeElement line = ShapeElement.fromPoint(x1, y2);
		line.applyLine(ChartRenderUtil.createLine(format.getLine(), chart.getCursor().getBuffer(), 0));
		return line;
	}
	
	private static boolean isSupported(ChartGroup chart)
	{
		if (chart.isLineLike())
			return false;
		
		if (ChartRenderUtil.isStackedChart(chart))
			return false;
		
		switch (chart.getChartType())
		{
		case 0:
		case 2:
		case 4:
		case 6:
		case 10:
		case 15:
			return true;
		}
		return false;
	}
	
	private boolean isInverted()
	{
		if (chart.getChartType() == 10)
		{
			int vert = (Integer)chart.getChartData().getOption(15);
			if (vert == 0)
				return true;
			else
				return false;
		}
		return false;
	}
	
	private ChartGroup chart;
	private ChartRenderer scale;
	private RenderContext chartGroup;
}
