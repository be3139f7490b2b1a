/*
 * Prepares and drives one group of chart series that share a chart type and up to three axes, with
 * its settings kept in a lazily created property set whose slot 13 holds the series list.
 * initialize must run before the layout and render calls: it first fills or interpolates blank
 * points, rewrites stacked values as running totals, and only then builds the renderer that the
 * later calls forward to. The chart, document, visible-series list and maximum point count are
 * cached lazily. deepCopy starts from a shallow clone, then clears or rebuilds the parts that must
 * not be shared with the source.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.PackedPoint;
import tika.words.internal.SparseArray;

import java.util.ArrayList;

abstract class ChartGroup2 implements Cloneable
{
	/**
	 * Shallow copy through Object.clone; the class is Cloneable, so the checked exception is only
	 * rewrapped.
	 */
	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
		
	/**
	 * Does nothing while no context has been set.
	 */
	final void setText(int charLength, String str)
	{
		if (chartContext != null)
		{
			chartContext.setContextProperty(charLength, str);
		}
	}
	
	/**
	 * Axis ids fill property slots 0, 1 and 2 in call order; a fourth call throws before the count
	 * is raised, so the stored ids stay as they were.
	 */
	final void addAxis(int axisId)
	{
		switch (axisCount)
		{
			case 0:
				getChartData().setProperty(0, axisId);
				break;
				
			case 1:
				getChartData().setProperty(1, axisId);
				break;
				
			case 2:
				getChartData().setProperty(2, axisId);
				break;
		
			default:
				throw new IllegalArgumentException("there cannot be more than 3 axis.");
		}
		
		axisCount++;
	}
	
	final void setContext(ChartGroupContext value)
	{
		chartContext = value;
	}

	final void addSeries(ChartSeries series)
	{
		getSeries().add(series);
	}

	// Replaces the values of numeric series with running totals across the series
	private void accumulateStacked()
	{
		// An empty group returns before blank points are expanded.
		if (isEmpty())
		{
			return;
		}

		// Blank-point handling runs for every non-empty group, stacked or not.
		expandSeriesPoints();

		if (!ChartRenderUtil.isStackedChart(this))
		{
			return;
		}

		// Clearing the cache makes getMaxPointCount recount from the series as they are now.
		maxPointCount = -1;
		
		double[] totals = ChartRenderUtil.computeSeriesTotals(this);
		double[] stacked = new double[getMaxPointCount()];
		// Separate accumulators let negative values on floating-bar types stack on their own,
		// apart from the positive ones.
		double[] negative = new double[getMaxPointCount()];
		
		for (ChartSeries series : getSeries())
		{
			// Only series whose categories cache has value type 2 are turned into running totals.
			if (series.getCategories().getCache().getValueType() == 2)
			{
				accumulateSeries(series, negative, stacked, totals);
				series.getCategories().getCache().setPointCount(getMaxPointCount());
			}
		}
	}

	/**
	 * Reads each point from the series' error values and writes the running total into its
	 * categories cache, keeping the point's format code. A point that is absent, not of value type
	 * 2, or NaN counts as 0. Example in the clustered case with totals[i] of 5: values 2 then 3
	 * from two series give 2/5 = 0.4 and then 5/5 = 1.0. Otherwise the same series get 2 and 5.
	 */
	private void accumulateSeries(ChartSeries series,
			double[] negative, double[] stacked, double[] totals)
	{
		ChartSeriesData errorCategories = series.getErrorValues();
		ChartSeriesData categories = series.getCategories();

		for (int i = 0; i < getMaxPointCount(); i++)
		{
			ChartPoint category = errorCategories.getPoint(i);
			boolean existed = category != null && category.getValueType() == 2;
			String text = existed ? ((NumericPoint)category).getFormatCode() : null;

			double value = existed && !Double.isNaN(category.getValue()) ? 
				category.getValue() : 0.0;

			double[] teeth = (value < 0 && isFloatingBarType()) ? negative : stacked;
			teeth[i] += value;

			value = ChartRenderUtil.isClusteredChart(this) ? teeth[i] / totals[i] : teeth[i];
			categories.getCache().addPoint(new NumericPoint(i, value, text));
		}
	}
	
	/**
	 * Needs a context to be set; blanks mode 1 interpolates across gaps, mode 2 writes zeros, and
	 * any other mode leaves the points as they are.
	 */
	private void expandSeriesPoints()
	{
		switch (chartContext.getContext().getBlanksMode())
		{
			case 1:
				for (ChartSeries series : getSeries())
				{
					ChartSeriesData errorCategories = series.getCategories();
					ChartSeriesData categories = series.getValues();
					SparseArray<ChartPoint> source = collectPoints(series);
					
					// Walks consecutive pairs of present indices, so the gap between, say, keys 2
					// and 6 covers indices 3 to 5.
					for (int i = 0; i < source.getCount() - 1; i++)
					{
						int startPoint = source.keyAt(i);
						int endPoint = source.keyAt(i + 1);

						ChartPoint sp = categories.getPoint(startPoint);
						ChartPoint sc = errorCategories.getPoint(startPoint);
						ChartPoint ep = categories.getPoint(endPoint);
						ChartPoint ec = errorCategories.getPoint(endPoint);
						
						// A gap is filled only when both of its end points exist in both data
						// sets.
						if (!ChartPoint.isMissing(sp) && !ChartPoint.isMissing(sc)
							&& !ChartPoint.isMissing(ep) && !ChartPoint.isMissing(ec))
						{
							long start = PackedPoint.fromXY(sp.getScale(), sc.getScale());
							long end = PackedPoint.fromXY(ep.getScale(), ec.getScale());
							interpolatePoints(startPoint, endPoint, categories, start, end,
								series.getCategories());
						}
					}
				}
				break;

			case 2:
				fillMissingPoints();
				break;

			default:
				break;
		}
	}

	/**
	 * Indices run strictly between the two ends, so adjacent keys add nothing; an index with no
	 * point in the source data is skipped, and only the Y of the interpolated pair is kept.
	 */
	private static void interpolatePoints(int startPoint, int endPoint,
		ChartSeriesData categories, long start, long end, ChartSeriesData destination)
	{
		for (int i = startPoint + 1; i < endPoint; i++)
		{
			ChartPoint c = categories.getPoint(i);
			if (c == null)
			{
				continue;
			}

			long interpolatedPointScale =
				ChartRenderUtil.interpolateColor(start, end, c.getScale());
			boolean quoted = false;
			
			destination.getCache().addPoint(
				new ValuePoint(i, PackedPoint.getY(interpolatedPointScale), quoted));
		}
	}
	
	/**
	 * Maps each index below the series' point count to its category point, leaving out nulls.
	 */
	private static SparseArray<ChartPoint> 
		collectPoints(ChartSeries series)
	{
		SparseArray<ChartPoint> points = new SparseArray<ChartPoint>();
		
		for (int i = 0; i < series.getPointCount(); i++)
		{
			ChartPoint c = series.getCategories().getPoint(i);
			if (c == null)
			{
				continue;
			}

			points.put(i, c);
		}

		return points;
	}
	
	/**
	 * Writes a zero ValuePoint at every null index below each series' point count.
	 */
	private void fillMissingPoints()
	{
		for (ChartSeries series : getSeries())
		{
			ChartSeriesData categories = series.getCategories();

			for (int i = 0; i < series.getPointCount(); i++)
			{
				if (categories.getPoint(i) == null)
				{
					boolean quoted = false;
					categories.getCache().addPoint(new ValuePoint(i, 0, quoted));
				}
			}
		}
	}	
	
	/**
	 * The renderer is null until initialize has run.
	 */
	final void updateLayout(ChartRenderer context, ChartRenderContext target)
			throws Exception
	{
		renderer.layout(context, target);
	}
	
	final void applyDocument(ChartDocumentContext context, ChartRenderContext target)
			throws Exception
	{
		renderer.render(context, target);
	}

	final void updateDocument(ChartDocumentContext context, ChartRenderContext target)
			throws Exception
	{
		renderer.applyFormat(context, target);
	}
	
	final void refreshLayout() throws Exception
	{
		renderer.finishItems();
	}

	final void initialize()
	{
		// Values are accumulated first so that the factory sees the final stacked data.
		accumulateStacked();
		renderer = ChartGroupRendererFactory.create(this);
	}
	
	final ChartGroup2 deepCopy()
	{
		ChartGroup2 copy = (ChartGroup2)memberwiseClone();

		// Context, chart and visible-series cache are dropped so that the copy rebuilds them
		// lazily rather than sharing them with the source.
		copy.chartContext = null;
		copy.chart = null;
		copy.visibleSeriesCache = null;

		if (getChartData() != null)
		{
			// getChartData creates the data when it is absent, so this branch also runs when the
			// source had no data yet.
			copy.chartData = getChartData().deepCopy();
		}

		if (copy.getSeries() != null)
		{
			for (ChartSeries series : copy.getSeries())
			{
				// Each series in the copied data is re-pointed at the copy.
				series.attachChart(copy);
			}
		}
			
		ChartDataLabelCollection dl =
			(ChartDataLabelCollection)copy.getChartData().getProperty(3);

		if (dl != null)
		{
			dl.attach(copy, null);
		}

		return copy;
	}
	
	abstract int getChartType();
	
	boolean hasSingleSeriesWithLabels()
	{
		// True for exactly one series that either has category points or is in stacked layout.
		return getSeries().size() == 1
			&& (getFirstSeries().getDataPoints().hasCategoryPoints()
				|| isStackedLayout());
	}
	
	final Chart getChart()
	{
		if (chart == null)
		{
			chart = new Chart(chartContext.getContext().getChartSpace(), this);
		}
		return chart;
	}

	final ChartGroupContext getContext()
	{
		return chartContext;
	}
	
	final DocumentBase getDocument()
	{
		// Resolved once from the chart space's owner; it stays null, and is retried on later
		// calls, while there is no context or chart space.
		if (document == null)
		{
			if (chartContext == null || getChartSpace() == null)
			{
				return null;
			}
			
			document = getChartSpace().getOwner().getDocument();
		}

		return document;
	}
	
	final void setDocument(DocumentBase value)
	{
		document = value;
	}
	
	final ChartSpace getChartSpace()
	{
		return chartContext.getContext().getChartSpace();
	}
	
	final ChartSeries getFirstSeries()
	{
		// Throws IndexOutOfBoundsException when there are no series.
		return getSeries().get(0);
	}
	
	final ArrayList<ChartSeries> getSeries()
	{
		return (ArrayList<ChartSeries>)getChartData().getPropertyValue(13);
	}
	
	final ArrayList<ChartSeries> getVisibleSeries()
	{
		// Filled on the first call from the series that have category points; series added later
		// are not picked up until the cache is cleared.
		if (visibleSeriesCache == null)
		{
			visibleSeriesCache = new ArrayList<ChartSeries>();

			for (ChartSeries series : getSeries())
			{
				if (series.hasCategoryPoints())
				{
					CollectionUtil.add(visibleSeriesCache, series);
				}
			}
		}
		return visibleSeriesCache;
	}
	
	private boolean isStackedLayout()
	{
		return (Boolean)getChartData().getPropertyValue(14);
	}
	
	final ChartDataLabelCollection getDataLabels()
	{
		Object dataLabels = getChartData().getPropertyValue(3);
		// A missing collection yields a new one that is not stored.
		return dataLabels != null ? (ChartDataLabelCollection)dataLabels
			: new ChartDataLabelCollection(this, null);
	}

	final ChartProperties2 getChartData()
	{
		// Created with the current document, which may be null when no context is set.
		if (chartData == null)
		{
			chartData = new ChartProperties2(getDocument());
		}

		return chartData;
	}

	final boolean isLineLike()
	{
		switch (getChartType())
		{
			case 1:
			case 3:
			case 8:
			case 11:
			case 13:
			case 14:
				return true;

			default:
				return false;
		}
	}

	final boolean isDirty()
	{
		return dirtyFlag;
	}
	
	final void markDirty(boolean value)
	{
		dirtyFlag = true;
	}
	
	final boolean supportsMarkers()
	{
		switch (getChartType())
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 10:
			case 11:
			case 13:
			case 14:
			case 15:
				return true;

			case 16:
				// Type 16 supports markers only when some series has a marker style other than 5
				// and 6; with no series it returns false.
				for (ChartSeries series : getSeries())
				{
					if (series.getMarkerStyle() != 5
						&& series.getMarkerStyle() != 6)
					{
						return true;
					}
				}
				return false;

			default:
				return false;
		}
	}
	
	final int getMaxPointCount()
	{
		// With series counts 3 and 5 the result is 5; with no series it stays -1 and is recounted
		// on every call.
		if (maxPointCount < 0)
		{
			for (ChartSeries series : getSeries())
			{
				maxPointCount = Math.max(maxPointCount, series.getPointCount());
			}
		}

		return maxPointCount;
	}
	
	final boolean isPieLike()
	{
		return getChartType() == 5;
	}
	
	final boolean isAreaType()
	{
		switch (getChartType())
		{
			case 7:
			case 8:
			case 9:
			case 12:
				return true;
	
			default:
				return false;
		}
	}
	
	final boolean isRadarType()
	{
		switch (getChartType())
		{
			case 15:
				return true;

			default:
				return false;
		}
	}

	final boolean isFloatingBarType()
	{
		switch (getChartType())
		{
			case 10:
			case 11:
				return true;

			default:
				return false;
		}
	}
	
	private boolean isSupportedType()
	{
		switch (getChartType())
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				return true;

			default:
				return false;
		}
	}
	
	final boolean isEmpty()
	{
		// Type codes outside 0 to 15, or no visible series, count as empty.
		return !isSupportedType() || getVisibleSeries().size() == 0;
	}

	/**
	 * Source of the chart space, blanks mode and text properties.
	 */
	private ChartGroupContext chartContext;
	
	private Chart chart;
	private ChartProperties2 chartData;
	private ChartGroupRenderer renderer;
	private boolean dirtyFlag;
	private ArrayList<ChartSeries> visibleSeriesCache;
	/**
	 * -1 marks the cached count as stale.
	 */
	private int maxPointCount = -1;
	private DocumentBase document;
	/**
	 * Number of axis ids stored so far, from 0 to 3.
	 */
	private int axisCount;
}
