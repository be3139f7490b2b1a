/*
 * Holds one chart data series and links its parts. Series-level formatting lives in one lazily
 * made ChartDataPoint, and per-point overrides live in a ChartDataPointCollection. getDataPointAt
 * maps a raw value index through indexOfPoint and falls back to the series-level point when no
 * override exists. Values, categories, format copies and bubble sizes are SeriesValues held in
 * fields, but for chart type 16 values and categories are fetched from the chart area's scene
 * group chosen by chartGroupIndex. refreshCache fills the value cache and copies category data
 * into the format source. Sorted points and the resolved source are computed lazily and kept in
 * fields.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Represents a data series on the chart.
 */
public class ChartSeries implements IChartDataPoint, ExtensionsHolder, Cloneable
{
	/**
	 * The point collection is created with this series as its owner. The series-level data point
	 * is not created here; getDataPointInternal makes it on first use with the chart current at
	 * that moment.
	 */
	ChartSeries(ChartGroupBase chart)
	{
		mDataPoints = new ChartDataPointCollection(this);
		mChart = chart;
	}

	/**
	 * Moving a series to another chart has to reach every child that captured the old chart: the
	 * series-level point, each override point and the label collection, which is re-attached
	 * together with this series.
	 */
	final void setChart(ChartGroupBase value)
	{
		mChart = value;

		if (mDataPoint != null)
			mDataPoint.setChart(value);

		for (ChartDataPoint point : mDataPoints.getPointValues())
			point.setChart(value);

		if (mDataLabels != null)
			mDataLabels.attach(value, this);
	}

	/**
	 * Starts from a shallow clone. Error bars, trendlines and the data point collection are copied and
	 * pointed back at the new series, so nothing in them still refers to this one.
	 */
	final ChartSeries deepCopy()
	{
		// memberwiseClone copies references only, so each mutable part that follows is replaced,
		// or the copy and the original would edit the same objects.
		ChartSeries series = (ChartSeries)memberwiseClone();
		if (mDataPoint != null)
			series.mDataPoint = mDataPoint.cloneDeep();
		if (mValuesSource != null)
			series.mValuesSource = mValuesSource.copy();
		if (mCategorySource != null)
			series.mCategorySource = mCategorySource.copy();
		if (mFormatSource != null)
			series.mFormatSource = mFormatSource.copy();
		if (mBubbleSource != null)
			series.mBubbleSource = mBubbleSource.copy();
		if (getPrimaryErrorBars() != null)
		{
			// The copied error bars still point at the source series until setSeries rebinds them
			// to the copy.
			series.mPrimaryErrorBars = getPrimaryErrorBars().copy();
			series.getPrimaryErrorBars().setSeries(series);
		}
		if (getSecondaryErrorBars() != null)
		{
			series.mSecondaryErrorBars = getSecondaryErrorBars().copy();
			series.getSecondaryErrorBars().setSeries(series);
		}

		if (mNameObject != null)
			series.mNameObject = mNameObject.deepClone();

		if (mDataLabels != null)
			series.mDataLabels = mDataLabels.copy();

		if (series.hasDataLabels() != hasDataLabels())
			series.hasDataLabels(hasDataLabels());

		// A fresh list is needed because the shallow clone shares mTrendlines; appending to it
		// would add the clones to the original series too.
		series.mTrendlines = new ArrayList<Trendline>();
		for (Trendline trendline : mTrendlines)
		{
			Trendline clone = trendline.copy();
			clone.setSeries(series);
			NodeUtils.append(series.mTrendlines, clone);
		}

		// The collection copy is rebound with setSeries so its points report the new series as
		// owner.
		series.mDataPoints = mDataPoints.copy();
		series.mDataPoints.setSeries(series);

		if (mLayoutProperties != null)
			series.mLayoutProperties = mLayoutProperties.deepCopy();

		if (mValueColors != null)
			series.mValueColors = mValueColors.copy();

		if (mExtensions != null)
			series.mExtensions = BaseNode.cloneExtensions(mExtensions);

		// Cleared so the copy resolves its source again on first getResolvedSource instead of
		// reusing the original's result.
		series.mResolvedSource = null;

		return series;
	}

	/**
	 * Explosion, invert-if-negative, marker and 3-D bubble on the series all read and write this
	 * one point, so they set the series default, not per-point overrides.
	 */
	final ChartDataPoint getDataPointInternal()
	{
		if (mDataPoint == null)
			mDataPoint = new ChartDataPoint(mChart);
		return mDataPoint;
	}

	/**
	 * Gets or sets the point Explosion from the center of the pie chart.
	 */
	@Override
	public int getExplosion()
	{
		return getDataPointInternal().getExplosion();
	}
	@Override
	public void setExplosion(int value)
	{
		getDataPointInternal().setExplosion(value);
	}

	/**
	 * Gets whether the points on the series fill in with inversed color if the value is negative.
	 */
	@Override
	public boolean getInvertIfNegative()
	{
		return getDataPointInternal().getInvertIfNegative();
	}
	@Override
	public void setInvertIfNegative(boolean value)
	{
		getDataPointInternal().setInvertIfNegative(value);
	}

	/**
	 * Gets ChartMarker object that represent the marker on the data point.
	 */
	@Override
	public ChartMarker getMarker()
	{
		return getDataPointInternal().getMarker();
	}

	/**
	 * true to enable 3-D effect for bubbles; otherwise, false.
	 */
	@Override
	public boolean getBubble3D()
	{
		return getDataPointInternal().getBubble3D();
	}
	@Override
	public void setBubble3D(boolean value)
	{
		getDataPointInternal().setBubble3D(value);
	}

	/**
	 * Gets collection of data points for the data series.
	 */
	public ChartDataPointCollection getDataPoints()
	{
		return mDataPoints;
	}

	/**
	 * Gets Title of the data series.
	 */
	public String getName()
	{
		// With no name object the name is generated from the zero-based index; mIndex 0 gives
		// "Series1".
		return mNameObject == null ? MessageFormatter.format("Series{0}", mIndex + 1) : mNameObject.getText();
	}
	public void setName(String value)
	{
		// A rejected value drops the name object and records warning code 1 on the chart, so the
		// getter goes back to the generated name.
		if (!StringUtil2.isNotEmpty(value))
		{
			mNameObject = null;
			mChart.addWarning(1, "Series name cannot be empty, name as Series plus one based index will be generated.");
		}
		else
		{
			if (mNameObject == null)
				mNameObject = new ChartTitle();
			mNameObject.setText(value);
		}
	}

	/**
	 * Gets or sets whether this series plots smooth lines.
	 */
	public boolean getSmooth()
	{
		return mSmooth;
	}
	public void setSmooth(boolean value)
	{
		mSmooth = value;
	}

	/**
	 * Gets whether to show data labels.
	 */
	public boolean hasDataLabels()
	{
		return mHasDataLabels;
	}
	public void hasDataLabels(boolean value)
	{
		mHasDataLabels = value;
	}

	/**
	 * Gets collection of data labels for the data series.
	 */
	public ChartDataLabelCollection getDataLabels()
	{
		// Created lazily and bound to the chart current at the first call and to this series.
		if (mDataLabels == null)
			mDataLabels = new ChartDataLabelCollection(mChart, this);
		return mDataLabels;
	}
	final void setDataLabels(ChartDataLabelCollection value)
	{
		mDataLabels = value;
	}

	final void addErrorBars(ErrorBars value)
	{
		value.setSeries(this);
		// Source 0 fills the primary slot and any other source fills the secondary slot, replacing
		// whatever that slot held.
		switch (value.getSource())
		{
			case 0:
				mPrimaryErrorBars = value;
				return;
			default:
				mSecondaryErrorBars = value;
				return;
		}
	}
	final void addTrendline(Trendline value)
	{
		value.setSeries(this);
		NodeUtils.append(mTrendlines, value);
	}

	/**
	 * Built once; later calls return mCachedPoints as is.
	 */
	private ChartValuePoint[] getSortedPoints()
	{
		if (mCachedPoints != null)
			return mCachedPoints;

		ArrayList<ChartValuePoint> points = new ArrayList<ChartValuePoint>();

		// With no values, one constant point per category stands in, valued index plus one; a
		// category count of 3 gives (0,1), (1,2), (2,3).
		if (getValuesSource().isEmpty())
			for (int i = 0; i < getCategoryCount(); i++)
					NodeUtils.append(points, new ConstantDataPoint(i, i + 1));
		else
		{
			for (int i = 0; i < getPointCount(); i++)
			{
				ChartValuePoint fp = getValuesSource().getPoint(i);
				// Null points and NaN values are skipped, so positions in the sorted array can
				// differ from raw point indexes.
				if (fp != null && !Double.isNaN(fp.getValue()))
				NodeUtils.append(points, getValuesSource().getPoint(i));
			}

		}

		// Sorting uses ChartValuePoint's natural order, which the binary search in indexOfPoint relies
		// on.
		Collections.sort(points);
		mCachedPoints = points.toArray(new ChartValuePoint[0]);
		return mCachedPoints;
	}

	/**
	 * Returns -1 for null. When the values have errors the index is the point's position in the
	 * sorted array, or a negative number if binarySearch does not find it; otherwise it is the
	 * point's own index.
	 */
	final int indexOfPoint(ChartValuePoint f)
	{
		if (f == null)
			return -1;

		if (getValuesSource().hasErrors())
			return Arrays.binarySearch(getSortedPoints(), f);

		return f.getIndex();
	}

	final int indexOfPointAt(int i)
	{
		return indexOfPoint(getValuesSource().getPoint(i));
	}

	final ChartDataPoint getDataPointAt(int i)
	{
		ChartValuePoint temp;
		// A missing values source or point falls back to the series-level data point.
		if (getValuesSource() == null || (temp = getValuesSource().getPoint(i)) == null)
			return getDataPointInternal();

		return getDataPointByIndex(indexOfPoint(temp));
	}

	final ChartDataPoint getDataPointByIndex(int i)
	{
		// A negative index, from a null point or a failed search, or an index with no override
		// also falls back to the series-level point.
		return i < 0 || !getDataPoints().hasPoint(i) ? getDataPointInternal() : getDataPoints().get(i);
	}

	final void refreshCache()
	{
		// Chart type 16 takes its values from the scene group, so only the format copy is rebuilt
		// for it.
		if (mChart.getChartType() != 16)
			fillValueCache();

		fillFormulaCache();
	}

	private void fillValueCache()
	{
		if (getValuesSource().getData() == null)
			return;

		if (getValuesSource().hasErrors())
		{
			// With errors, interpolated points are appended from the last non-null index up to the
			// category count; an index of 2 and a count of 5 add points for 2, 3 and 4.
			int start = getValuesSource().getData().getLastNonNullIndex();
			for (int i = start; i < getCategoryCount(); i++)
				getValuesSource().getData().addPoint(getValuesSource().interpolate(i));
		}
		else if (getValuesSource().getData().getCount() == 0)
		{
			// An empty cache with a nonzero length is marked overridden and filled with
			// index-plus-one constants, so a length of 3 gives values 1, 2 and 3.
			getValuesSource().markOverridden(true);

			for (int i = 0; i < getValuesSource().getData().getLength(); i++)
				getValuesSource().getData().addPoint(new ConstantDataPoint(i, i + 1));
		}
	}

	private void fillFormulaCache()
	{
		if (getCategorySource() == null || getCategorySource().getData() == null)
			return;

		int type = getCategorySource().getData().getState();
		boolean isInverted = getCategorySource().getData().isInverted();
		// A new cache replaces the old one on each call, so repeated refreshes do not pile up
		// points. It takes the category data's state, inversion, format code and length.
		getFormatSource().setData(new ChartValueCache(type, isInverted));
		getFormatSource().getData().setFormatCode(getCategorySource().getData().getRawFormatCode());
		getFormatSource().getData().setLength(getCategorySource().getData().getLength());

		if (getCategorySource().getSource() != null)
			getFormatSource().setSource(getCategorySource().getSource().copy());

		for (int i = 0; i < getCategorySource().getData().getLength(); i++)
		{
			ChartValuePoint f = getCategorySource().getPoint(i);
			// Points are cloned, so later edits to the format copy leave the category data
			// untouched.
			if (f != null)
				getFormatSource().getData().addPoint(f.clonePoint());
		}
	}

	final int getIndex()
	{
		return mIndex;
	}
	final void setIndex(int value)
	{
		mIndex = value;
	}

	final int getOrder()
	{
		return mOrder;
	}
	final void setOrder(int value)
	{
		mOrder = value;
	}

	final int getLineType()
	{
		return lineType;
	}
	final void setLineType(int value)
	{
		lineType = value;
	}

	final SeriesValues getResolvedSource()
	{
		if (mResolvedSource == null)
			mResolvedSource = resolveSource();

		return mResolvedSource;
	}

	final ChartValuePoint[] getSortedPointsArray()
	{
		return getSortedPoints();
	}

	private SeriesValues resolveSource()
	{
		// A series with no values of its own borrows the first series' values. They are used
		// directly when there is no category data, when the lengths agree or when the category
		// axis is shared.
		SeriesValues values = getValuesSource().isEmpty() ? this.getChart().getFirstSeries().getValuesSource() : getValuesSource();
		if (!values.isEmpty() && (getCategorySource().getData() == null || values.getData().getLength() == getCategorySource().getData().getLength() || this.isCategoryAxisShared()))
			return values;

		SeriesValues shared;
		// Otherwise a matching source from another group is preferred, and the unmatched values
		// are the last resort.
		if ((shared = findSharedSource()) != null)
			return shared;
		return values;
	}

	private SeriesValues findSharedSource()
	{
		// Only the first ChartAxisPair found under this series' chart is compared. Groups whose
		// primary axis has the same label index qualify, this chart's own group included.
		ChartAxisPair axisPair = NodeUtils.findOfType(this.mChart, ChartAxisPair.class);
		if (axisPair == null)
			return null;

		for (ChartGroupBase group : this.getChart().getContainer().getChartGroups())
		{
			ChartAxisPair pair = NodeUtils.findOfType(group, ChartAxisPair.class);
			if (pair != null && pair.getPrimaryAxis().getLabelIndex() == axisPair.getPrimaryAxis().getLabelIndex())
			{
				SeriesValues source = group.getFirstSeries().getValuesSource();
				if (!source.isEmpty())
				{
					int index = source.getData().getLastNonNullIndex();
					// A group's first series matches when its last non-null index or its length
					// equals that of this series' category data.
					if (index == this.getCategorySource().getData().getLastNonNullIndex() || source.getData().getLength() == this.getCategorySource().getData().getLength())
						return source;
				}
			}
		}
		return null;
	}

	private ItemCollection getChartGroup()
	{
		// Yields a group only for chart type 16 with a non-negative group index and a chart area;
		// otherwise null.
		return mChart.getChartType() == 16 && chartGroupIndex >= 0 && mChart.getChartArea() != null
				? mChart.getChartArea().getScene3D().getById(chartGroupIndex) : null;
	}

	/**
	 * Gets values for Y axis for the data series.
	 */
	final SeriesValues getValuesSource()
	{
		// For type 16 the result can be null; getPointCount and getDataPointAt check for that.
		if (mChart.getChartType() == 16)
			return getChartGroup() != null ? getChartGroup().findItem(4) : null;

		if (mValuesSource == null)
			mValuesSource = new SeriesValues();
		return mValuesSource;
	}

	/**
	 * Gets values for X axis for the index data series or labels for X axis ticks.
	 */
	final SeriesValues getCategorySource()
	{
		if (mChart.getChartType() == 16)
			return getChartGroup() != null ? getChartGroup().findItem(this.chartType == 5 || this.chartType == 6 ? 3 : 0) : null;

		if (mCategorySource == null)
			mCategorySource = new SeriesValues();
		return mCategorySource;
	}

	/**
	 * For internal use only.
	 * Holds a copy of the category data.
	 */
	final SeriesValues getFormatSource()
	{
		if (mFormatSource == null)
			mFormatSource = new SeriesValues();
		return mFormatSource;
	}

	/**
	 * Returns the number of points available for the series.
	 */
	final int getPointCount()
	{
		 // The category length wins when it is positive; 5 categories and 3 values give 5.
		 if (getCategorySource() != null && getCategorySource().getData() != null && getCategorySource().getData().getLength() > 0)
				return getCategorySource().getData().getLength();

		 return getValuesSource() != null && getValuesSource().getData() != null && getValuesSource().getData().getLength() > 0 ? getValuesSource().getData().getLength() : 0;
	}

	private int getCategoryCount()
	{
		// Uses the last non-null index of categories, then of values, and only when it is above
		// zero, so an index of 0 counts the same as no data.
		return getCategorySource().getData() != null && getCategorySource().getData().getLastNonNullIndex() > 0 ? getCategorySource().getData().getLastNonNullIndex() : (getValuesSource().getData() != null && getValuesSource().getData().getLastNonNullIndex() > 0 ? getValuesSource().getData().getLastNonNullIndex() : 0);
	}

	/**
	 * For internal use only.
	 */
	final SeriesValues getBubbleSource()
	{
		if (mBubbleSource == null)
			mBubbleSource = new SeriesValues();
		return mBubbleSource;
	}

	final ErrorBars getPrimaryErrorBars()
	{
		return mPrimaryErrorBars;
	}

	final ErrorBars getSecondaryErrorBars()
	{
		return mSecondaryErrorBars;
	}

	final ArrayList<Trendline> getTrendlines()
	{
		return mTrendlines;
	}

	final ChartTitle getNameObject()
	{
		return mNameObject;
	}
	final void setNameObject(ChartTitle value)
	{
		mNameObject = value;
	}

	/**
	 * For internal use only.
	 */
	@Override
	@ReservedForInternalUse
	@Deprecated
	public EndMarkerMap<DrawingElement> getExtensions()
	{
		return mExtensions;
	}
	@Override
    @ReservedForInternalUse
	@Deprecated
	public void setExtensions(EndMarkerMap<DrawingElement> value)
	{
		mExtensions = value;
	}

	final ChartGroupBase getChart()
	{
		return mChart;
	}

	final boolean hasCategories()
	{
		// Reads mCategorySource directly, so for chart type 16 it does not see the scene group's
		// categories.
		return mCategorySource != null && mCategorySource.getData() != null && mCategorySource.getData().getLastNonNullIndex() > 0;
	}

	final boolean hasExtendedData()
	{
		if (mExtensions == null)
			return false;

		DrawingElement extension;
		// The extension is found by its fixed key, and the series has extended data only when that
		// element's effects hold data.
		if ((extension = mExtensions.get("{02D57815-91ED-43cb-92C2-25804820EDAC}")) == null)
			return false;

		return extension.getEffects().getData() != null;
	}

	final SeriesValues getExtendedData()
	{
		// Unlike hasExtendedData, this creates the map and the keyed element when they are
		// missing.
		if (mExtensions == null)
			mExtensions = new EndMarkerMap<DrawingElement>();

		DrawingElement extension = DrawingElement.getOrCreate(mExtensions, "{02D57815-91ED-43cb-92C2-25804820EDAC}");
		return extension.getEffects();
	}

	final ValueColors getValueColors()
	{
		return mValueColors;
	}
	final void setValueColors(ValueColors value)
	{
		mValueColors = value;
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

	final String getNameRef()
	{
		return nameRef;
	}
	final void setNameRef(String value)
	{
		nameRef = value;
	}

	final int getAxisId()
	{
		return axisId;
	}
	final void setAxisId(int value)
	{
		axisId = value;
	}

	final int getChartGroupIndex()
	{
		return chartGroupIndex;
	}
	final void setChartGroupIndex(int value)
	{
		chartGroupIndex = value;
	}

	final int getBubbleIndex()
	{
		return bubbleIndex;
	}
	final void setBubbleIndex(int value)
	{
		bubbleIndex = value;
	}

	final SeriesLayoutProperties getLayoutProperties()
	{
		if (mLayoutProperties == null)
			mLayoutProperties = new SeriesLayoutProperties();
		return mLayoutProperties;
	}

	final boolean isCategoryAxisShared()
	{
		// Type 6 always shares the category axis; other types share it only when the chart is a
		// bubble type.
		switch (this.getChart().getChartType())
		{
			case 6:
				return true;
			default:
				return this.getChart().isBubbleType();
		}
	}

	final boolean isBubbleType()
	{
		return this.getChart().isBubbleType();
	}

	final boolean isPieType()
	{
		return this.getChart().isPieType();
	}

	final DataSeriesCache getDataCache()
	{
		return mDataCache;
	}

	private ChartSeries parentSeries;
	private int chartType;
	private boolean hidden;
	/**
	 * Line type 6 is the default for a new series.
	 */
	private int lineType = 6;
	private SeriesValues mValuesSource;
	private SeriesValues mResolvedSource;
	private SeriesValues mCategorySource;
	private SeriesValues mFormatSource;
	private SeriesValues mBubbleSource;
	private boolean mSmooth;
	private boolean mHasDataLabels;
	private int mIndex;
	private int mOrder;
	private ChartDataLabelCollection mDataLabels;
	private ArrayList<Trendline> mTrendlines = new ArrayList<Trendline>();
	private ChartTitle mNameObject;
	private ChartDataPoint mDataPoint;
	private ChartDataPointCollection mDataPoints;
	private ErrorBars mPrimaryErrorBars;
	private ErrorBars mSecondaryErrorBars;
	private ChartGroupBase mChart;
	/**
	 * Sorted points built by getSortedPoints.
	 */
	private ChartValuePoint[] mCachedPoints;
	private EndMarkerMap<DrawingElement> mExtensions;
	private ValueColors mValueColors;
	private String nameRef;
	/**
	 * The values -1 in axisId, chartGroupIndex and bubbleIndex mean none is set; a chartGroupIndex
	 * of -1 makes getChartGroup return null.
	 */
	private int axisId = -1;
	private int chartGroupIndex = -1;
	private int bubbleIndex = -1;
	private SeriesLayoutProperties mLayoutProperties;
	private DataSeriesCache mDataCache = new DataSeriesCache();

	protected Object memberwiseClone()
	{
		try
		{
			// The class implements Cloneable, so super.clone is not expected to throw; the checked
			// exception is wrapped as an IllegalStateException.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
