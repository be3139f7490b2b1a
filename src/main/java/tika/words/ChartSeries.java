/*
 * Models one chart series: its values, categories, derived error values, bubble sizes, name,
 * labels, per-point formatting, trendlines and extension data, all tied to the given chart group.
 * When that group reports type 16, values and categories come from the group's plot data at
 * groupIndex instead of lazily created own fields. A point lookup runs getPointAt, then
 * indexOfPoint, which binary-searches the sorted array from buildSortedPoints, then
 * getPointByIndex, which falls back to the default point. refreshCache fills value gaps and
 * mirrors categories into error values.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ChartSeries implements IChartDataPoint, ExtensionsHolder, Cloneable
{

	ChartSeries(ChartGroup chart)
	{
		dataPoints = new ChartDataPointCollection(this);
		this.chart = chart;
	}

	/**
	 * Rebinds the series and each child holding its own chart reference (default point, every data
	 * point, labels) to the given group, so they all resolve against the same group.
	 */
	final void attachChart(ChartGroup chart)
	{
		this.chart = chart;
		if (defaultDataPoint != null)
		{
			defaultDataPoint.setChart(chart);
		}
		for (ChartDataPoint current : dataPoints.getPointIterable())
		{
			current.setChart(chart);
		}
		if (dataLabels != null)
		{
			dataLabels.attach(chart, this);
		}
	}

	final ChartSeries copy()
	{
		// The clone shares every reference with this series. Each non-null owned object is then
		// copied, and error bars, trendlines and data points are pointed back at the copy.
		ChartSeries dst = (ChartSeries)memberwiseClone();
		if (defaultDataPoint != null) dst.defaultDataPoint = defaultDataPoint.copy();
		if (yValues != null) dst.yValues = yValues.copy();
		if (categories != null) dst.categories = categories.copy();
		if (errorValues != null) dst.errorValues = errorValues.copy();
		if (bubbleSizes != null) dst.bubbleSizes = bubbleSizes.copy();
		if (categoryData != null) { dst.categoryData = categoryData.copy(); dst.categoryData.setSeries(dst); }
		if (valueData != null) { dst.valueData = valueData.copy(); dst.valueData.setSeries(dst); }
		if (seriesName != null) dst.seriesName = seriesName.copy();
		if (dataLabels != null) dst.dataLabels = dataLabels.copy();
		if (dst.hasDataLabels() != hasDataLabels()) dst.hasDataLabels(hasDataLabels());

		// Trendlines get a new list because the clone still shares this series' list.
		dst.formats = new ArrayList<Trendline>();
		for (Trendline current : formats)
		{
			Trendline trendline = current.copy();
			trendline.setSeries(dst);
			CollectionUtil.add(dst.formats, trendline);
		}

		dst.dataPoints = dataPoints.copy();
		dst.dataPoints.setSeries(dst);

		if (trendLines != null) dst.trendLines = trendLines.copy();
		if (errorBars != null) dst.errorBars = errorBars.copy();
		if (extensions != null) dst.extensions = AbstractExtensible.deepCopy(extensions);
		// Cleared so the copy resolves its values again on its first getCachedValues call.
		dst.cachedValues = null;
		return dst;
	}

	final ChartDataPoint getDefaultDataPoint()
	{
		// Created on demand with the current chart. Series-level properties such as explosion and
		// marker are stored on it, and point lookups fall back to it.
		if (defaultDataPoint == null)
		{
			defaultDataPoint = new ChartDataPoint(chart);
		}
		return defaultDataPoint;
	}

	/** 表示从饼图的中心爆炸出来的影响数据点+值。 */
	@Override
	public int getExplosion()
	{
		return getDefaultDataPoint().getExplosion();
	}
	@Override
	public void setExplosion(int value)
	{
		getDefaultDataPoint().setExplosion(value);
	}

	/** 获取或设置一个出现在系列中的负值数据(即图表不同的正负值)的标志 */
	@Override
	public boolean getInvertIfNegative()
	{
		return getDefaultDataPoint().getInvertIfNegative();
	}
	@Override
	public void setInvertIfNegative(boolean value)
	{
		getDefaultDataPoint().setInvertIfNegative(value);
	}

	/**  指定标志格式    */
	@Override
	public ChartMarker getMarker()
	{
		return getDefaultDataPoint().getMarker();
	}

	/** 获取或设置是否把气泡的大小显示为 3D。  */
	@Override
	public boolean getBubble3D()
	{
		return getDefaultDataPoint().getBubble3D();
	}
	@Override
	public void setBubble3D(boolean value)
	{
		getDefaultDataPoint().setBubble3D(value);
	}

	/** 获取文档系列数据点集合   */
	public ChartDataPointCollection getDataPoints()
	{
		return dataPoints;
	}

	/** 系列的名称  */
	public String getName()
	{
		if (seriesName == null)
		{
			// With no stored name, the name is built from the one-based index. For example, index
			// 0 gives Series1.
			return MessageFormatter.format("Series{0}", new Object[] { index + 1 });
		}
		return seriesName.getText();
	}
	public void setName(String value)
	{
		// A value without text clears the stored name and reports a message to the chart, so
		// getName falls back to the generated name.
		if (!StringUtil.hasText(value))
		{
			seriesName = null;
			chart.setText(1, 
				"Series name cannot be empty, name as Series plus one based index will be generated.");
			return;
		}

		if (seriesName == null)
		{
			seriesName = new Document2();
		}
		seriesName.setText(value);
	}

	/** 是否平滑 */
	public boolean getSmooth()
	{
		return smooth;
	}

	public void setSmooth(boolean value)
	{
		smooth = value;
	}

	/** 数据标签是否显示 */
	public boolean hasDataLabels()
	{
		return dataLabelsShown;
	}
	public void hasDataLabels(boolean value)
	{
		dataLabelsShown = value;
	}

	/** 获取文档系列数据点集合标签  */
	public ChartDataLabelCollection getDataLabels()
	{
		if (dataLabels == null)
		{
			dataLabels = new ChartDataLabelCollection(chart, this);
		}
		return dataLabels;
	}
	final void setDataLabels(ChartDataLabelCollection value)
	{
		dataLabels = value;
	}

	/** 文档系列的 X 和 Y 错误线显示属性 */
	final void addCategoryData(ChartErrorBars value)
	{
		value.setSeries(this);
		// Source type 0 files the bars as category data, and any other type files them as value
		// data. A later bar of the same kind replaces the earlier one.
		switch (value.getSourceType())
		{
			case 0:
				categoryData = value;
				break;
			default:
				valueData = value;
				break;
		}
	}

	final void addFormat(Trendline value)
	{
		value.setSeries(this);
		CollectionUtil.add(formats, value);
	}

	private CellValue[] buildSortedPoints()
	{
		// The sorted array is built once and reused by later calls.
		if (cachedPoints != null)
		{
			return cachedPoints;
		}

		ArrayList<CellValue> sortedPoints = new ArrayList<CellValue>();
		// With no values, one placeholder node per category is made from i and i + 1.
		if (getValues().isEmpty())
		{
			for (int i = 0; i < getCategoryCount(); i++)
			{
				CollectionUtil.add(sortedPoints, new NumericValueNode(i, i + 1));
			}
		}
		else
		{
			for (int i = 0; i < getPointCount(); i++)
			{
				CellValue point;
				if ((point = getValues().getPoint(i)) != null)
				{
					// Null and NaN points are left out, so the array can be shorter than
					// getPointCount. For example, values 4, NaN, 2 give a two-item array.
					if (!Double.isNaN(point.getValue()))
					{
						CollectionUtil.add(sortedPoints, getValues().getPoint(i));
					}
				}
			}
		}
		// Sorting uses CellValue's own ordering, the same ordering that binarySearch in
		// indexOfPoint depends on.
		Collections.sort(sortedPoints);
		cachedPoints = sortedPoints.toArray(new CellValue[0]);
		return cachedPoints;
	}

	final int indexOfPoint(CellValue value)
	{
		if (value == null)
		{
			return -1;
		}

		// When some point is visible, the result is the position in the sorted array, or a
		// negative number from binarySearch when the value is absent. Otherwise it is the point's
		// own index.
		if (getValues().hasVisiblePoint())
		{
			return Arrays.binarySearch(buildSortedPoints(), value);
		}
		else
		{
			return value.getIndex();
		}
	}

	final int indexOfPointAt(int index)
	{
		return indexOfPoint(getValues().getPoint(index));
	}

	final ChartDataPoint getPointAt(int index)
	{
		CellValue point;
		// A missing value maps straight to the default data point.
		if ((point = getValues().getPoint(index)) == null)
		{
			return getDefaultDataPoint();
		}
		return getPointByIndex(indexOfPoint(point));
	}

	final ChartDataPoint getPointByIndex(int index)
	{
		// A negative index, including a failed binary search, yields the default data point. So
		// does a point the collection does not report as visible.
		if (index < 0 || !getDataPoints().isVisibleAt(index))
		{
			return getDefaultDataPoint();
		}
		return getDataPoints().get(index);
	}


	final void refreshCache()
	{
		// Gap filling is skipped for type 16 groups, whose values come from plot data. Category
		// copying always runs.
		if (chart.getChartType() != 16)
		{
			fillDefaultValues();
		}
		copyCategoryCache();
	}

	private void fillDefaultValues()
	{
		if (getValues().getValues() == null)
		{
			return;
		}

		// With a visible point, interpolated points are appended from the values' last index up to
		// the category count. For example, last index 3 and category count 5 add points 3 and 4.
		if (getValues().hasVisiblePoint())
		{
			for (int i = getValues().getValues().getLastIndex(); i < getCategoryCount(); i++)
			{
				getValues().getValues().add(getValues().interpolatePoint(i));
			}
		}
		else if (getValues().getValues().getCount() == 0)
		{
			getValues().markEmpty(true);
			for (int i = 0; i < getValues().getValues().getLength(); i++)
			{
				getValues().getValues().add(new NumericValueNode(i, i + 1));
			}
		}
	}

	private void copyCategoryCache() 
	{
		if (getCategories() == null || getCategories().getValues() == null)
		{
			return;
		}

		// Replaces the error values' data with a new series carrying the categories' state,
		// primary flag, format code and point count. It then copies the source and each non-null
		// category point.
		getErrorValues().setValues(new DataSeries(getCategories().getValues().getState(), 
				getCategories().getValues().isPrimary()));
		getErrorValues().getValues().setFormatCode(getCategories().getValues().getRawFormatCode());
		getErrorValues().getValues().setPointCount(getCategories().getValues().getLength());
		if (getCategories().getSource() != null)
		{
			getErrorValues().setSource(getCategories().getSource().copy());
		}

		for (int i = 0; i < getCategories().getValues().getLength(); i++)
		{
			CellValue point;
			if ((point = getCategories().getPoint(i)) != null)
			{
				getErrorValues().getValues().add(point.copy());
			}
		}
	}

	/** 获取系列在图标中的顺序位置   */
	final int getIndex()
	{
		return index;
	}
	final void setIndex(int value)
	{
		index = value;
	}

	final int getPlotOrder()
	{
		return plotOrder;
	}
	final void setPlotOrder(int value)
	{
		plotOrder = value;
	}

	final int getColorIndex()
	{
		return colorIndex;
	}
	final void setColorIndex(int value)
	{
		colorIndex = value;
	}

	final SeriesData getCachedValues()
	{
		// Resolved once and kept until copy clears it on the new series.
		if (cachedValues == null)
		{
			cachedValues = resolveValues();
		}
		return cachedValues;
	}

	final CellValue[] getPoints()
	{
		return buildSortedPoints();
	}

	private SeriesData resolveValues() 
	{
		// An empty own series borrows the first series' values. These are used directly when they
		// are non-empty and one of these holds: the categories have no data, the lengths match, or
		// the group uses plot categories.
		SeriesData values = getValues().isEmpty() ? 
			chart.getFirstSeries().getValues() : getValues();
		if (!values.isEmpty() && 
			(getCategories().getValues() == null
			|| values.getValues().getLength() == getCategories().getValues().getLength() 
			|| usesPlotCategories()))
		{
			return values;
		}

		SeriesData sharedValues;
		// Otherwise, values from another group on the same primary axis are tried before falling
		// back.
		if ((sharedValues = findSharedValues()) != null)
		{
			return sharedValues;
		}
		return values;
	}

	private SeriesData findSharedValues()
	{
		ChartAxes axes;
		// Returns null unless the series' group is a ChartAxes.
		if ((axes = CollectionUtil.asInstance(chart, ChartAxes.class)) == null)
		{
			return null;
		}

		for (ChartGroup current : chart.getOwner().getGroups())
		{
			ChartAxes currentAxes;
			if ((currentAxes = CollectionUtil.asInstance(current, ChartAxes.class)) == null)
			{
				continue;
			}

			// Groups on a different primary axis are skipped. The first group whose first series
			// has values matching the categories by last index or by length wins.
			if (currentAxes.getPrimaryAxis().getAxisId() != axes.getPrimaryAxis().getAxisId())
			{
				continue;
			}

			SeriesData values;
			if (!(values = current.getFirstSeries().getValues()).isEmpty()
				&& (values.getValues().getLastIndex() == getCategories().getValues().getLastIndex()
				|| values.getValues().getLength() == getCategories().getValues().getLength()))
			{
				return values;
			}
		}
		return null;
	}

	private IndexedItemList getPlotData()
	{
		// Plot data exists only for type 16 groups that have a non-negative group index and chart
		// data.
		if (chart.getChartType() == 16 
			&& groupIndex >= 0 && chart.getChartData() != null)
		{
			return chart.getChartData().getPlots().getPlot(groupIndex);
		}
		return null;
	}

	final SeriesData getValues()
	{
		// Type 16 groups read item 4 of the plot and yield null without plot data. Other groups
		// use the series' own values, created on first call.
		if (chart.getChartType() == 16)
		{
			if (getPlotData() != null)
			{
				return getPlotData().findItemByIndex(4);
			}
			return null;
		}

		if (yValues == null)
		{
			yValues = new SeriesData();
		}
		return yValues;
	}

	final SeriesData getCategories()
	{
		if (chart.getChartType() == 16)
		{
			if (getPlotData() == null)
			{
				return null;
			}
			// Series whose own chart type is 5 or 6 take plot item 3 as categories; all others
			// take item 0.
			return getPlotData().findItemByIndex(chartType == 5 || chartType == 6 ? 
				3 : 0);
		}

		if (categories == null)
		{
			categories = new SeriesData();
		}
		return categories;
	}

	final SeriesData getErrorValues()
	{
		if (errorValues == null)
		{
			errorValues = new SeriesData();
		}
		return errorValues;
	}

	final int getPointCount()
	{
		// Category length wins when positive, then value length, else 0. For example, no
		// categories and 7 values give 7.
		if (getCategories() != null && getCategories().getValues() != null
				&& getCategories().getValues().getLength() > 0)
		{
			return getCategories().getValues().getLength();
		}
		if (getValues() != null && getValues().getValues() != null
				&& getValues().getValues().getLength() > 0)
		{
			return getValues().getValues().getLength();
		}

		return 0;
	}

	private int getCategoryCount()
	{
		// Uses the same preference as getPointCount, but is based on last index rather than
		// length.
		if (getCategories().getValues() != null && getCategories().getValues().getLastIndex() > 0)
		{
			return getCategories().getValues().getLastIndex();
		}
		if (getValues().getValues() != null && getValues().getValues().getLastIndex() > 0)
		{
			return getValues().getValues().getLastIndex();
		}
		return 0;
	}

	final SeriesData getBubbleSizes()
	{
		if (bubbleSizes == null)
		{
			bubbleSizes = new SeriesData();
		}
		return bubbleSizes;
	}

	final ChartErrorBars getCategoryData()
	{
		return categoryData;
	}

	final ChartErrorBars getValueData()
	{
		return valueData;
	}

	final ArrayList<Trendline> getFormats()
	{
		return formats;
	}

	final Document2 getSeriesName()
	{
		return seriesName;
	}
	final void setSeriesName(Document2 value)
	{
		seriesName = value;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public ExtensionList<ElementProperties> getExtensions()
	{
		return extensions;
	}
	
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setExtensions(ExtensionList<ElementProperties> value)
	{
		extensions = value;
	}

	final ChartGroup getChart()
	{
		return chart;
	}

	final boolean hasCategoryPoints()
	{
		// Reads the field directly, so it creates nothing and ignores plot data.
		return categories != null && categories.getValues() != null
			&& categories.getValues().getLastIndex() > 0;
	}

	final boolean hasExtensionValues()
	{
		if (extensions == null)
		{
			return false;
		}

		ElementProperties element;
		// True only when the extension list exists, holds an entry under this fixed key, and that
		// entry's text body has values.
		if ((element = extensions.get("{02D57815-91ED-43cb-92C2-25804820EDAC}")) == null)
		{
			return false;
		}

		if (element.getTextBody().getValues() != null)
		{
			return true;
		}
		return false;
	}

	final SeriesData getExtensionValues()
	{
		if (extensions == null)
		{
			// Unlike hasExtensionValues, this creates the list and the keyed entry when they are
			// missing.
			extensions = new ExtensionList<ElementProperties>();
		}
		ElementProperties properties = ElementProperties.getOrCreate(extensions, "{02D57815-91ED-43cb-92C2-25804820EDAC}");
		return properties.getTextBody();
	}

	final ErrorBars getErrorBars()
	{
		return errorBars;
	}

	final void setErrorBars(ErrorBars value)
	{
		errorBars = value;
	}

	final int getChartType()
	{
		return chartType;
	}

	final void setChartType(int value)
	{
		chartType = value;
	}

	final boolean getHidden()
	{
		return hidden;
	}

	final void setHidden(boolean value)
	{
		hidden = value;
	}

	final ChartSeries getParentSeries()
	{
		return parentSeries;
	}
	final void setParentSeries(ChartSeries value)
	{
		parentSeries = value;
	}

	final String getFormula() 
	{
		return formula;
	}
	final void setFormula(String value) 
	{
		formula = value;
	}

	final int getPointIndex()
	{
		return pointIndex;
	}
	final void setPointIndex(int value)
	{
		pointIndex = value;
	}


	final int getGroupIndex()
	{
		return groupIndex;
	}

	final void setGroupIndex(int value)
	{
		groupIndex = value;
	}


	final int getAxisIndex()
	{
		return axisIndex;
	}
	final void setAxisIndex(int value)
	{
		axisIndex = value;
	}

	final PropertyBag3 getTrendLines()
	{
		if (trendLines == null)
		{
			trendLines = new PropertyBag3();
		}
		return trendLines;
	}

	final boolean usesPlotCategories() 
	{
		// Chart type 6 always counts as using plot categories; other types defer to the group's
		// category-based flag.
		switch (chart.getChartType())
		{
			case 6:
				return true;
			default:
				return chart.isCategoryBased();
		}
	}

	final boolean isCategoryBased() 
	{
		return chart.isCategoryBased();
	}

	final boolean isValueBased() 
	{
		return chart.isValueBased();
	}

	final SeriesStatsCache getExtraProperties()
	{
		return extraProperties;
	}

	private int index;
	private int plotOrder;
	private int colorIndex = 6;
	/**
	 * Filled by buildSortedPoints on first use.
	 */
	private CellValue[] cachedPoints;
	private SeriesData yValues;
	private SeriesData cachedValues;
	private SeriesData categories;
	private SeriesData errorValues;
	private SeriesData bubbleSizes;
	private ChartDataLabelCollection dataLabels;
	private ArrayList<Trendline> formats = new ArrayList<Trendline>();
	private boolean smooth;
	private boolean dataLabelsShown;
	private Document2 seriesName;
	private ChartDataPoint defaultDataPoint;
	private ChartDataPointCollection dataPoints;
	private ChartErrorBars categoryData;
	private ChartErrorBars valueData;
	private ChartGroup chart;
	private ExtensionList<ElementProperties> extensions;
	private ErrorBars errorBars;
	private int chartType;
	private boolean hidden;
	private ChartSeries parentSeries;
	private String formula;
	private int pointIndex = -1;
	/**
	 * Stays -1 until set; getPlotData treats any negative value as no plot.
	 */
	private int groupIndex = -1;
	private int axisIndex = -1;
	private PropertyBag3 trendLines;
	private SeriesStatsCache extraProperties = new SeriesStatsCache();
	
	protected Object memberwiseClone()
	{
		try
		{
			// This is a field-by-field clone. Since the class is Cloneable, Object.clone does not
			// throw the wrapped exception.
			return this.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
