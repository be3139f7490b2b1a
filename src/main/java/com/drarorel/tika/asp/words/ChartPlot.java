/*
 * Holds a chart's groups and its axes, with axes keyed by label index, and prepares them for
 * rendering. layoutAll is the main path. It passes the build context to every axis, then handles
 * each group that has markers: it computes the group's plot rectangle, gives that rectangle to the
 * group's primary and value axes, and feeds series values, error bars, trendlines and display-unit
 * scaling into the axes' point sets. When two or more groups exist, hidden axes in each direction
 * are then merged into a main axis so that both share a scale. cloneChartPlot makes a deep copy
 * whose axes point at the copied groups.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;

/// <summary>
  /// Holds the chart groups and axes of a chart and lays them out.
  /// </summary>
final class ChartPlot extends BaseNode implements Cloneable
{
  ChartPlot(DmlChart chart)
  {
    mChart = chart;
  }

  void addWarning(int type, String description)
  {
    mChart.addWarning(type, description);
  }


  void addAxis(ChartAxis axis)
  {
    axis.setParentContext(this);
    // Axes are stored by label index, so adding an axis whose index is already in use replaces the
    // earlier one; mergeAxis relies on this when it stores a copy under a hidden axis's index.
    mAxes.set(axis.getLabelIndex(), axis);
  }

   void addChartGroup(ChartGroupBase value)
  {
    value.setOwner(this);
    // Groups keep insertion order; getFirstChartGroup and isFirstGroupDoughnut read index 0.
    NodeUtils.add(mChartGroups, value);
  }

  ChartAxis getAxis(int axisId)
  {
    return mAxes.get(axisId);
  }

  /**
   * The axis with preferredAxisId wins if its cross axis id matches. Otherwise the first matching
   * axis in map order is used, and the preferred axis is returned if none matches.
   */
  ChartAxis findAxisById(int axisId, int preferredAxisId)
  {
    ChartAxis retVal = getAxis(preferredAxisId);

    if (retVal.getCrossAxisId() == axisId)
    {
      return retVal;
    }

    for (ChartAxis i : mAxes.values())
    {
      ChartAxis axis = i;
      if (axis.getCrossAxisId() == axisId)
      {
        retVal = axis;
        break;
      }
    }
    return retVal;
  }

  private void updateAxes(ChartBuildContext context)
  {
    for (ChartAxis i : mAxes.values())
    {
      ChartAxis axis = i;

      // Every axis gets the current context before any group is laid out, so layout work below
      // sees it.
      axis.setRenderContext(context);
    }
  }

  ChartPlot cloneChartPlot()
  {
    // The clone is shallow at first; each reference field that must not be shared with the
    // original is replaced below.
    ChartPlot newOptions = (ChartPlot)memberwiseClone();

    if (mDataTable != null)
    {
      newOptions.mDataTable = mDataTable.copy();
    }

    if (mLayout != null)
    {
      newOptions.mLayout = mLayout.deepClone();
    }

    if (mFormatting != null)
    {
      newOptions.mFormatting = mFormatting.copy();
    }

    if (mChartGroups != null)
    {
      ArrayList<ChartGroupBase> groups = new ArrayList<ChartGroupBase>();

      for (ChartGroupBase i : mChartGroups)
      {
        ChartGroupBase group = i;

        ChartGroupBase newGroup = group.deepCopy();
        // The owner is reset so that each copied group refers to the new plot, not the original.
        newGroup.setOwner(newOptions);
	NodeUtils.add(groups, newGroup);
      }
	  newOptions.mChartGroups = groups;
    }
    // Clearing the cache makes the copy rebuild its visible list from its own groups instead of
    // sharing the original's list.
    newOptions.mVisibleChartGroups = null;

    if (mTitle != null)
    {
      newOptions.mTitle = mTitle.deepCopy();
    }

    newOptions.mCategories = BaseNode.cloneExtensions(mCategories);
    // The shallow clone still shares the original map, so a new map is needed before addAxis to
    // keep the original's axes untouched.
    newOptions.mAxes = new IdMap2<ChartAxis>();

    for (ChartAxis i : mAxes.values())
    {
      ChartAxis axis = i;
      ChartAxis newAxis = axis.copyAxis();

      newOptions.addAxis(newAxis);

      // The axis's group is found by position in the original list and mapped to the same position
      // in the copied list; an axis whose group is not in the list gets null.
      int index = mChartGroups.indexOf(axis.getChart());

      newAxis.setChart(index < 0 ? null : newOptions.mChartGroups.get(index));
    }

    newOptions.setExtensions(getExtensions());

    return newOptions;
  }

  boolean hasSingleNestedGroup()
  {
    // True only when exactly one group exists and that group reports single series labels.
    return mChartGroups.size() == 1 ? getFirstChartGroup().hasSingleSeriesLabels() : false;
  }

  /**
   * True when a chart group of the plot stacks its series: its grouping (slot 12) is stacked or
   * percent stacked.
   */
  boolean isStacked()
  {
    for (ChartGroupBase group : mChartGroups)
    {
      if (AxisFormats.isStackedGrouping(group))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * A surface group (types 13 and 14) takes its legend bands from the value axis ticks, which are
   * only final once the plot area is laid out, so its legend is built again after that.
   */
  boolean isLegendRebuildRequired()
  {
    for (ChartGroupBase group : mChartGroups)
    {
      if (group.getChartType() == 13 || group.getChartType() == 14)
      {
        return true;
      }
    }
    return false;
  }

  ArrayList<ChartGroupBase> getChartGroups()
  {
    return mChartGroups;
  }

  ArrayList<ChartGroupBase> getVisibleChartGroups()
  {
    // Built lazily once, leaving out groups whose isEmpty is true; afterwards the cached list is
    // returned as is.
    if (mVisibleChartGroups == null)
    {
      mVisibleChartGroups = new ArrayList<ChartGroupBase>();

      for (ChartGroupBase i : mChartGroups)
      {
	ChartGroupBase group = i;

        if (!group.isEmpty())
        {
          NodeUtils.add(mVisibleChartGroups, group);
        }
      }
    }
    return mVisibleChartGroups;
  }

  ChartGroupBase getFirstChartGroup()
  {
    // Null when there are no groups, which is why isFirstGroupDoughnut checks for null first.
    return mChartGroups.size() > 0 ? mChartGroups.get(0) : null;
  }

  DmlChart getChart()
  {
    return mChart;
  }
  void setChart(DmlChart value)
  {
    mChart = value;
  }

  IdMap2<ChartAxis> getAxes()
  {
    return mAxes;
  }

  /**
   * The data table shown with the plot (c:dTable); null when the chart has none.
   */
  AxisOptions getDataTable()
  {
    return mDataTable;
  }
   void setDataTable(AxisOptions value)
  {
    mDataTable = value;
  }

  ChartRect getLayout()
  {
    return mLayout;
  }
  void setLayout(ChartRect value)
  {
    mLayout = value;
  }

  ChartShapeProperties getFormatting()
  {
    if (mFormatting == null)
    {
      // Created on first read, so callers never get null here.
      mFormatting = new ChartShapeProperties();
    }
    return mFormatting;
  }

  boolean isFirstGroupDoughnut()
  {
    return getFirstChartGroup() != null && getFirstChartGroup().getChartType() == 14;
  }

  ElementProperties getTitle()
  {
    return mTitle;
  }
  void setTitle(ElementProperties value)
  {
    mTitle = value;
  }

   EndMarkerMap<DrawingElement> getCategories()
  {
    return mCategories;
  }
    void setCategories(EndMarkerMap<DrawingElement> value)
  {
    mCategories = value;
  }

  void layoutAll(RectF target, ChartBuildContext context) throws Exception
  {
    updateAxes(context);
    int maxCategory = 0;

    for (ChartGroupBase i : mChartGroups)
    {
      ChartGroupBase group = i;

      // Only groups that report markers are laid out, and each such group is cast to
      // ChartAxisPair, so it must implement that type.
      if (group.hasMarkers())
      {
	ChartAxisPair groupAxes = (ChartAxisPair)group;

        groupAxes.getPrimaryAxis().setChart(group);
        // The value axis's side alignment is passed as the isVertical flag that layoutGroup uses
        // for 3D depth.
        RectF rect = layoutGroup(group, target, context, groupAxes.getValueAxis().isSideAligned());
        groupAxes.getPrimaryAxis().setLayoutContext(rect);
        groupAxes.getValueAxis().setLayoutContext(rect);
        int count = maxSeriesPoints(group);

        // maxCategory is set once, by the first group whose primary axis is visible and whose
        // count is nonzero; later groups leave it unchanged.
        if (maxCategory == 0 && !groupAxes.getPrimaryAxis().getHidden())
        {
          maxCategory = count;
        }

        for (ChartSeries j : group.getSeries())
        {
	  ChartSeries series = j;

          if (series.hasCategories())
          {
            layoutSeries(series, groupAxes, count, maxCategory, group);
          }
        }

        // Raw grouping value 1 sets crosses-default and value 2 sets custom layout on the value
        // axis.
        groupAxes.getValueAxis().setCrossesDefault(isType1Group(group));
        groupAxes.getValueAxis().setCustomLayout(isType2Group(group));
        // The flags are OR-ed, so once any group sets one it stays set for that axis.
        groupAxes.getValueAxis().setTickLabelSpaced(groupAxes.getValueAxis().isTickLabelSpaced() | group.is3DType());
        groupAxes.getValueAxis().setLabelsDisplaced(groupAxes.getValueAxis().isLabelsDisplaced() | group.getChartType() == 13);
      }
    }

    // Normalizing runs after every group has filled its axes, so merged scales see complete point
    // sets.
    normalizeAxes();
  }

  private static void layoutSeries(ChartSeries series, ChartAxisPair groupAxes, int count, int maxCategory, ChartGroupBase group)
  {
    // The primary axis is fed when the series has values, or when that axis has no points yet.
    if (!series.getValuesSource().isEmpty() || !groupAxes.getPrimaryAxis().getFormatting().hasPoints())
    {
      applyAxisFormat(series.getValuesSource(), groupAxes.getPrimaryAxis());
      if (groupAxes.getPrimaryAxis().getHidden())
      {
        // count is local to this call; for a hidden primary axis it becomes maxCategory, or the
        // category data length when maxCategory is 0, e.g. 0 and 6 categories give 6.
        count = maxCategory == 0 ? series.getCategorySource().getData().getLength() : maxCategory;
      }
      thinTickLabels(groupAxes, series);

      // Primary error bar points are added while the axis has no points, or for the series with
      // index 0.
      if (!groupAxes.getPrimaryAxis().getFormatting().hasPoints() || series.getIndex() == 0)
      {
        groupAxes.getPrimaryAxis().getFormatting().addErrorBarPoints(series.getResolvedSource(), series.getPrimaryErrorBars(), count);
      }
      groupAxes.getPrimaryAxis().getFormatting().applyDataLabelOffset(series.getBubbleSource(), group);
    }

    // The value axis always receives the secondary error bar points, bounded by the series' point
    // count.
    groupAxes.getValueAxis().getFormatting().addErrorBarPoints(series.getCategorySource(), series.getSecondaryErrorBars(), series.getPointCount());
    groupAxes.getValueAxis().getFormatting().applyDataLabelOffset(series.getBubbleSource(), group);
    applyDisplayUnit(groupAxes, series);

    layoutSeriesPoints(groupAxes, series);
  }

  private static void layoutSeriesPoints(ChartAxisPair groupAxes, ChartSeries series)
  {
    for (Trendline i : series.getTrendlines())
    {
      Trendline point = i;

      // Invalid trendlines are skipped; trend points go to the primary axis and forecast points to
      // the value axis, both without error bars.
      if (point.isValid())
      {
        groupAxes.getPrimaryAxis().getFormatting().addErrorBarPoints(point.getPoints(), null, point.getPoints().getData().getLength());
        groupAxes.getValueAxis().getFormatting().addErrorBarPoints(point.getForecastPoints(), null, point.getForecastPoints().getData().getLength());
      }
    }
  }

  private static void applyDisplayUnit(ChartAxisPair groupAxes, ChartSeries series)
  {
    if (!groupAxes.getValueAxis().getDisplayUnit().isEnabled())
    {
      return;
    }

    for (int i = 0; i < series.getPointCount(); i++)
    {
      NumberFormatValue point = NodeUtils.cast(series.getFormatSource().getPoint(i), NumberFormatValue.class);
      // NaN points keep their scale; every other point takes the display unit's scale.
      if (!ChartValuePoint.isNaNPoint(point))
      {
        point.setScale(groupAxes.getValueAxis().getDisplayUnit().getScale());
      }
    }
  }

  private static void thinTickLabels(ChartAxisPair groupAxes, ChartSeries series)
  {
    // The primary axis switches to a linear scale only for a date axis with no points yet and a
    // nonempty, error-free value source of type 1.
    if (groupAxes.getPrimaryAxis().isDateAxis() && !groupAxes.getPrimaryAxis().getFormatting().hasPoints() && !series.getValuesSource().isEmpty() && !series.getValuesSource().hasErrors() && series.getValuesSource().getType() == 1)
    {
      groupAxes.getPrimaryAxis().setFormatting(new LinearAxisScale(groupAxes.getPrimaryAxis()));

      // Units are truncated to int with a floor of 1, e.g. a major unit of 0.5 gives (int)0, so
      // spacing becomes 1.
      groupAxes.getPrimaryAxis().setTickLabelSpacing(Math.max(1, (int)groupAxes.getPrimaryAxis().getMajorUnit()));
      groupAxes.getPrimaryAxis().setTickMarkSpacing(Math.max(1, (int)groupAxes.getPrimaryAxis().getMinorUnit()));
    }
  }

  private static int maxSeriesPoints(ChartGroupBase group)
  {
    int count = 0;

    for (ChartSeries series : group.getSeries())
    {
      if (series.hasCategories())
      {
	int pointCount = series.getPointCount();

        // When both sources have data and the values have errors, the count is cut to the shorter
        // length, e.g. 8 categories and 5 values give 5.
        if (series.getValuesSource().getData() != null && series.getValuesSource().getData().getLength() > 0 && series.getValuesSource().hasErrors() && series.getCategorySource().getData() != null && series.getCategorySource().getData().getLength() > 0)
        {
          pointCount = Math.min(series.getCategorySource().getData().getLength(), series.getValuesSource().getData().getLength());
        }
        // The result is the largest count over series with categories, or 0 if none have
        // categories.
        count = Math.max(count, pointCount);
      }
    }
    return count;
  }

  private void normalizeAxes() throws Exception
  {
    if (mChartGroups.size() < 2 || mAxes.getCount() == 0)
    {
      return;
    }

    // The horizontal direction (false) is aligned first, then the vertical.
    boolean[] sides = new boolean[]{false, true};
    for (int i = 0; i < 2; i++)
    {
      alignAxesByDirection(sides[i]);
    }
  }

  private void alignAxesByDirection(boolean isVertical) throws Exception
  {
    ArrayList<ChartAxis> hiddenAxes = new ArrayList<ChartAxis>();
    ChartAxis mainAxis = null;

    for (ChartAxis i : mAxes.values())
    {
      ChartAxis axis = i;

      // The last visible axis in map order for this direction becomes the main axis; hidden ones
      // are collected for merging.
      if (axis.isSideAligned() == isVertical)
      {
        if (axis.getHidden())
        {
          NodeUtils.add(hiddenAxes, axis);
        }
        else
        {
          mainAxis = axis;
        }
      }
    }

    // Only in the vertical pass does the first hidden axis serve as main when no visible one
    // exists; it then also stays in the list, so mergeAxis is called with it as both axes.
    if (mainAxis == null && isVertical && !hiddenAxes.isEmpty())
    {
      mainAxis = hiddenAxes.get(0);
    }

    if (mainAxis != null)
    {
      for (ChartAxis i : hiddenAxes)
      {
        ChartAxis hiddenAxis = i;

        mergeAxis(mainAxis, hiddenAxis);
      }
    }
  }

  /// <summary>
  /// Replaces the hidden axis with a hidden copy of the main axis.
  /// </summary>
  private void mergeAxis(ChartAxis mainAxis, ChartAxis hiddenAxis) throws Exception
  {
    // Scales are synced before the type checks, so that step runs even when the merge stops early.
    syncAxisScales(mainAxis, hiddenAxis);

    boolean hiddenUnaligned = hiddenAxis.getType() == 2 && !hiddenAxis.isSideAligned();
    boolean sameAxisTypes = mainAxis.getType() == hiddenAxis.getType();

    // The copy is made only when the hidden axis is type 2 and not side aligned, or when both axes
    // share a type.
    if (!hiddenUnaligned && !sameAxisTypes)
    {
      return;
    }

    if (mainAxis.getChart().isRadarType())
    {
      return;
    }

    // The copy takes the hidden axis's label index and cross id, so storing it replaces the hidden
    // axis in the map; cleared gridlines and the hidden flag keep it from drawing anything itself.
    ChartAxis autoAxis = mainAxis.copyAxis();
    autoAxis.setLabelIndex(hiddenAxis.getLabelIndex());
    autoAxis.setCrossAxisId(hiddenAxis.getCrossAxisId());
    autoAxis.getCrossAxis().setCrossBetween(mainAxis.getCrossAxis().getCrossBetween());
    autoAxis.setMajorGridlines((AxisLabelFormat)null);
    autoAxis.setMinorGridlines((AxisLabelFormat)null);
    autoAxis.setHidden(true);

    mAxes.set(autoAxis.getLabelIndex(), autoAxis);

    if (!hiddenAxis.isCategoryAxis())
    {
      return;
    }

    for (ChartSeries series : hiddenAxis.getChart().getSeries())
    {
      // If only the main axis holds category data, the hidden group's series take values from the
      // main group's first series, set directly when empty or copied point by point otherwise;
      // else each series is formatted against the copy.
      if (mainAxis.isCategoryAxis() && mainAxis.hasCategoryData() && !hiddenAxis.hasCategoryData())
      {
        if (series.getValuesSource().isEmpty())
        {
          series.getValuesSource().setData(mainAxis.getChart().getFirstSeries().getValuesSource().getData());
        }
        else
        {
          series.getValuesSource().getData().copyPointsFrom(mainAxis.getChart().getFirstSeries().getValuesSource().getData());
        }
      }
      else
      {
        applyAxisFormat(series.getValuesSource(), autoAxis);
      }
    }
  }

  private static void syncAxisScales(ChartAxis mainAxis, ChartAxis hiddenAxis)
  {
    // Both axes must already hold points, or nothing is synced.
    if (!mainAxis.getFormatting().hasPoints() || !hiddenAxis.getFormatting().hasPoints())
    {
      return;
    }

    // Two type-0 axes are trimmed against the main axis's fixed minimum and maximum before their
    // extremes are compared.
    if (hiddenAxis.getType() == 0 && mainAxis.getType() == hiddenAxis.getType())
    {
      boolean[] directions = new boolean[]{false, true};
      for (int i1 = 0; i1 < 2; i1++)
      {
        trimAxisValues(mainAxis, hiddenAxis, directions[i1]);
      }
    }

    syncAxisValues(mainAxis, hiddenAxis);
  }

  private static void syncAxisValues(ChartAxis mainAxis, ChartAxis hiddenAxis)
  {
    // Only applies when the hidden axis is type 2, the main axis is not logarithmic and both types
    // match.
    if (hiddenAxis.getType() != 2 || mainAxis.isLogScale())
    {
      return;
    }

    if (mainAxis.getType() != hiddenAxis.getType())
    {
      return;
    }

    boolean[] directions = new boolean[]{false, true};
    for (int i = 0; i < 2; i++)
    {
      // Direction false compares first points and keeps the smaller; true compares last points and
      // keeps the larger, e.g. a main last value of 10 and a hidden last value of 12 put the
      // hidden point into the main set.
      float increment = directions[i] ? +1.0f : -1.0f;
      int hiddenDataIndex = directions[i] ? mainAxis.getFormatting().getPointSet().getCount() - 1 : 0;
      int dataIndex = directions[i] ? hiddenAxis.getFormatting().getPointSet().getCount() - 1 : 0;
      ChartValuePoint hiddenExtremum = mainAxis.getFormatting().getPointSet().get(hiddenDataIndex);
      ChartValuePoint extremum = hiddenAxis.getFormatting().getPointSet().get(dataIndex);
      if (increment * extremum.getValue() > increment * hiddenExtremum.getValue())
      {
        mainAxis.getFormatting().getPointSet().set(hiddenDataIndex, extremum);
      }
    }
  }

  /// <summary>
  /// Removes hidden axis points lying beyond the main axis's fixed maximum or minimum.
  /// </summary>
  private static void trimAxisValues(ChartAxis mainAxis, ChartAxis hiddenAxis, boolean maximum)
  {
    float factor = maximum ? +1.0f : -1.0f;
    // Nothing is trimmed when that limit is automatic.
    boolean fixedValue = maximum ? !mainAxis.getScaling().getMaximum().isAuto() : !mainAxis.getScaling().getMinimum().isAuto();
    float referenceValue = (float)(maximum ? mainAxis.getScaling().getMaximum().getValue() : mainAxis.getScaling().getMinimum().getValue());

    if (!fixedValue)
    {
      return;
    }

    // Where the main point at i lies beyond the limit, the hidden point at the same index is
    // removed; for a fixed minimum of 0 and a main value of -3, -1·-3 = 3 > 0.
    for (int i = mainAxis.getFormatting().getPointSet().getCount() - 1; i >= 0; i--)
    {
      if (factor * mainAxis.getFormatting().getPointSet().get(i).getFloatValue() > factor * referenceValue)
      {
        if (hiddenAxis.getFormatting().getPointSet().containsKey(i))
        {
          hiddenAxis.getFormatting().getPointSet().remove(i);
        }
      }
    }
  }

  RectF layoutGroup(ChartGroupBase group, RectF target, ChartBuildContext context, boolean isVertical)
  {
    if (group.isRadarType())
    {
      // Radar groups get a square of two-thirds the shorter side at the target origin, e.g.
      // 300×240 gives 160×160.
      float side = Math.min(target.getWidth(), target.getHeight()) * 2 / 3;

      return new RectF(target.getX(), target.getY(), side, side);
    }
    else if (group.is3DType())
    {
      float leftOffset = 0f;
      float topOffset = 0f;
      float totalHeight = isVertical ? target.getWidth() : target.getHeight();
      // Each point's share of the extent, plus two default line widths, sizes the bar depth.
      float barHeight = totalHeight / group.getMaxPointCount() + 2 * context.getMetrics().defaultLineWidth;
      float barDepth = AxisFormats.barWidth(group, barHeight, mChart.getTextFormat().getDepthPercent());

      // Depth is projected on each axis with the sine of the chart's Y and X rotation.
      leftOffset += barDepth * (float)Math.sin(MathUtil.degreesToRadians(mChart.getTextFormat().getRotationY()));
      topOffset += barDepth * (float)Math.sin(MathUtil.degreesToRadians(mChart.getTextFormat().getRotationX()));

      int groupIndex = (Integer)group.getChartData().getRawValue(12);

      // Offsets grow with the series count unless the group is stacked or it is type 11 with
      // grouping value 0; types 13 and 14 count one series fewer.
      if (!AxisFormats.isStackedGrouping(group) && (group.getChartType() != 11 || groupIndex != 0))
      {
	int numberOfGroups = group.getChartType() == 13 || group.getChartType() == 14 ? group.getSeries().size() - 1 : group.getSeries().size();

        leftOffset *= numberOfGroups;
        topOffset *= numberOfGroups;
      }

      // The ratio shrinks the height so height plus depth fits, e.g. height 200 and offset 50 give
      // 200/250 = 0.8.
      float ratio = target.getHeight() / (target.getHeight() + Math.abs(topOffset));

      float h = target.getHeight() * ratio * computeBarWidthRatio(group, ratio);
      float w = target.getWidth() * (target.getWidth() / (target.getWidth() + Math.abs(leftOffset)));

      return new RectF(target.getX(), target.getY(), w, h);
    }
    else
    {
      // Flat, non-radar groups use the target unchanged.
      return target;
    }
  }

  private float computeBarWidthRatio(ChartGroupBase group, float ratio)
  {
    float retVal = 1.0f;
    int maxCategoryPoints = 0;

    if (!group.isEmpty())
    {
      for (ChartSeries series : group.getSeries())
      {
        if (series.hasCategories() && maxCategoryPoints < series.getPointCount())
        {
          maxCategoryPoints = series.getPointCount();
        }
      }
    }

    // With one category point the ratio is 1/(2·ratio), e.g. 0.8 gives 0.625.
    if (maxCategoryPoints == 1)
    {
      return 1.0f / (ratio * 2.0f);
    }

    // The cast requires the group to implement ChartAxisGroup.
    ChartAxisGroup axisGroup = (ChartAxisGroup)group;

    if (axisGroup.getSecondaryAxis() != null && group.getChartType() != 14)
    {
      // A ratio other than 1 is only used with a secondary axis and a chart type other than 14;
      // type 1 uses fixed thresholds, other types depend on X rotation.
      retVal = group.getChartType() == 1 ? computeStaticGapRatio(group, ratio) : computeGapRatio(group, ratio, 1.0f);
    }

    return retVal;
  }

  private float computeGapRatio(ChartGroupBase group, float ratio, float retVal)
  {
    // With zero X rotation the passed-in value is returned unchanged.
    if (mChart.getTextFormat().getRotationX() != 0)
    {
      if (group.getSeries().size() == 1)
      {
        retVal = ratio < 0.85 ? 0.67f : 0.49f;
      }
      else
      {
        retVal = ratio < 0.84 ? 0.86f : 0.55f;
      }
    }
    return retVal;
  }

  private static float computeStaticGapRatio(ChartGroupBase group, float ratio)
  {
    float retVal;
    if (group.getSeries().size() == 1)
    {
      retVal = ratio < 0.85 ? 0.67f : 0.45f;
    }
    else
    {
      retVal = ratio < 0.83 ? 0.85f : 0.55f;
    }

    return retVal;
  }

  private static void applyAxisFormat(SeriesValues source, ChartAxis axis)
  {
    if (!axis.isCategoryAxis())
    {
      return;
    }
    else if (axis.isDateAxis() && source.hasErrors() || axis.getCategoryType() == 2 && !source.isEmpty() && source.getType() == 2)
    {
      return;
    }
    else if (source.getData() != null && source.getData().getState() == 2)
    {
      if (axis.getCategoryType() == 0 && source.hasErrors() && !axis.getChart().isRadarType())
      {
        return;
      }

      source.getData().applyFormat(axis.getFormatCode(), axis.getFormat() == null || FormatCodeHelper.isGeneralFormat(axis.getFormat().getFormatCode()), source.hasErrors());
    }
  }

  private static boolean isType1Group(ChartGroupBase group)
  {
    int groupType = (Integer)group.getChartData().getRawValue(12);

    return groupType == 1;
  }

  private static boolean isType2Group(ChartGroupBase group)
  {
    int groupType = (Integer)group.getChartData().getRawValue(12);

    return groupType == 2;
  }

  boolean hasZeroLayoutMode()
  {
    // True only when a layout exists and its target is 0.
    return mLayout != null && mLayout.getLayoutTarget() == 0 ? true : false;
  }

  private ArrayList<ChartGroupBase> mChartGroups = new ArrayList<ChartGroupBase>();
  private ArrayList<ChartGroupBase> mVisibleChartGroups;

  private IdMap2<ChartAxis> mAxes = new IdMap2<ChartAxis>();

  private AxisOptions mDataTable;

  private ChartRect mLayout;

  private ChartShapeProperties mFormatting;

  private EndMarkerMap<DrawingElement> mCategories;

  private ElementProperties mTitle;

  private DmlChart mChart;
  private Object memberwiseClone()
  {
    try
    {
      // The class implements Cloneable, so the catch wraps an unexpected failure in an unchecked
      // exception.
      return clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
