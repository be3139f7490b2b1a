/*
 * Groups the chart types and axes of one plot area and prepares them for rendering. Chart types
 * are kept in insertion order, and axes are kept in a map keyed by axis group; each one is given
 * this group as its context when added. layoutCharts first hands the render context to every axis.
 * Then, for each chart type that supports markers, it sizes that type's axes with computeBounds
 * and feeds each series' values, categories, error values and trendlines into the axis options.
 * With two or more chart types, validateAxes then folds hidden axes into a visible axis of the
 * same kind. copy yields a deep copy whose children point back at the new group.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.MathUtil;
import tika.words.internal.Rect;
import java.util.ArrayList;

final class ChartGroup extends AbstractExtensible implements Cloneable {
  /**
   * Makes a shallow copy through Object.clone and rethrows the checked exception unchecked. copy
   * relies on this and then replaces each owned field.
   */
  private Object memberwiseClone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException ex) {
      throw new IllegalStateException(ex);
    }
  }

  ChartGroup(ChartTitleModel context) {
    this.context = context;
  }

  /**
   * Passes the property and value straight to the context's warn method; nothing is stored in this
   * group.
   */
  void setContextProperty(int property, String value) {
    context.warn(property, value);
  }

  /**
   * Sets the axis's document context to this group before storing it. An axis with the same axis
   * group replaces the one already in the map.
   */
  void addAxis(ChartAxis axis) {
    axis.setDocumentContext(this);
    this.axes.set(axis.getAxisGroup(), axis);
  }

  /**
   * The type gets this group as its context before it is appended, so a type can reach the group
   * it belongs to.
   */
  void addChartType(ChartGroup2 type) {
    type.setContext(this);
    CollectionUtil.add(this.chartTypes, type);
  }

  ChartAxis getAxis(int axisGroup) {
    return this.axes.get(axisGroup);
  }

  /**
   * Tries the axis stored under hint first. If that axis's cross axis id differs, this returns the
   * first axis in map order whose cross axis id equals crossId. If none matches, it returns the
   * hint axis anyway. The hint axis must exist, because its cross axis id is read before any
   * search.
   */
  ChartAxis findAxis(int crossId, int hint) {
    ChartAxis result = this.getAxis(hint);
    if (result.getCrossAxisId() == crossId) {
      return result;
    }

    for (ChartAxis axis: this.axes.values()) {
      if (axis.getCrossAxisId() == crossId) {
        result = axis;
        break;
      }
    }

    return result;
  }

  /**
   * Every axis receives the render context before layoutCharts sets any metrics.
   */
  private void layoutAxes(RenderContext3 renderContext) {
    for (ChartAxis axis: this.axes.values()) {
      axis.setRenderContext(renderContext);
    }
  }

  /**
   * Starts from a shallow clone and replaces each owned object with a copy, so edits made through
   * the copy's fields do not reach this group. The non-empty cache is cleared so that it is
   * rebuilt from the copied types.
   */
  ChartGroup copy() {
    ChartGroup result = (ChartGroup) this.memberwiseClone();
    result.nonEmptyChartTypes = null;
    if (this.layout != null) {
      result.layout = this.layout.copy();
    }

    if (this.dataTable != null) {
      result.dataTable = this.dataTable.copy();
    }

    if (this.format != null) {
      result.format = this.format.copy();
    }

    // Copied chart types are re-parented to the new group, so they report the copy, not the
    // source, as their context.
    if (this.chartTypes != null) {
      ArrayList<ChartGroup2> types = new ArrayList<ChartGroup2>();
      for (ChartGroup2 item: this.chartTypes) {
        ChartGroup2 copy = item.deepCopy();
        copy.setContext(result);
        CollectionUtil.add(types, copy);
      }
      result.chartTypes = types;
    }

    if (this.title != null) {
      result.title = this.title.copy();
    }

    result.seriesData = this.<ElementProperties>deepCopy(this.seriesData);
    // Axes go into a fresh map; the cloned reference would otherwise share this group's map.
    result.axes = new FloatArrayMap<ChartAxis>();
    for (ChartAxis axis: this.axes.values()) {
      ChartAxis copy = axis.deepCopy();
      result.addAxis(copy);
      // Relinks an axis's chart by position. If the old chart sits at index 2 of this group's
      // types, the copy points at index 2 of the copied types; a chart not found in the list
      // leaves the copy with no chart.
      int seekResult = this.chartTypes.indexOf(axis.getChart());
      copy.setChart(
        seekResult < 0
          ? null
          : result.chartTypes.get(seekResult));
    }

    result.setExtensions(this.copyExtensions());
    return result;
  }

  /**
   * True only when exactly one chart type exists and that type reports a single series with
   * labels. Zero types or several types give false.
   */
  final boolean hasSingleChartType() {
    return this.chartTypes.size() == 1
      ? this.getFirstChartType().hasSingleSeriesWithLabels()
      : false;
  }

  ArrayList<ChartGroup2> getChartTypes() {
    return this.chartTypes;
  }

  /**
   * Built lazily on the first call and then reused. Types added or emptied afterwards are not
   * reflected until copy clears the cache on a new group.
   */
  ArrayList<ChartGroup2> getNonEmptyChartTypes() {
    if (this.nonEmptyChartTypes == null) {
      this.nonEmptyChartTypes = new ArrayList<ChartGroup2>();
      for (ChartGroup2 type: this.chartTypes) {
        if (!type.isEmpty()) {
          CollectionUtil.add(this.nonEmptyChartTypes, type);
        }
      }
    }

    return this.nonEmptyChartTypes;
  }

  /**
   * Returns null for an empty list instead of throwing.
   */
  ChartGroup2 getFirstChartType() {
    return this.chartTypes.size() > 0
      ? this.chartTypes.get(0)
      : null;
  }

  ChartTitleModel getContext() {
    return context;
  }

  void setContext(ChartTitleModel value) {
    context = value;
  }

  FloatArrayMap<ChartAxis> getAxes() {
    return axes;
  }

  AxisOptions getLayout() {
    return layout;
  }

  void setLayout(AxisOptions value) {
    layout = value;
  }

  Bounds getDataTable() {
    return dataTable;
  }

  void setDataTable(Bounds value) {
    dataTable = value;
  }

  /**
   * Creates an empty format on first access, so callers never receive null. copy only copies a
   * format that has already been created.
   */
  ShapeProperties2 getFormat() {
    if (this.format == null) {
      this.format = new ShapeProperties2();
    }

    return this.format;
  }

  /**
   * Compares the first chart type's code with 14; returns false when there are no chart types.
   */
  boolean isPieType() {
    return this.getFirstChartType() != null
      && this.getFirstChartType().getChartType() == 14;
  }

  ChartFormat getTitle() {
    return title;
  }

  void setTitle(ChartFormat value) {
    title = value;
  }

  ExtensionList<ElementProperties> getSeriesData() {
    return seriesData;
  }

  void setSeriesData(ExtensionList<ElementProperties> value) {
    seriesData = value;
  }

  /**
   * Only chart types that support markers are laid out, and each one is cast to ChartAxes, so
   * every such type must implement that interface. maxPoints takes the point count of the first
   * processed type whose primary axis is visible. It stays 0 until such a type is found, and
   * layoutSeries uses it for hidden primary axes.
   */
  void layoutCharts(Rect bounds, RenderContext3 renderContext) throws Exception {
    this.layoutAxes(renderContext);
    int maxPoints = 0;
    for (ChartGroup2 type: this.chartTypes) {
      if (!type.supportsMarkers()) {
        continue;
      }

      ChartAxes axes = (ChartAxes) type;
      axes.getPrimaryAxis().setChart(type);

      Rect tickBounds = this.computeBounds(
        type,
        bounds,
        renderContext,
        axes.getCategoryAxis().isValueAxisKind());

      axes.getPrimaryAxis().setMetrics(tickBounds);
      axes.getCategoryAxis().setMetrics(tickBounds);

      int seriesMaxPoints = maxSeriesPoints(type);

      if (maxPoints == 0 && !axes.getPrimaryAxis().getHidden()) {
        maxPoints = seriesMaxPoints;
      }

      // Series without category points contribute nothing to either axis.
      for (ChartSeries series: type.getSeries()) {
        if (!series.hasCategoryPoints()) {
          continue;
        }

        layoutSeries(
          series,
          axes,
          seriesMaxPoints,
          maxPoints,
          type);
      }

      // Chart data entry 12 sets the category axis mode: value 1 turns on automatic spacing, and
      // value 2 turns on custom layout.
      axes.getCategoryAxis().setAutoSpacingEnabled(isPrimaryType(type));
      axes.getCategoryAxis().setCustomLayoutEnabled(isSecondaryType(type));
      // These flags are combined with OR, so once any chart type sets one on a shared axis it
      // stays set for the rest of the loop.
      axes.getCategoryAxis().setValueAxisFlag(
        axes.getCategoryAxis().isValueAxisFlag() | type.isLineLike());

      axes.getCategoryAxis().setSpacingFixed(
        axes.getCategoryAxis().isSpacingFixed() | type.getChartType() == 13);
    }

    // Merging runs only after every chart type has fed its axes.
    this.validateAxes();
  }

  /**
   * Feeds one series into the primary and category axis options. If the series has no values and
   * the primary axis already holds points, the primary axis is left untouched. The category axis,
   * display units and trendline formats are applied in every case.
   */
  private static void layoutSeries(
    ChartSeries series,
    ChartAxes axes,
    int seriesMaxPoints,
    int chartMaxPoints,
    ChartGroup2 type
  ) {
    if (series.getValues().isEmpty()
      && axes.getPrimaryAxis().getAxisOptions().hasPoints()) {
      // no-op
    }
    else {
      applyFormatCode(series.getValues(), axes.getPrimaryAxis());
      // For a hidden primary axis, the label count becomes chartMaxPoints, or the category count
      // when no visible type has set one. For example, chartMaxPoints 0 with 5 categories gives 5.
      // The reassignment stays local to this call.
      if (axes.getPrimaryAxis().getHidden()) {
        seriesMaxPoints = chartMaxPoints == 0
          ? series.getCategories().getValues().getCount()
          : chartMaxPoints;
      }

      applyTickSpacing(axes, series);

      // Once the primary axis has points, only the series with index 0 adds labels to it again;
      // later series skip this step.
      if (!axes.getPrimaryAxis().getAxisOptions().hasPoints()
        || series.getIndex() == 0) {
        axes.getPrimaryAxis().getAxisOptions().applyLabels(
          series.getCachedValues(),
          series.getCategoryData(),
          seriesMaxPoints);
      }

      axes.getPrimaryAxis().getAxisOptions().padEndpoints(
        series.getBubbleSizes(),
        type);
    }

    axes.getCategoryAxis().getAxisOptions().applyLabels(
      series.getCategories(),
      series.getValueData(),
      series.getPointCount());

    axes.getCategoryAxis().getAxisOptions().padEndpoints(
      series.getBubbleSizes(),
      type);

    applyDisplayUnits(axes, series);
    applySeriesFormats(axes, series);
  }

  /**
   * Each valid trendline widens both axes: its X values go to the primary axis and its Y values to
   * the category axis, with no extra data.
   */
  private static void applySeriesFormats(ChartAxes axes, ChartSeries series) {
    for (Trendline trendline: series.getFormats()) {
      if (trendline.isValid()) {
        axes.getPrimaryAxis().getAxisOptions().applyLabels(
          trendline.getXValues(),
          null,
          trendline.getXValues().getValues().getPointCount());

        axes.getCategoryAxis().getAxisOptions().applyLabels(
          trendline.getYValues(),
          null,
          trendline.getYValues().getValues().getPointCount());
      }
    }
  }

  /**
   * Acts only when the category axis has an active display unit. In that case every present error
   * value of the series receives the unit's divisor, and missing values are skipped.
   */
  private static void applyDisplayUnits(ChartAxes axes, ChartSeries series) {
    if (!axes.getCategoryAxis().getDisplayUnit().isActive()) {
      return;
    }

    for (int index = 0; index < series.getPointCount(); ++index) {
      FormattedNumber item = CollectionUtil.cast(
        series.getErrorValues().getPoint(index),
        FormattedNumber.class);

      if (!CellValue.isMissing(item)) {
        item.setDivisor(axes.getCategoryAxis().getDisplayUnit().getDivisor());
      }
    }
  }

  /**
   * Applies when the primary axis is a category text axis with no points yet and the series has
   * non-blank values of kind 1. The axis options are then replaced by a default scale. Tick label
   * and tick mark spacing come from the major and minor units, truncated to int and raised to at
   * least 1; a major unit of 0.5 truncates to 0 and becomes 1.
   */
  private static void applyTickSpacing(ChartAxes axes, ChartSeries series) {
    if (axes.getPrimaryAxis().isCategoryTextAxis()
      && !axes.getPrimaryAxis().getAxisOptions().hasPoints()
      && !series.getValues().isEmpty()
      && !series.getValues().isBlank()
      && series.getValues().getValueKind() == 1) {

      axes.getPrimaryAxis().setAxisOptions(
        new DefaultAxisScale(axes.getPrimaryAxis()));

      axes.getPrimaryAxis().setTickLabelSpacing(Math.max(1,
        (int) axes.getPrimaryAxis().getMajorUnit()));

      axes.getPrimaryAxis().setTickMarkSpacing(Math.max(1,
        (int) axes.getPrimaryAxis().getMinorUnit()));
    }
  }

  /**
   * Returns the largest point count among series with category points, or 0 when there are none.
   * If a series' values are blank but both its values and its categories hold points, the smaller
   * of the two counts is used; 8 categories and 5 values gives 5.
   */
  private static int maxSeriesPoints(ChartGroup2 chartType) {
    int result = 0;
    for (ChartSeries series: chartType.getSeries()) {
      if (!series.hasCategoryPoints()) {
        continue;
      }

      int newPoints = series.getPointCount();
      if (series.getValues().getValues() != null
        && series.getValues().getValues().getPointCount() > 0
        && series.getValues().isBlank()
        && series.getCategories().getValues() != null
        && series.getCategories().getValues().getPointCount() > 0) {
        newPoints = Math.min(
          series.getCategories().getValues().getCount(),
          series.getValues().getValues().getCount());
      }

      result = Math.max(result, newPoints);
    }

    return result;
  }

  /**
   * With fewer than two chart types or no axes there is nothing to merge. Category-kind axes are
   * processed before value-kind axes.
   */
  private void validateAxes() throws Exception {
    if (this.chartTypes.size() < 2 || this.axes.getCount() == 0) {
      return;
    }

    for (boolean valueAxisKind: new boolean[]{ false, true }) {
      this.processAxes(valueAxisKind);
    }
  }

  /**
   * Among axes of the given kind, the last visible one in map order becomes the primary axis, and
   * every hidden one is merged into it. For value-kind axes with no visible axis, the first hidden
   * axis serves as the primary. For the other kind, nothing happens when no axis is visible.
   */
  private void processAxes(boolean valueAxisKind) throws Exception {
    ArrayList<ChartAxis> hiddenAxes = new ArrayList<ChartAxis>();
    ChartAxis primaryAxis = null;
    for (ChartAxis axis: this.axes.values()) {
      if (axis.isValueAxisKind() != valueAxisKind) {
        continue;
      }

      if (axis.getHidden()) {
        CollectionUtil.add(hiddenAxes, axis);
      }
      else {
        primaryAxis = axis;
      }
    }

    if (primaryAxis == null && valueAxisKind && !hiddenAxes.isEmpty()) {
      primaryAxis = hiddenAxes.get(0);
    }

    if (primaryAxis != null) {
      for (ChartAxis axis: hiddenAxes) {
        this.mergeAxis(primaryAxis, axis);
      }
    }
  }

  /**
   * First aligns the point ranges of both axes. A replacement is built only when the primary's
   * chart is not pie-like and either both axes share a type, or the other axis has type 2 and is
   * not of value-axis kind. The replacement is a hidden copy of the primary axis, without
   * gridlines, stored under the other axis's group and cross id. It therefore overwrites the other
   * axis in the map while keeping the primary's cross-axis position.
   */
  private void mergeAxis(ChartAxis primaryAxis, ChartAxis otherAxis) throws Exception {
    alignAxes(primaryAxis, otherAxis);
    boolean valueAxis = otherAxis.getType() == 2;
    if (!(valueAxis && !otherAxis.isValueAxisKind()
      || primaryAxis.getType() == otherAxis.getType())) {
      return;
    }

    if (primaryAxis.getChart().isPieLike()) {
      return;
    }

    ChartAxis axis = primaryAxis.deepCopy();
    axis.setAxisGroup(otherAxis.getAxisGroup());
    axis.setCrossAxisId(otherAxis.getCrossAxisId());
    axis.getCrossAxis().setAxisPosition(primaryAxis.getCrossAxis().getAxisPosition());
    axis.setMajorGridlines(null);
    axis.setMinorGridlines(null);
    axis.setHidden(true);

    this.axes.set(axis.getAxisGroup(), axis);

    // The series of the other axis's chart are adjusted only when that axis is a category axis.
    if (!otherAxis.isCategoryAxis()) {
      return;
    }

    // If the primary axis is a simple category axis and the other is not, each series takes the
    // values of the primary chart's first series: an empty series reuses them, and a non-empty one
    // has them appended. In every other case, the series values are formatted with the new axis.
    for (ChartSeries series: otherAxis.getChart().getSeries()) {
      if (!primaryAxis.isCategoryAxis()
        || !primaryAxis.isSimpleCategoryAxis()
        || otherAxis.isSimpleCategoryAxis()) {
        applyFormatCode(series.getValues(), axis);
      }
      else if (series.getValues().isEmpty()) {
        series.getValues().setValues(
          primaryAxis
            .getChart()
            .getFirstSeries()
            .getValues()
            .getValues());
      }
      else {
        series
          .getValues()
          .getValues()
          .addAll(
            primaryAxis
              .getChart()
              .getFirstSeries()
              .getValues()
              .getValues());
      }
    }
  }

  /**
   * Both axes must already hold points. For two type-0 axes, the other axis's points are trimmed
   * at the primary's minimum and then at its maximum, before the value-axis extremes are widened.
   */
  private static void alignAxes(ChartAxis primaryAxis, ChartAxis otherAxis) {
    if (!primaryAxis.getAxisOptions().hasPoints()
      || !otherAxis.getAxisOptions().hasPoints()) {
      return;
    }

    if (otherAxis.getType() == 0
      && primaryAxis.getType() == otherAxis.getType()) {
      for (boolean trim: new boolean[]{ false, true }) {
        trimAxisValues(primaryAxis, otherAxis, trim);
      }
    }

    alignValueAxes(primaryAxis, otherAxis);
  }

  /**
   * Works only for two type-2 axes when the primary is not logarithmic. The primary's first point
   * is replaced by the other axis's first point if that one is smaller, and its last point by the
   * other's last if that one is larger. For example, points 0..100 and 5..120 give 0..120. The
   * direction factor, -1 for the first point and +1 for the last, flips the comparison.
   */
  private static void alignValueAxes(ChartAxis primaryAxis, ChartAxis otherAxis) {
    if (otherAxis.getType() != 2
      || primaryAxis.isLogarithmic()
      || primaryAxis.getType() != otherAxis.getType()) {
      return;
    }

    for (boolean aligned: new boolean[]{ false, true }) {
      final float direction = aligned
        ? 1.0f
        : -1.0f;

      int primaryIndex = aligned
        ? primaryAxis.getAxisOptions().getPoints().getCount() - 1
        : 0;

      int otherIndex = aligned
        ? otherAxis.getAxisOptions().getPoints().getCount() - 1
        : 0;

      CellValue primary = (CellValue) primaryAxis.getAxisOptions().getPoints().get(primaryIndex);
      CellValue other = (CellValue) otherAxis.getAxisOptions().getPoints().get(otherIndex);
      if (direction * other.getValue() > direction * primary.getValue()) {
        primaryAxis.getAxisOptions().getPoints().set(primaryIndex, other);
      }
    }
  }

  /**
   * Removes points of the other axis wherever the primary axis's point at the same index has a
   * scale beyond the limit: above the set maximum when aligned, below the set minimum otherwise.
   * Indices run from high to low, so a removal does not shift positions not yet visited. Nothing
   * is removed when the matching limit is not set.
   */
  private static void trimAxisValues(ChartAxis primaryAxis, ChartAxis otherAxis, boolean aligned) {
    final float direction = aligned
      ? 1.0f
      : -1.0f;

    boolean hasLimit = aligned
      ? primaryAxis.getScaling().isMaximumSet()
      : primaryAxis.getScaling().isMinimumSet();

    float limit = aligned
      ? (float) primaryAxis.getScaling().getMaximum().getValue()
      : (float) primaryAxis.getScaling().getMinimum().getValue();

    if (!hasLimit) {
      return;
    }

    for (int index = primaryAxis.getAxisOptions().getPoints().getCount() - 1; index >= 0; --index) {
      if (direction * ((CellValue) primaryAxis.getAxisOptions().getPoints().get(index)).getScale() > direction * limit
        && otherAxis.getAxisOptions().getPoints().isPresent(index)) {
        otherAxis.getAxisOptions().getPoints().removeAt(index);
      }
    }
  }

  /**
   * Pie-like types get a square two thirds of the shorter side, at the same origin; 300 by 150
   * gives 100 by 100. Types that are neither pie-like nor line-like keep the bounds unchanged.
   * Line-like types shrink to leave room for the depth given by the shape format's angle and
   * rotation.
   */
  Rect computeBounds(ChartGroup2 type, Rect bounds, RenderContext3 renderer, boolean vertical) {
    if (type.isPieLike()) {
      final float square = Math.min(bounds.getWidth(), bounds.getHeight()) * 2.0f / 3.0f;
      return new Rect(bounds.getX(), bounds.getY(), square, square);
    }

    if (!type.isLineLike()) {
      return bounds;
    }

    float length = vertical
      ? bounds.getWidth()
      : bounds.getHeight();

    // The axis length is split evenly over the type's maximum point count. The cursor padding is
    // then added on both sides before one shape is sized.
    length /= type.getMaxPointCount();
    float paddedSize = length + 2.0f * renderer.getCursor().padding;
    float shapeSize = ChartRenderUtil.computeBarWidth(
      type,
      paddedSize,
      this.context.getShapeFormat().getFontSize());

    float range = shapeSize *
      (float) Math.sin(MathUtil.toRadians(this.context.getShapeFormat().getAngle()));

    float stub = shapeSize *
      (float) Math.sin(MathUtil.toRadians(this.context.getShapeFormat().getRotation()));

    // The depth offsets are multiplied by the series count unless the chart is stacked, or is type
    // 11 with group type 0. Types 13 and 14 count one series fewer.
    int groupType = (Integer) type.getChartData().get(12);
    if (!ChartRenderUtil.isStackedChart(type)
      && !(type.getChartType() == 11 && groupType == 0)) {

      int seriesCount = type.getChartType() == 13 || type.getChartType() == 14
        ? type.getSeries().size() - 1
        : type.getSeries().size();

      range *= seriesCount;
      stub *= seriesCount;
    }

    // Gives the fraction of the height left after the rotation offset; height 300 with stub 100
    // gives 0.75. The width shrinks the same way, using range.
    float barWidth =
      bounds.getHeight() / (bounds.getHeight() + Math.abs(stub));

    float groupSpacing = computeBarWidth(type, barWidth);

    float barHeight = bounds.getHeight() * barWidth * groupSpacing;
    float groupWidth = bounds.getWidth() * (bounds.getWidth() / (bounds.getWidth() + Math.abs(range)));
    return new Rect(bounds.getX(), bounds.getY(), groupWidth, barHeight);
  }

  /**
   * Finds the largest point count among series with category points. With exactly one point the
   * factor is 1 / (2 * barWidth), for example 0.5 when barWidth is 1. Otherwise, with a secondary
   * axis and a type other than 14, type 1 uses defaultGap and every other type uses the
   * rotation-dependent default; in all remaining cases the factor is 1.
   */
  private float computeBarWidth(ChartGroup2 type, float barWidth) {
    int maxPointCount = 0;
    if (!type.isEmpty()) {
      for (ChartSeries series: type.getSeries()) {
        if (!series.hasCategoryPoints()) {
          continue;
        }

        if (maxPointCount < series.getPointCount()) {
          maxPointCount = series.getPointCount();
        }
      }
    }

    if (maxPointCount == 1) {
      final float scale = 2.0f;
      return 1.0f / (barWidth * scale);
    }

    float result;
    if (((ChartAxesExtended) type).getSecondaryAxis() != null
      && type.getChartType() != 14) {
      result = type.getChartType() == 1
        ? defaultGap(type, barWidth)
        : computeBarWidth(type, barWidth, 1.0f);
    }
    else {
      result = 1.0f;
    }

    return result;
  }

  // Only a rotated view replaces the given default.
  private float computeBarWidth(ChartGroup2 type, float barWidth, float defaultValue) {
    // With one series the threshold is 0.85; with several it is 0.84.
    if (this.context.getShapeFormat().getRotation() != 0) {
      if (type.getSeries().size() == 1) {
        defaultValue = barWidth < 0.85 ? 0.67f : 0.49f;
      }
      else {
        defaultValue = barWidth < 0.84 ? 0.86f : 0.55f;
      }
    }

    return defaultValue;
  }

  /**
   * Makes the same kind of choice as the rotated default, but without checking rotation, and with
   * thresholds 0.85 for one series and 0.83 for several.
   */
  private static float defaultGap(ChartGroup2 type, float barWidth) {
    if (type.getSeries().size() == 1) {
      return barWidth < 0.85 ? 0.67f : 0.45f;
    }

    return barWidth < 0.83 ? 0.85f : 0.55f;
  }

  /**
   * Applies the axis's format code only to a category axis when none of these exits apply: blank
   * values on a text axis; category type 2 with non-empty values of kind 2; inner values missing
   * or not of kind 2; or blank values on a category type 0 axis of a non-pie-like chart.
   */
  private static void applyFormatCode(SeriesData values, ChartAxis axis) {
    if (!axis.isCategoryAxis()) {
      return;
    }

    if (axis.isCategoryTextAxis() && values.isBlank()) {
      return;
    }

    if (axis.getCategoryType() == 2
      && !values.isEmpty()
      && values.getValueKind() == 2) {
      return;
    }

    if (values.getValues() == null
      || values.getValues().getValueKind() != 2) {
      return;
    }

    if (axis.getCategoryType() == 0
      && values.isBlank()
      && !axis.getChart().isPieLike()) {
      return;
    }

    // The link flag is true when the axis has no number format source, or when that source is
    // linked.
    values.getValues().applyFormat(
      axis.getFormatCode(),
      axis.getNumberFormatSource() == null
        || axis.getNumberFormatSource().isLinkedToSource(),
      values.isBlank());
  }

  private static boolean isPrimaryType(ChartGroup2 type) {
    return ((Integer) type.getChartData().get(12)) == 1;
  }

  private static boolean isSecondaryType(ChartGroup2 type) {
    return ((Integer) type.getChartData().get(12)) == 2;
  }

  /**
   * A data table counts only when one is present and its width units are 0.
   */
  boolean hasDataTable() {
    return this.dataTable != null && (dataTable.getWidthUnits() == 0);
  }

  /**
   * copy relies on insertion order here to relink each axis to its chart by index.
   */
  private ArrayList<ChartGroup2> chartTypes = new ArrayList<ChartGroup2>();
  private ArrayList<ChartGroup2> nonEmptyChartTypes;
  /**
   * Holds one axis per axis group; adding an axis under an existing group replaces the older one.
   */
  private FloatArrayMap<ChartAxis> axes = new FloatArrayMap<ChartAxis>();
  private AxisOptions layout;
  private Bounds dataTable;
  private ShapeProperties2 format;
  private ChartTitleModel context;
  private ChartFormat title;
  private ExtensionList<ElementProperties> seriesData;
}
