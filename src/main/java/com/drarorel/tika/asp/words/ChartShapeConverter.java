/*
 * Converts a chart described by drawing properties, whose series point at cell ranges of a table,
 * into a new chart shape, and can render that shape to image bytes stored on the source shape.
 * transform builds the main chart space for the drawing's type and empties its chart groups and
 * axes. buildSeries then reads each series' numbers and names from the table, creating one chart
 * group per series index through getOrCreateChart and filling it with series, points and labels.
 * After the series, transform formats the plot area, legend and title. Cell references such as
 * "$B$3" are parsed by a regular expression into a packed row and column long.
 */
package com.drarorel.tika.asp.words;

/**
 * Turns a drawing-based chart into a chart shape and can render it to image bytes. transform
 * stores the warning callback and the source shape in fields, and the layout and axis helpers read
 * them, so those helpers only work after transform has run.
 */
final class ChartShapeConverter implements ShapeTransformer {
  /**
   * Set by transform from the source document and handed to the NodeUtils conversions (chart type,
   * tick label position, legend position, rotation) so they can report warnings.
   */
  private IWarningCallback warningCallback;
  /**
   * The source shape given to transform, not the new shape it returns; createLayout divides by its
   * width and height.
   */
  private Shape shape;

  /**
   * Runs transform and, when it yields a chart shape, renders that chart and stores the bytes on
   * the source shape's image data. When transform returns null because no drawing could be
   * extracted, the image data is not touched.
   */
  @Override
  public final void apply(Shape shape) throws Exception {
    Shape chart;
    if ((chart = transform(shape)) != null) {
      shape.getImageData().setImageBytes(renderImageBytes(chart));
    }
  }

  /**
   * Converts the chart to an image transform, with label text warnings routed through an adapter.
   * It returns null without saving when the converted bounds have an empty size. Otherwise it
   * saves the converted source into an in-memory buffer at the chart's packed size and returns the
   * buffer's bytes.
   */
  private byte[] renderImageBytes(Shape shape) throws Exception {
    ChartFormatSettings settings;
    (settings = new ChartFormatSettings())
            .setTextFormat(new WarningCallbackAdapter(shape.getDocument().getWarningCallback()));
    ImageTransform renderedShape;
    if (com.drarorel.tika.asp.words.internal.FixedPoint
            .isEmpty((renderedShape = ShapeConverter.convert(shape, settings)).getBounds().getSize())) {
      return null;
    }
    com.drarorel.tika.asp.words.internal.ByteBuffer2 byteBuffer2 = new com.drarorel.tika.asp.words.internal.ByteBuffer2();
    try {
      ImageSaveOptions imageSaveOptions;
      (imageSaveOptions = new ImageSaveOptions(useLegacyFormat ? 101 : 103)).setUseGdiEmfRenderer(false);
      ImageExporter.save(renderedShape.getSource(), shape.getSizePacked(), byteBuffer2, imageSaveOptions,
              shape.getDocument().getWarningCallback(), shape.getDocument().getCustomProperties());
      return byteBuffer2.toByteArray();
    } finally {
      byteBuffer2.close();
    }
  }

  /**
   * Returns null when no drawing can be extracted from the shape, using a fresh Document for the
   * extraction. Otherwise the steps run in a fixed order: build the template chart space, attach
   * it to a new shape, clear the template's groups and axes, add series, then copy the chart style
   * and format the plot area, legend and title.
   */
  @Override
  public final Shape transform(Shape shape) throws Exception {
    warningCallback = shape.getDocument().getWarningCallback();
    this.shape = shape;
    DrawingProperties drawingProperties;
    if ((drawingProperties = NodeUtils.extractDrawing(shape, new Document(true))) == null) {
      return null;
    }
    DmlChartSpace shapeNode3 = buildChartDocument(drawingProperties.getType(),
            drawingProperties.getFillStyle().getChartOptions());
    Shape shape2;
    (shape2 = NodeUtils.createShape(shape)).setShapeData(shapeNode3);
    DmlChart shapeNode3chart;
    (shapeNode3chart = shapeNode3.getOwner()).getContainer().getChartGroups().clear();
    shapeNode3chart.getContainer().getAxes().clear();
    buildSeries(drawingProperties, shapeNode3);
    NodeUtils.copyFormatting(drawingProperties.getChartStyle(), shapeNode3.getProperties(), true);
    populateChartArea(shapeNode3chart.getContainer(), drawingProperties.getFillStyle(),
            drawingProperties.getType());
    configureLegend(drawingProperties, shapeNode3);
    // When there is no title element the chart title is marked deleted rather than left unset.
    if (drawingProperties.getParent() != null) {
      shapeNode3chart.setTitle(createTitle(drawingProperties.getParent(), shapeNode3.getOwner()));
    } else {
      shapeNode3.getOwner().setTitleDeleted(true);
    }
    return shape2;
  }

  /**
   * Gives the plot area a layout from the model's position and size relative to the source shape,
   * or null when none of them applies. It then copies the model's style, and for a 3D chart of any
   * type other than 9 sets the right-angle-axes flag from the options.
   */
  private void populateChartArea(ChartPlot chartPlot2, ChartModel chartModel, int n) {
    chartPlot2.setLayout(createLayout(chartModel.getX(), chartModel.getY(), chartModel.getWidth(),
            chartModel.getHeight(), chartModel.getChartStyle()));
    NodeUtils.copyFormatting(chartModel.getChartStyle(), chartPlot2.getFormatting());
    if (chartModel.getChartOptions().isThreeDimensional() && n != 9) {
      chartPlot2.getChart().getTextFormat().setRightAngleAxes(chartModel.getChartOptions().isRightAngledAxes());
    }
  }

  /**
   * Builds a standalone chart space whose chart type NodeUtils derives from n and the options,
   * inserted by ChartShapeInserter. It is called with the drawing's type for the main chart and
   * with a series index for each group in getOrCreateChart, and the value rules below test n
   * itself, not the converted type.
   */
  private DmlChartSpace buildChartDocument(int n, OdfChartOptions chartOptions3) throws Exception {
    DmlChartSpace shapeNode3 = new DmlChartSpace("");
    int n2 = NodeUtils.toChartType(n, chartOptions3, warningCallback);
    ChartShapeInserter chartTypeAssigner;
    (chartTypeAssigner = new ChartShapeInserter()).applyShapeRule(shapeNode3, n2);
    ChartGroupBase chartGroup;
    ChartProperties chartProperties2 = (chartGroup = shapeNode3.getOwner().getContainer()
            .getFirstChartGroup()).getChartData();
    // Types 7 and 4 skip this. For stacked or percentage charts key 17 gets 100 and key 12 gets 2
    // when stacked, else 1, so stacked wins when both flags are set.
    if ((chartOptions3.isStacked() || chartOptions3.isPercentage()) && n != 7 && n != 4) {
      chartProperties2.setValue(17, 100);
      chartProperties2.setValue(12, chartOptions3.isStacked() ? 2 : 1);
    }
    // Types 4 and 7 instead store 0 and 2 under key 32.
    if (n == 4) {
      chartProperties2.setValue(32, 0);
    }
    if (n == 7) {
      chartProperties2.setValue(32, 2);
    }
    // A chart that is not deep has no series (depth) axis: the axis whose id the group holds
    // under key 2 is removed from the plot's axes, and the key is cleared.
    if (!chartOptions3.isDeep() && chartGroup.getChartData().hasValue(2)) {
      int n3 = (Integer) chartProperties2.getValue(2);
      shapeNode3.getOwner().getContainer().getAxes().remove(n3);
      chartProperties2.setValue(2, null);
    }
    return shapeNode3;
  }

  /**
   * Walks the fill style's series in order and adds each one that has a category range and a
   * primary axis found by findAxis with index 0 and true; any other series is skipped without a
   * warning. Values come from the category range, with unreadable cells read as 0. Series of the
   * same index share one chart, and after the loop applySeriesNames renames the series of the
   * group under index 10.
   */
  private void buildSeries(DrawingProperties drawingProperties, DmlChartSpace shapeNode3) throws Exception {
    com.drarorel.tika.asp.words.internal.IdMap2<Chart> idMap2 = new com.drarorel.tika.asp.words.internal.IdMap2<>();
    com.drarorel.tika.asp.words.internal.EndMarkerMap<ChartGroupBase> endMarkerMap = new com.drarorel.tika.asp.words.internal.EndMarkerMap<>();
    // Incremented only for added series, so index and order stay contiguous: if the second of
    // three series is skipped, the other two get 0 and 1.
    int seriesIndex = 0;
    for (OdfChartSeries chartSeries3 : drawingProperties.getFillStyle().getSeries()) {
      OdfChartSeries chartSeries2;
      if (com.drarorel.tika.asp.words.internal.StringUtil2
              .isNotEmpty((chartSeries2 = chartSeries3).getCategoryRange())) {
        Chart chart = getOrCreateChart(chartSeries2, drawingProperties, shapeNode3, idMap2, endMarkerMap);
        ChartFrame chartFrame;
        if ((chartFrame = drawingProperties.getFillStyle().findAxis(chartSeries2, 0, true)) != null) {
          double[] values = readNumbers(drawingProperties.getParagraphStyle(), chartSeries2.getCategoryRange(), true);
          double[] yValues = null;
          double[] xValues = null;
          // Bubble series: the label range holds the Y values and the axis range the X values.
          if (chartSeries2.getIndex() == 2
                  && com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(chartSeries2.getLabelRange())) {
            // With the final argument false, one unparsable axis cell makes readNumbers return
            // null, and X then falls back to 1..n, as it does when the axis has no range. For
            // example, 3 Y values give X = 1, 2, 3.
            yValues = readNumbers(drawingProperties.getParagraphStyle(), chartSeries2.getLabelRange(), true);
            if (com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(chartFrame.getSeriesRef())
                    || (xValues = readNumbers(drawingProperties.getParagraphStyle(), chartFrame.getSeriesRef(),
                    false)) == null) {
              xValues = new double[yValues.length];
              for (int i = 0; i < yValues.length; i++) {
                xValues[i] = i + 1;
              }
            }
          }
          // The series name is the trimmed text of the cell that the value range names.
          String string = readCellText(drawingProperties.getParagraphStyle(), chartSeries2.getValueRange());
          ChartSeries chartSeries;
          // Categories for a series that is not a bubble series: the text of the axis range if it
          // has one, else numbers from the label range, else generated names "Category 1" to
          // "Category n" matching the value count.
          if (yValues == null) {
            if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(chartFrame.getSeriesRef())) {
              String[] categories = readCellRange(drawingProperties.getParagraphStyle(), chartFrame.getSeriesRef());
              chartSeries = chart.getSeries().add(string, categories, values);
            } else if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(chartSeries2.getLabelRange())) {
              double[] labelValues = readNumbers(drawingProperties.getParagraphStyle(),
                      chartSeries2.getLabelRange(), true);
              chartSeries = chart.getSeries().add(string, labelValues, values);
            } else {
              chartSeries = chart.getSeries().add(string, createCategoryNames(values.length), values);
            }
          } else {
            // Bubble series are added with the X and Y arrays built above, followed by the
            // category-range values.
            chartSeries = chart.getSeries().add(string, xValues, yValues, values);
          }
          configureSeries(chartSeries2, chartSeries);
          chartSeries.setIndex(seriesIndex);
          chartSeries.setOrder(seriesIndex);
          seriesIndex++;
          // For a series index that NodeUtils reports as not fillable, the fill format of the
          // series' default point is removed.
          if (!NodeUtils.isFillable(chartSeries2.getIndex())) {
            chartSeries.getDataPointInternal().getFormat().setFillFormat((FormatSource) null);
          }
          // Any nonzero interpolation in the chart options turns on smoothing for every added
          // series.
          if (drawingProperties.getFillStyle().getChartOptions().getInterpolation() != 0) {
            chartSeries.setSmooth(true);
          }
        }
      }
    }
    // Runs after the loop so the series counts it tests are final.
    applySeriesNames(idMap2);
  }

  /**
   * Builds n labels numbered from 1: n = 3 gives "Category 1", "Category 2", "Category 3", and n =
   * 0 gives an empty array.
   */
  private static String[] createCategoryNames(int n) {
    String[] array = new String[n];
    for (int i = 0; i < n; i++) {
      array[i] = com.drarorel.tika.asp.words.internal.MessageFormatter.format("Category {0}",
              Integer.valueOf(i + 1));
    }
    return array;
  }

  /**
   * Names the series of the chart stored under index 10 by their count: three become Low, High,
   * Close and four become Open, Low, High, Close. Any other count, or no chart under 10, leaves
   * the names unchanged.
   */
  private static void applySeriesNames(com.drarorel.tika.asp.words.internal.IdMap2<Chart> idMap2) {
    Chart chart;
    if ((chart = idMap2.get(10)) != null) {
      if (chart.getSeries().getCount() == 3) {
        chart.getSeries().get(0).setName("Low");
        chart.getSeries().get(1).setName("High");
        chart.getSeries().get(2).setName("Close");
        return;
      }
      if (chart.getSeries().getCount() == 4) {
        chart.getSeries().get(0).setName("Open");
        chart.getSeries().get(1).setName("Low");
        chart.getSeries().get(2).setName("High");
        chart.getSeries().get(3).setName("Close");
      }
    }
  }

  /**
   * Returns the chart for the series index, creating it on first use: a separate chart space is
   * built for that index and its first group is moved into the main plot. idMap2 caches by index,
   * so later series with the same index join the same chart; map remembers the first group per
   * series name, with "" standing for an unnamed series.
   */
  private Chart getOrCreateChart(OdfChartSeries chartSeries, DrawingProperties drawingProperties,
          DmlChartSpace shapeNode3, com.drarorel.tika.asp.words.internal.IdMap2<Chart> idMap2,
          com.drarorel.tika.asp.words.internal.EndMarkerMap<ChartGroupBase> map) throws Exception {
    if (!idMap2.containsKey(chartSeries.getIndex())) {
      DmlChartSpace groupDocument;
      ChartGroupBase chartGroupBase = (groupDocument = buildChartDocument(chartSeries.getIndex(),
              drawingProperties.getFillStyle().getChartOptions())).getOwner().getContainer()
              .getFirstChartGroup();
      shapeNode3.getOwner().getContainer().addChartGroup(chartGroupBase);
      String string = com.drarorel.tika.asp.words.internal.StringUtil2
              .isNotEmpty(chartSeries.getName()) ? chartSeries.getName() : "";
      // Only the first group with a given name brings its template axes into the main plot and has
      // them configured from the drawing. A later group with the same name adds no axes and
      // instead copies the values under keys 0, 1 and 2 from that first group.
      if (!map.containsKey(string)) {
        for (ChartAxis chartAxis : groupDocument.getOwner().getContainer().getAxes().values()) {
          shapeNode3.getOwner().getContainer().addAxis(chartAxis);
        }
        configureAxes(chartSeries, drawingProperties, chartGroupBase);
        map.put(string, chartGroupBase);
      } else {
        // Groups sharing a name reuse the settings of the first one
        ChartProperties chartProperties = map.get(string).getChartData();
        ChartProperties chartProperties2;
        (chartProperties2 = chartGroupBase.getChartData()).setValue(0, chartProperties.getValue(0));
        chartProperties2.setValue(1, chartProperties.getValue(1));
        chartProperties2.setValue(2, chartProperties.getValue(2));
      }
      // Removes any series the template group came with, so only the series that buildSeries adds
      // remain.
      chartGroupBase.getChart().getSeries().clear();
      // A group of type 4 gets extra formatting: the primary chart's formatting under key 6 when
      // it is named, and under key 26 a group options object whose fill and line formats come from
      // the secondary and tertiary charts with their own line formats removed. Each show flag is
      // on only when its format ended up non-empty.
      if (chartGroupBase.getChartType() == 4) {
        if (com.drarorel.tika.asp.words.internal.StringUtil2
                .isNotEmpty(drawingProperties.getFillStyle().getPrimaryChartName())) {
          ChartShapeProperties shapeProperties = new ChartShapeProperties();
          NodeUtils.copyFormatting(drawingProperties.getFillStyle().getPrimaryChart(), shapeProperties);
          chartGroupBase.getChartData().setValue(6, shapeProperties);
        }
        if (com.drarorel.tika.asp.words.internal.StringUtil2
                .isNotEmpty(drawingProperties.getFillStyle().getSecondaryChartName())
                || com.drarorel.tika.asp.words.internal.StringUtil2
                        .isNotEmpty(drawingProperties.getFillStyle().getTertiaryChartName())) {
          ChartGroupOptions chartGroupOptions = new ChartGroupOptions();
          NodeUtils.copyFormatting(drawingProperties.getFillStyle().getSecondaryChart(),
                  chartGroupOptions.getFillFormat());
          NodeUtils.copyFormatting(drawingProperties.getFillStyle().getTertiaryChart(),
                  chartGroupOptions.getLineFormat());
          chartGroupOptions.getFillFormat().setLineFormat((LineFormat) null);
          chartGroupOptions.getLineFormat().setLineFormat((LineFormat) null);
          chartGroupOptions.setShowLeader(!chartGroupOptions.getFillFormat().isEmpty());
          chartGroupOptions.setShowNegative(!chartGroupOptions.getLineFormat().isEmpty());
          chartGroupBase.getChartData().setValue(26, chartGroupOptions);
        }
      }
      // Stores the chart before returning, so the next series with this index takes the cached
      // path.
      idMap2.set(chartSeries.getIndex(), chartGroupBase.getChart());
    }
    return idMap2.get(chartSeries.getIndex());
  }

  /**
   * Looks up the series' axes 0, 1 and 2, passing false as the final findAxis argument where
   * buildSeries passes true, and applies each one to the matching axis of the group.
   */
  private void configureAxes(OdfChartSeries chartSeries, DrawingProperties drawingProperties,
          ChartGroupBase chartGroupBase) {
    ChartModel chartModel;
    ChartFrame chartFrame = (chartModel = drawingProperties.getFillStyle()).findAxis(chartSeries, 0, false);
    ChartFrame chartFrame2 = chartModel.findAxis(chartSeries, 1, false);
    ChartFrame chartFrame3 = chartModel.findAxis(chartSeries, 2, false);
    // Pie and doughnut groups have no axes, and only 3D groups have the third (series) axis; a
    // missing axis comes back null and configureAxis skips it.
    ChartAxis axis = chartGroupBase instanceof ChartAxisPair ? ((ChartAxisPair) chartGroupBase).getPrimaryAxis() : null;
    ChartAxis axis3 = chartGroupBase instanceof ChartAxisPair ? ((ChartAxisPair) chartGroupBase).getValueAxis() : null;
    ChartAxis axis5 = chartGroupBase instanceof ChartAxisGroup ? ((ChartAxisGroup) chartGroupBase).getSecondaryAxis() : null;
    configureAxis(chartFrame, axis);
    configureAxis(chartFrame2, axis3);
    configureAxis(chartFrame3, axis5);
    // For drawing type 1 with a second axis, the overlap goes to key 11. Its tick mark value goes
    // to key 17 only when the chart is neither stacked nor percentage, which keeps the 100 that
    // buildChartDocument may store in those cases.
    if (drawingProperties.getType() == 1 && chartFrame2 != null) {
      chartGroupBase.getChartData().setValue(11, chartFrame2.getChartData().getOverlap());
      if (!drawingProperties.getFillStyle().getChartOptions().isStacked()
              && !drawingProperties.getFillStyle().getChartOptions().isPercentage()) {
        chartGroupBase.getChartData().setValue(17, chartFrame2.getChartData().getTickMarks());
      }
    }
    // Percentage charts other than types 7 and 4 show their value axis labels as whole percentages
    // through the format code "0%".
    if (chartModel.getChartOptions().isPercentage() && drawingProperties.getType() != 7
            && drawingProperties.getType() != 4) {
      axis3.setFormat(new FormatCodeHelper());
      axis3.getFormat().setFormatCode("0%");
    }
  }

  /**
   * Applies one source axis frame to one chart axis. A null chart axis means the group has no such
   * axis and nothing happens; a null frame means the source has no such axis, and the chart axis
   * is hidden. Otherwise the title, label and font formatting, visibility, units, tick marks,
   * scaling, crossing, gridlines and number format come from the frame.
   */
  private void configureAxis(ChartFrame chartFrame, ChartAxis chartAxis) {
    if (chartAxis == null) {
      return;
    }
    if (chartFrame == null) {
      chartAxis.setHidden(true);
      return;
    }
    ChartTitle chartTitle = createTitle(chartFrame.getParent(), chartAxis);
    chartAxis.setTitle(chartTitle);
    AxisReader.applyTextProperties(chartAxis);
    NodeUtils.copyFormatting(chartFrame.getChartStyle(), chartAxis.getLabelFormat());
    NodeUtils.copyFormatting(chartFrame.getChartStyle().getStyle(),
            chartAxis.getTextProperties().getFirstFont());
    ChartStyleProperties axisOptions = chartFrame.getChartData();
    // Visibility follows isSmoothed of the frame's data: false hides the axis.
    chartAxis.setHidden(!axisOptions.isSmoothed());
    chartAxis.setTickLabelPosition(NodeUtils.toTickLabelPosition(chartFrame, warningCallback));
    // A NaN line width means no fixed major unit, so the axis switches to automatic; otherwise
    // that width becomes the major unit.
    if (!Double.isNaN(axisOptions.getLineWidth())) {
      chartAxis.getMajorUnitSetting().setValue(axisOptions.getLineWidth());
    } else {
      chartAxis.setMajorUnitIsAuto(true);
    }
    // The minor unit is the major unit divided by the symbol type count: major 10 with 4 gives
    // 2.5. This is skipped when the major unit is automatic or the count is not positive, which
    // also avoids a division by zero.
    if (axisOptions.getSymbolType() > 0 && !chartAxis.getMajorUnitIsAuto()) {
      chartAxis.setMinorUnit(chartAxis.getMajorUnit() / axisOptions.getSymbolType());
    }
    // Both kinds of tick mark come from pairs of frame flags through tickMarkType.
    chartAxis.setMajorTickMark(
            tickMarkType(axisOptions.isGridVisible(), axisOptions.isLabelVisible()));
    chartAxis.setMinorTickMark(
            tickMarkType(axisOptions.isLogScale(), axisOptions.isAutoScale()));
    // A reversed axis maps to orientation 0, any other to 1.
    chartAxis.getScaling().setOrientation(axisOptions.isReversed() ? 0 : 1);
    // Only bounds that are not NaN are written to the scaling.
    if (!Double.isNaN(axisOptions.getMaxValue())) {
      chartAxis.getScaling().setMinimum(new AxisBound(axisOptions.getMaxValue()));
    }
    if (!Double.isNaN(axisOptions.getMinValue())) {
      chartAxis.getScaling().setMaximum(new AxisBound(axisOptions.getMinValue()));
    }
    // The gap width picks the crossing mode: Double.MAX_VALUE gives 1, -Double.MAX_VALUE gives 2,
    // zero gives 0, and any other value gives 3 with the axis crossing at that value, so 5.0
    // crosses at 5.0.
    if (com.drarorel.tika.asp.words.internal.DoubleUtil.areEqual(axisOptions.getGapWidth(), Double.MAX_VALUE)) {
      chartAxis.setCrosses(1);
    } else if (com.drarorel.tika.asp.words.internal.DoubleUtil.areEqual(axisOptions.getGapWidth(), -Double.MAX_VALUE)) {
      chartAxis.setCrosses(2);
    } else if (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(axisOptions.getGapWidth())) {
      chartAxis.setCrosses(0);
    } else {
      chartAxis.setCrosses(3);
      chartAxis.setCrossesAt(axisOptions.getGapWidth());
    }
    // createFormat returns null for a missing node, so an absent gridline source sets that
    // gridline setting to null.
    chartAxis.setMajorGridlines(createFormat(chartFrame.getCategoryChart()));
    chartAxis.setMinorGridlines(createFormat(chartFrame.getValueChart()));
    String string;
    // A null number format keeps the axis's existing format code.
    if ((string = chartFrame.getNumberFormat()) != null) {
      chartAxis.getNumberFormat().setFormatCode(string);
    }
  }

  /**
   * Copies the node's formatting into the borders of a new label format; a null node gives null.
   */
  private static AxisLabelFormat createFormat(ChartNode chartNode) {
    if (chartNode == null) {
      return null;
    }
    AxisLabelFormat axisLabelFormat = new AxisLabelFormat();
    NodeUtils.copyFormatting(chartNode, axisLabelFormat.getBorders());
    return axisLabelFormat;
  }

  /**
   * Returns null for a null source title, which leaves an axis without a title. Text is set only
   * when non-empty. Run formatting goes to the fill's first font when the title has no content,
   * else to the properties of the content's first child. The frame gets NaN width and height, so
   * createLayout sets only a position.
   */
  private ChartTitle createTitle(OdfChartTitle chartTitle2, TitleContainer chartContext) {
    if (chartTitle2 == null) {
      return null;
    }
    ChartTitle chartTitle3 = new ChartTitle(chartContext);
    if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(chartTitle2.getText())) {
      chartTitle3.setText(chartTitle2.getText());
    }
    NodeUtils.copyFormatting(chartTitle2.getChartStyle(), chartTitle3.getBorder());
    RunProperties runFormatting = chartTitle3.getContent() == null
            ? chartTitle3.getFill().getFirstFont()
            : chartTitle3.getContent().getContent().getChildren().get(0).getProperties()
                    .getTabList();
    NodeUtils.copyFormatting(chartTitle2.getChartStyle().getStyle(), runFormatting);
    chartTitle3.setFrame(createLayout(chartTitle2.getX(), chartTitle2.getY(), Double.NaN,
            Double.NaN, chartTitle2.getChartStyle()));
    return chartTitle3;
  }

  /**
   * True only when the node's chart property n holds Boolean true; a missing value counts as
   * false.
   */
  private static boolean isFlagSet(ChartNode chartNode, int n) {
    Object object;
    if ((object = chartNode.getChartProperties().getValue(n)) != null && (Boolean) object) {
      return true;
    }
    return false;
  }

  // Converts absolute position and size into fractions of the shape's size.
  private ChartRect createLayout(double x, double y, double width, double height, ChartNode node) {
    // When flag 1 is set on the node, left and top stay unset; when flag 2 is set, width and
    // height stay unset.
    ChartRect layout = new ChartRect();
    if (!isFlagSet(node, 1)) {
      // A zero shape side is skipped so nothing is divided by zero; for example x = 50 on a shape
      // 200 wide gives left 0.25.
      if (!Double.isNaN(x) && !com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(shape.getWidth())) {
        layout.setLeft(x / shape.getWidth());
      }
      if (!Double.isNaN(y) && !com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(shape.getHeight())) {
        layout.setTop(y / shape.getHeight());
      }
    }
    if (!isFlagSet(node, 2)) {
      if (!Double.isNaN(width) && !com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(shape.getWidth())) {
        layout.setWidth(width / shape.getWidth());
      }
      if (!Double.isNaN(height) && !com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(shape.getHeight())) {
        layout.setHeight(height / shape.getHeight());
      }
    }
    // Returning null when nothing was set lets callers store no layout at all.
    if (layout.isEmpty()) {
      return null;
    }
    // The position counts from the chart's edges (mode 0); the size stays a factor (mode 1).
    layout.setXMode(0);
    layout.setYMode(0);
    return layout;
  }

  /**
   * Removes the legend when there is no border style. Otherwise the legend position comes from
   * NodeUtils, and position 0 also gets a manual layout from x and y alone. Fonts come from the
   * chart style's style, and its first paragraph is marked dirty only when the copied font is
   * non-empty. The border comes from the chart style.
   */
  private void configureLegend(DrawingProperties drawingProperties, DmlChartSpace shapeNode3) {
    if (drawingProperties.getBorderStyle() == null) {
      shapeNode3.getOwner().setLegend((ChartLegend) null);
      return;
    }
    ChartLegend chartLegend;
    shapeNode3.getOwner().setLegend(chartLegend = new ChartLegend());
    chartLegend.setPosition(NodeUtils.toLegendPosition(drawingProperties.getBorderStyle().getPosition(), warningCallback));
    if (drawingProperties.getBorderStyle().getPosition() == 0) {
      chartLegend.setFormat(createLayout(drawingProperties.getBorderStyle().getX(),
              drawingProperties.getBorderStyle().getY(), Double.NaN, Double.NaN,
              drawingProperties.getBorderStyle().getChartStyle()));
    }
    if (drawingProperties.getChartStyle().getStyle() != null) {
      NodeUtils.copyFormatting(drawingProperties.getChartStyle().getStyle(),
              chartLegend.getFill().getFirstFont());
      if (!chartLegend.getFill().getFirstFont().isEmpty()) {
        chartLegend.getFill().getFirstParagraph().getProperties().markDirty(true);
      }
    }
    NodeUtils.copyFormatting(drawingProperties.getChartStyle(),
            chartLegend.getBorder());
  }

  /**
   * Formats the new series from the source series: the default point first, then series-wide
   * labels, then the individually styled points.
   */
  private void configureSeries(OdfChartSeries chartSeries,
          ChartSeries chartSeries2) {
    ChartGroupBase chartGroupBase = chartSeries2.getChart();
    configurePoint(chartSeries.getDefaultDataPoint(), chartSeries2.getDataPointInternal());
    configureLabelFormat(chartSeries.getChartStyle(),
            chartSeries.getDataSource() != null && chartSeries.getDataSource().getChartStyle() != null
                    ? chartSeries.getDataSource().getChartStyle()
                    : chartSeries.getChartStyle(),
            chartSeries,
            chartSeries2.getDataLabels().getProperties(),
            chartGroupBase.getChartType());
    // Labels are switched on only when the label formatting produced at least one property.
    if (chartSeries2.getDataLabels().getProperties().getCount() > 0) {
      chartSeries2.hasDataLabels(true);
    }
    // Groups of type 11 take key 16 from the default point's symbol size, converted to an int.
    if (chartGroupBase.getChartType() == 11) {
      chartGroupBase.getChartData().setValue(16,
              NodeUtils.toIntValue(chartSeries.getDefaultDataPoint().getPointStyle().getSymbolSize()));
    }
    int pointIndex = 0;
    // Each source data point stands for getIndex() consecutive points. Unstyled entries only skip
    // that many positions, while styled ones create that many formatted points; entries (no style,
    // 2) then (style, 3) format points 2, 3 and 4.
    for (OdfDataPoint dataPoint4 : chartSeries.getDataPoints()) {
      OdfDataPoint dataPoint;
      // Points without a style only advance the index
      if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty((dataPoint = dataPoint4).getStyleName())) {
        pointIndex += dataPoint.getIndex();
        continue;
      }
      // Before any point is formatted, the point's style receives the series style's chart
      // properties.
      dataPoint.getChartStyle().getChartProperties()
              .copyFrom(chartSeries.getChartStyle().getChartProperties());
      for (int i = 0; i < dataPoint.getIndex(); i++) {
        ChartDataPoint chartDataPoint;
        (chartDataPoint = new ChartDataPoint(chartGroupBase)).setIndex(pointIndex);
        // Each new point gets fresh shape properties in slot 5 before configurePoint copies
        // formatting into its format.
        chartDataPoint.getProperties().setSlot(5, new ChartShapeProperties());
        configurePoint(dataPoint, chartDataPoint);
        chartSeries2.getDataPoints().addPoint(chartDataPoint);
        chartSeries2.hasDataLabels(true);
        // Every styled point turns on labels for the series and formats its own label from the
        // label's style when it has one, else from the point's style.
        ChartDataLabel chartDataLabel = chartSeries2.getDataLabels().get(pointIndex);
        ChartNode chartNode = dataPoint.getLabel() != null
                && dataPoint.getLabel().getChartStyle() != null ? dataPoint.getLabel().getChartStyle()
                        : dataPoint.getChartStyle();
        configureLabelFormat(dataPoint.getChartStyle(), chartNode, dataPoint.getLabel(),
                chartDataLabel.getAttributes(), chartGroupBase.getChartType());
        pointIndex++;
      }
    }
  }

  /**
   * chartNode2 supplies the label's text run formatting and chartNode its flags and rotation.
   * chartObject's number format, when present, is stored under property 5 and marked as not linked
   * to the source.
   */
  private void configureLabelFormat(ChartNode chartNode, ChartNode chartNode2,
          ChartObject chartObject, DataLabelProperties dataLabelProperties, int n) {
    applyFill(chartNode2, dataLabelProperties);
    applyLabelStyle(chartNode, dataLabelProperties, n);
    String string;
    if (chartObject != null && (string = chartObject.getNumberFormat()) != null) {
      FormatCodeHelper numberFormatHolder;
      (numberFormatHolder = new FormatCodeHelper()).setFormatCode(string);
      numberFormatHolder.setSourceLinked(false);
      dataLabelProperties.setProperty(5, numberFormatHolder);
    }
  }

  /**
   * Leaves the label untouched when the node or its style is null or empty. Otherwise it copies
   * the run formatting into the first font of a new text object, marks its first paragraph's
   * properties dirty, and stores it as property 17.
   */
  private static void applyFill(ChartNode chartNode, DataLabelProperties dataLabelProperties) {
    if (chartNode == null) {
      return;
    }
    RunAttrCollection runProperties2;
    if ((runProperties2 = chartNode.getStyle()) == null
            || runProperties2.getCount() == 0) {
      return;
    }
    ChartDataSource chartDataSource;
    NodeUtils.copyFormatting(runProperties2,
            (chartDataSource = new ChartDataSource()).getFirstFont());
    chartDataSource.getFirstParagraph().getProperties().markDirty(true);
    dataLabelProperties.setProperty(17, chartDataSource);
  }

  /**
   * Maps the label style width to flags 10 and 12: 1 sets 10 and 2 sets 12, each leaving the other
   * flag as it was; 3 sets both true; any other value sets both false. For any non-null node,
   * visible, transparent and rotation are set, with rotation converted for chart type n; the font
   * name is set only when non-empty.
   */
  private void applyLabelStyle(ChartNode chartNode, DataLabelProperties dataLabelProperties, int n) {
    DataLabelStyle labelStyle;
    if (chartNode == null) {
      return;
    }
    switch ((labelStyle = new DataLabelStyle(chartNode.getChartProperties())).getWidth()) {
      case 1:
        dataLabelProperties.setProperty(10, Boolean.TRUE);
        break;
      case 2:
        dataLabelProperties.setProperty(12, Boolean.TRUE);
        break;
      case 3:
        dataLabelProperties.setProperty(12, Boolean.TRUE);
        dataLabelProperties.setProperty(10, Boolean.TRUE);
        break;
      default:
        dataLabelProperties.setProperty(12, Boolean.FALSE);
        dataLabelProperties.setProperty(10, Boolean.FALSE);
        break;
    }
    dataLabelProperties.setProperty(8, labelStyle.isVisible());
    dataLabelProperties.setProperty(9, labelStyle.isTransparent());
    if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(labelStyle.getFontName())) {
      dataLabelProperties.setProperty(6, labelStyle.getFontName());
    }
    dataLabelProperties.setProperty(2,
            NodeUtils.toRotation(labelStyle.getRotation(), n, warningCallback));
  }

  /**
   * Does nothing for a point without a style. Explosion takes the symbol size only when it is
   * positive.
   */
  private static void configurePoint(OdfDataPoint dataPoint4,
          ChartDataPoint chartDataPoint) {
    if (dataPoint4.getChartStyle() == null) {
      return;
    }
    NodeUtils.copyFormatting(dataPoint4.getChartStyle(), chartDataPoint.getFormat());
    if (dataPoint4.getPointStyle().getSymbolSize() > 0) {
      chartDataPoint.setExplosion(dataPoint4.getPointStyle().getSymbolSize());
    }
    ChartMarker chartMarker = chartDataPoint.getMarker();
    // Fill color 2 turns on the group's key 24 and sets the marker symbol, size and border; 0
    // turns key 24 off and sets symbol 5. Key 24 belongs to the group, so the last point processed
    // decides it. The marker size truncates the opacity value, so 7.9 becomes 7.
    if (dataPoint4.getPointStyle().getFillColor() == 2) {
      chartDataPoint.getChart().getChartData().setValue(24, Boolean.TRUE);
      chartMarker.setSymbol(NodeUtils.toMarkerSymbol(dataPoint4.getPointStyle().getFillStyle()));
      chartMarker.setSize((int) dataPoint4.getPointStyle().getOpacity());
      chartMarker.getAttributes().setValue(2, new ChartShapeProperties());
      NodeUtils.copyFormatting(dataPoint4.getChartStyle(),
              chartMarker.getBorder());
    }
    if (dataPoint4.getPointStyle().getFillColor() == 0) {
      chartDataPoint.getChart().getChartData().setValue(24, Boolean.FALSE);
      chartMarker.setSymbol(5);
    }
    // For a type 6 group whose line geometry has fill type 3 and whose marker symbol is 5, the
    // line is replaced by a new line whose geometry is the point's fill format.
    if (chartDataPoint.getChart().getChartType() == 6
            && chartDataPoint.getFormat().getLineFormat().getGeometry().getFillType() == 3
            && chartDataPoint.getMarker().getSymbol() == 5) {
      chartDataPoint.getFormat().setLineFormat(new LineFormat());
      chartDataPoint.getFormat().getLineFormat()
              .setGeometry(chartDataPoint.getFormat().getFillFormat());
    }
  }

  /**
   * Maps two flags to a tick mark code: both false gives 3, both true gives 0, only the first
   * gives 1, and only the second gives 2.
   */
  private static int tickMarkType(boolean b, boolean b2) {
    if (!b && !b2) {
      return 3;
    }
    if (b && b2) {
      return 0;
    }
    if (b) {
      return 1;
    }
    return 2;
  }

  /**
   * Reads the cell named by a single reference: the high 32 bits pick the row and the low 32 bits
   * the cell within it, and the text is trimmed.
   */
  private static String readCellText(TableContext table, String cellRef) throws Exception {
    long cell = parseCellReference(cellRef);
    ShapeContainer row = table.getRow((int) (cell >> 32));
    return com.drarorel.tika.asp.words.internal.MessageFormatter.trim(row.get((int) cell).getCell().toString(70));
  }

  /**
   * Reads raw cell values from the range's first column only, from its top row down, getHeight() +
   * 1 entries in all.
   */
  private static String[] readCellRange(TableContext table, String cellRef) throws Exception {
    com.drarorel.tika.asp.words.internal.Rect rect;
    (rect = parseRange(cellRef)).validate();
    String[] array = new String[rect.getHeight() + 1];
    long l = rect.getLocation();
    for (int i = 0; i < array.length; i++) {
      ShapeContainer row;
      array[i] = (row = table.getRow((int) (l >> 32) + i)).get((int) l).getValue();
    }
    return array;
  }

  /**
   * Parses each cell as a double. With bl true, unparsable cells become 0; with bl false, the
   * first unparsable cell makes the whole result null. For example "1", "x", "3" gives {1, 0, 3}
   * with true and null with false.
   */
  private static double[] readNumbers(TableContext table, String cellRef, boolean bl) throws Exception {
    String[] array;
    double[] array3 = new double[(array = readCellRange(table, cellRef)).length];
    for (int i = 0; i < array3.length; i++) {
      array3[i] = com.drarorel.tika.asp.words.internal.IntParser.parseDouble(array[i]);
      array3[i] = Double.isNaN(array3[i]) && bl ? 0.0D : array3[i];
      if (Double.isNaN(array3[i])) {
        return null;
      }
    }
    return array3;
  }

  /**
   * Splits at ':'; a single reference gives a one-cell range whose start and end are the same. The
   * bounds are passed as column, row, column, row.
   */
  private static com.drarorel.tika.asp.words.internal.Rect parseRange(String cellRef) {
    String[] parts;
    long l = parseCellReference((parts = com.drarorel.tika.asp.words.internal.MessageFormatter.split(cellRef, ':'))[0]);
    long l2 = parts.length == 1 ? l : parseCellReference(parts[1]);
    return com.drarorel.tika.asp.words.internal.Rect.fromBounds((int) l, (int) (l >> 32), (int) l2, (int) (l2 >> 32));
  }

  // Returns the zero-based row in the high 32 bits and the column in the low 32 bits.
  private static long parseCellReference(String cellRef) {
    // Group 4 holds the column letters and group 5 the one-based row, which is decremented;
    // "Sheet1.$B$3" reads row 2, and its prefix is ignored.
    com.drarorel.tika.asp.words.internal.RegexMatcher regexMatcher;
    return com.drarorel.tika.asp.words.internal.BinaryUtil.packCell(
            NumberFormatter.parseStyle((regexMatcher = cellRefPattern.match(cellRef)).getGroups()
                    .getGroup(4).getValue()),
            com.drarorel.tika.asp.words.internal.IntParser.parseInt(regexMatcher.getGroups().getGroup(5).getValue()) - 1);
  }

  /**
   * Matches an optional prefix ending in a dot, then a column of capital letters and a row of
   * digits, each of which may be preceded by '$'.
   */
  private static com.drarorel.tika.asp.words.internal.RegexPattern cellRefPattern = new com.drarorel.tika.asp.words.internal.RegexPattern(
          "^(([^\\.]+)?\\.)?(\\$?([A-Z]+)\\$?(\\d+)$)", 66);
  /**
   * Read only by renderImageBytes to choose between its two save format codes.
   */
  private boolean useLegacyFormat;
}
