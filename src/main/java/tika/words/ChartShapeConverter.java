/*
 * Converts a chart shape read from legacy chart data into a shape holding a modern chart model,
 * and can render that result back into the source shape's image bytes. process fills the shared
 * warningCallback and shape fields first, because createLayout divides by the source shape's size
 * and several helpers report through the callback. It builds a template chart, clears its default
 * chart types and axes, and adds one chart group per source chart type in buildSeries. It then
 * applies plot-area layout, legend and title. Cell references in the source data are packed into a
 * long, with the row in the high 32 bits and the column in the low 32 bits.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.DataUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.MathUtil;
import tika.words.internal.NumberParser;
import tika.words.internal.Rect2;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.SizeUtil;
import tika.words.internal.StringUtil;
import tika.words.internal.TextUtil;

/**
 * Rebuilds a chart shape as a shape holding a chart model read from the shape's source data.
 * This class is not inheritable.
 */
final class ChartShapeConverter implements ShapeTransform3
{
	/**
	 * Leaves the shape's image untouched when process returns null, which happens when no legacy
	 * chart could be read.
	 */
	@Override
	public final void updateImage(Shape shape) throws Exception
	{
		Shape converted = process(shape);
		if (converted != null)
			shape.getImageData().setImageBytes(renderToBytes(converted));
	}

	/**
	 * Renders the converted shape to a page and saves it as an image, returning null when the
	 * rendered bounds have no size.
	 */
	private byte[] renderToBytes(Shape shape) throws Exception
	{
		ShapeRenderSettings settings = new ShapeRenderSettings();
		settings.setWarningCallback(new WarningCallbackAdapter(shape.getDocument().getWarningCallback()));
		FixedPageWriter fpw = PageRenderer.render(shape, settings);
		if (SizeUtil.isEmpty(fpw.getBounds().getSize()))
			return null;

		ByteBuffer2 result = new ByteBuffer2();
		try
		{
			// legacyFormat picks which of the two image format codes the saver receives.
			int ft = legacyFormat ? 101 : 103;
			ImageSaveOptions options= new ImageSaveOptions(ft);
			options.setUseGdiEmfRenderer(false);
			ImageSaver.save(
					fpw.getOutput(), 
					shape.getSizePacked(), 
					result, 
					options, 
					shape.getDocument().getWarningCallback(), 
					shape.getDocument().getDocumentProperties());
			return DataUtil.toBytes(result);
		}
		finally
		{
			// Runs even when saving throws, so the buffer is always closed.
			result.close();
		}
	}

	/**
	 * @param shape A source shape.
	 * @return A resulting shape.
	 */
	@Override
	public final Shape process(Shape shape) throws Exception
	{
		// These fields must be set before any helper runs, since createLayout reads shape sizes
		// and the axis, legend and label helpers report through warningCallback.
		this.warningCallback = shape.getDocument().getWarningCallback();
		this.shape = shape;

		Document converter = new Document(true);
		// A null result means the shape held no readable legacy chart, so no replacement shape is
		// produced.
		cellFormat doc = NodeUtils.readLegacyChart(shape, converter);
		if (doc == null)
			return null;

		ChartContext context = createChartContext(doc.getType(), doc.getBorders().getSeriesStyle());
		Shape shape2 = NodeUtils.createChartShape(shape);
		shape2.attachChart(context);
		ChartTitleModel titled = context.getGroup();
		// The template from ChartBuilder already holds a chart type and axes; clearing them lets
		// buildSeries add only the groups and axes that the source series need.
		titled.getChart().getChartTypes().clear();
		titled.getChart().getAxes().clear();
		buildSeries(doc, context);
		NodeUtils.applyShapeFormat(doc.getMargins(), context.getShapeProperties(), true);
		applyChartLayout(titled.getChart(), doc.getBorders(), doc.getType());
		buildLegend(doc, context);
		// With no source title the chart's title is flagged as deleted instead of being left to a
		// default.
		if (doc.getPadding() != null)
			titled.setTitle(createTitle(doc.getPadding(), context.getGroup()));
		else
			context.getGroup().setDeletedFlag(true);
		return shape2;
	}
	/**
	 * Sets the plot-area layout from the axis set's position and size as fractions of the shape.
	 * For three-dimensional charts other than type 9, it also copies the right-angled-axes
	 * setting.
	 */
	private void applyChartLayout(ChartGroup gr, ChartAxisSet z, int f)
	{
		gr.setDataTable(createLayout(z.getPositionX(), z.getPositionY(), z.getWidth(), z.getHeight(), z.getStyle()));
		NodeUtils.applyFormat(z.getStyle(), gr.getFormat());
		if (z.getSeriesStyle().isThreeDimensional() && f != 9)
		{
			gr.getContext().getShapeFormat().setCapRaw(
					z.getSeriesStyle().isRightAngledAxes());
		}
	}

	/**
	 * Builds a fresh chart context for one source chart type and returns it. getOrCreateChart
	 * takes only its first chart type and axes from it.
	 */
	private ChartContext createChartContext(int charttype,  SeriesStyle2 parameters) throws Exception
	{
		ChartContext context = new ChartContext("");
		int resolvedType = NodeUtils.toChartType(charttype, parameters, warningCallback);
		ChartBuilder visit = new ChartBuilder();
		visit.build(context, resolvedType);
		ChartGroup2 oldType = context.getGroup().getChart().getFirstChartType();
		ChartProperties2 props = oldType.getChartData();
		// Stacked wins over percentage: both flags set gives property 12 the value 2, percentage
		// alone gives 1. Types 4 and 7 are excluded here and handled by the two branches below.
		if ((parameters.isStacked() || parameters.isPercentage()) && charttype != 7 && charttype != 4)
		{
			props.setProperty(17, (Object)(int)100);
			props.setProperty(12, (Object)(int)(parameters.isStacked() ? 2 : 1));
		}
		if (charttype == 4)
		{
			props.setProperty(32, (Object)(int)0);
		}
		if (charttype == 7)
		{
			props.setProperty(32, (Object)(int)2);
		}
		// For non-deep charts, the value of property 2 is moved onto the axes as their axis group
		// and then cleared from the chart type.
		if (!parameters.isDeep() && oldType.getChartData().hasProperty(2))
		{
			int axisGroup = (Integer)props.getProperty(2);
			context.getGroup().getChart().getAxes().setAxisGroup(axisGroup);
			props.setProperty(2, null);
		}
		return context;
	}

	private void buildSeries(cellFormat doc, ChartContext context) throws Exception
	{
		// node maps each source chart type to its one chart, and windows maps each series name to
		// the first chart group created under it. next numbers only the series that are actually
		// added.
		FloatArrayMap<Chart> node = new FloatArrayMap<Chart>();
		ExtensionList<ChartGroup2> windows = new ExtensionList<ChartGroup2>();
		int next = 0;
		for (ChartSeries2 x : doc.getBorders().getSeries())
		{
			// Series without a value range are skipped entirely and take no index.
			if (!TextUtil.hasText(x.getLabelSource()))
				continue;

			// The chart for this series' type is created here even if no axis is found below, so
			// an empty group can remain.
			Chart out = getOrCreateChart(x, doc, context, node, windows);
			ChartRange cell = doc.getBorders().findAxis(x, 0, true);
			if (cell != null)
			{
				String categoryRef = null;
				double[] labels = readNumericRange(doc.getShading(),
					x.getLabelSource(), true/*sourceCanBeNull*/);
				double[] a = null;
				double[] b = null;
				// Type 2 series with a category source are read as x/y pairs. For example, x
				// values 1,2,3 with no axis category range give b = 1,2,3 as positions. Because a
				// is read leniently, a is never null, and blank cells become 0.
				if (x.getChartType() == 2 &&
					TextUtil.hasText(x.getCategorySource()))
				{
					a = readNumericRange(doc.getShading(),
						x.getCategorySource(), true/*sourceCanBeNull*/);
					if (TextUtil.hasText(cell.getCategoryRef()))
						b = readNumericRange(doc.getShading(),
							cell.getCategoryRef(), false/*sourceCanBeNull*/);
					// Only a failed strict read of the axis category range leaves b null here; any
					// non-numeric cell fails the whole read.
					if (b == null)
					{
						b = new double[a.length];
						for (int i = 0; i < a.length; i++)
							b[i] = i + 1;
					}
				}
				String title = lookupCellText(doc.getShading(), x.getValueSource());
				ChartSeries series;
				// Category choice order: the axis category range read as text, then the series
				// category range read as numbers, then generated names.
				if (a == null)
				{
					if (TextUtil.hasText(cell.getCategoryRef()))
					{
						categoryRef = cell.getCategoryRef();
						String[] c = readCellRange(doc.getShading(), categoryRef);
						series = out.getSeries().add(title, c, labels);
					}
					else if (TextUtil.hasText(x.getCategorySource()))
					{
						categoryRef = x.getCategorySource();
						double[] c = readNumericRange(doc.getShading(), categoryRef, true/*sourceCanBeNull*/);
						series = out.getSeries().add(title, c, labels);
					}
					else
					{
						// With no category source, labels of length 3 produce "Category 1",
						// "Category 2", "Category 3".
						String[] c = createCategoryNames(labels.length);
						series = out.getSeries().add(title, c, labels);
					}
				}
				else
				{
					series = out.getSeries().add(title, b, a, labels);
				}
				applySeriesFormatting(x, series);
				// Index and plot order follow the order in which series are added across all chart
				// groups, not within each group.
				series.setIndex(next);
				series.setPlotOrder(next);
				next++;
				// For chart types where NodeUtils says the fill is not kept, the default point
				// fill is removed.
				if (!NodeUtils.keepsSeriesFill(x.getChartType()))
				{
					series.getDefaultDataPoint().getFill().setFill((FormatSource)null);
				}
				if (doc.getBorders().getSeriesStyle().getInterpolation() != 0)
					series.setSmooth(true);
			}
		}
		
		applyStockSeriesNames(node);
	}

	/**
	 * Names are 1-based: count 2 gives "Category 1" and "Category 2".
	 */
	private static String[] createCategoryNames(int count)
	{
		String[] result = new String[count];
		for (int i = 0; i < count; i++)
			result[i] = StringUtil.format("Category {0}", i + 1);
		return result;
	}

	// Names the series of a stock chart.
	private static void applyStockSeriesNames(FloatArrayMap<Chart> node)
	{
		// Only the chart stored under source type 10 is renamed, and only when it holds exactly
		// three or four series; any other count keeps the names read from the cells.
		Chart chart = node.get(10);
		if (chart != null)
		{
			if (chart.getSeries().getCount() == 3)
			{
				chart.getSeries().get(0).setName("Low");
				chart.getSeries().get(1).setName("High");
				chart.getSeries().get(2).setName("Close");
			}
			else if (chart.getSeries().getCount() == 4)
			{
				chart.getSeries().get(0).setName("Open");
				chart.getSeries().get(1).setName("Low");
				chart.getSeries().get(2).setName("High");
				chart.getSeries().get(3).setName("Close");
			}
		}
	}

	/**
	 * Returns the single chart for the series' chart type, creating and wiring it on first use.
	 * Later series of the same type reuse the stored chart.
	 */
	private Chart getOrCreateChart(ChartSeries2 x, cellFormat doc, ChartContext context, FloatArrayMap<Chart> node,
		ExtensionList<ChartGroup2> windows) throws Exception
	{
		if (!node.containsKey(x.getChartType()))
		{
			ChartContext newcv = createChartContext(x.getChartType(), 
				doc.getBorders().getSeriesStyle());
			ChartGroup2 chartGroup = newcv.getGroup().getChart().getFirstChartType();
			context.getGroup().getChart().addChartType(chartGroup);
			// Series without a name all share the empty key, so they share the axes of the first
			// group created under it.
			String groupName = TextUtil.hasText(x.getName()) ? x.getName() : "";
			// Only the first group under a name contributes axes to the main chart and gets them
			// configured from the source.
			if (!windows.containsKey(groupName))
			{
				for (ChartAxis chartAxis : newcv.getGroup().getChart().getAxes().getItems())
				{
					context.getGroup().getChart().addAxis(chartAxis);
				}
				configureAxes(x, doc, chartGroup);
				windows.set(groupName, chartGroup);
			}
			else
			{
				// Later groups under the same name copy properties 0, 1 and 2 from that first
				// group instead of adding their own axes.
				ChartProperties2 oldGroup = windows.get(groupName).getChartData();
				ChartProperties2 properties = chartGroup.getChartData();
				properties.setProperty(0, oldGroup.getProperty(0));
				properties.setProperty(1, oldGroup.getProperty(1));
				properties.setProperty(2, oldGroup.getProperty(2));
			}
			// Removes the sample series that the freshly built template group holds, so only
			// source series are added.
			chartGroup.getChart().getSeries().clear();
			// Type 4 groups take extra formatting: property 6 gets a border built from the X title
			// style, and property 26 gets data labels built from the Z and Y title styles.
			if (chartGroup.getChartType() == 4)
			{
				if (TextUtil.hasText(doc.getBorders().getXTitleRef()))
				{
					BorderSource border = new BorderSource();
					NodeUtils.applyLineFormat(doc.getBorders().getXTitle(), border);
					chartGroup.getChartData().setProperty(6, border);
				}
				if (TextUtil.hasText(doc.getBorders().getYTitleRef()) ||
					TextUtil.hasText(doc.getBorders().getZTitleRef()))
				{
					DataLabels labels = new DataLabels();
					NodeUtils.applyFormat(doc.getBorders().getZTitle(), labels.getFill());
					NodeUtils.applyFormat(doc.getBorders().getYTitle(), labels.getOutline());
					labels.getFill().setLine((BorderStyle)null);
					labels.getOutline().setLine((BorderStyle)null);
					// Category and value display each turn on only when the matching applied
					// format is non-empty.
					labels.setShowCategory(!labels.getFill().isEmpty());
					labels.setShowValue(!labels.getOutline().isEmpty());
					chartGroup.getChartData().setProperty(26, labels);
				}
			}
			// Stored keyed by source chart type, which is also the key applyStockSeriesNames
			// reads.
			node.set(x.getChartType(), chartGroup.getChart());
		}
		return node.get(x.getChartType());
	}

	/**
	 * Applies the three source axes (indexes 0, 1 and 2) to the group's matching axes. For type 1
	 * charts it also sets gap width and overlap from the scale of axis 1.
	 */
	private void configureAxes(ChartSeries2 x, cellFormat c, ChartGroup2 j)
	{
		ChartAxisSet f = c.getBorders();
		ChartRange d = f.findAxis(x, 0, false);
		ChartRange e = f.findAxis(x, 1, false);
		ChartRange h = f.findAxis(x, 2, false);
		ChartAxis xAxis = NodeUtils.getAxis(j, 0);
		ChartAxis yAxis = NodeUtils.getAxis(j, 1);
		ChartAxis zAxis = NodeUtils.getAxis(j, 2);
		applyAxis(d, xAxis);
		applyAxis(e, yAxis);
		applyAxis(h, zAxis);
		if (c.getType() == 1)
		{
			j.getChartData().setProperty(11, (Object)e.getScale().getGapWidth());
			if (!c.getBorders().getSeriesStyle().isStacked() &&
				!c.getBorders().getSeriesStyle().isPercentage())
			{
				// Overlap is taken from the source only when the series are neither stacked nor
				// percentage; otherwise createChartContext has already set property 17 to 100.
				j.getChartData().setProperty(17, (Object)e.getScale().getOverlap());
			}
		}
		// Uses the same type 4 and 7 exclusion as createChartContext, so percentage charts show
		// the value axis as whole percentages.
		if (f.getSeriesStyle().isPercentage() && c.getType() != 7 &&
			c.getType() != 4)
		{
			yAxis.setNumberFormatSource(new CellFormat2());
			yAxis.getNumberFormatSource().setFormatCode("0%");
		}
	}
	/**
	 * Copies title, style, font, visibility, tick settings, scaling, crossing, gridlines and
	 * number format from one source axis onto one chart axis.
	 */
	private void applyAxis(ChartRange axis, ChartAxis chartAxis)
	{
		if (chartAxis == null)
			return;

		if (axis == null) // No source axis.
		{
			chartAxis.setHidden(true); // Just hide default axis.
			return;
		}

		ChartTitle chartTitle = createTitle(axis.getTitle(), chartAxis);
		chartAxis.setTitle(chartTitle);
		ChartAxisReader.applyLabelStyle(chartAxis);
		NodeUtils.applyFormat(axis.getStyle(), chartAxis.getScalingOptions());
		NodeUtils.applyFont(axis.getStyle().getFontProperties(), chartAxis.getTextFormatting().getFont());
		AxisScale scale = axis.getScale();
		chartAxis.setHidden(!scale.isVisible());
		chartAxis.setTickLabelPosition(NodeUtils.toTickLabelPosition(axis, warningCallback));
		// A NaN major unit in the source means the unit is left automatic.
		if (!Double.isNaN(scale.getMajorUnit()))
			chartAxis.getMajorUnitSetting().setValue(scale.getMajorUnit());
		else
			chartAxis.setMajorUnitIsAuto(true);
		// Minor unit is derived from the major unit only when the major unit is explicit, for
		// example major 10 with 5 minor units gives 2.
		if (scale.getMinorUnitCount() > 0 && !chartAxis.getMajorUnitIsAuto())
			chartAxis.setMinorUnit(chartAxis.getMajorUnit() / scale.getMinorUnitCount());
		// toTickMark turns the inside and outside flags into one tick-mark code.
		int major = toTickMark(scale.hasMajorTickInside(), scale.hasMajorTickOutside());
		chartAxis.setMajorTickMark(major);
		int minor = toTickMark(scale.hasMinorTickInside(), scale.hasMinorTickOutside());
		chartAxis.setMinorTickMark(minor);
		// Ascending scales map to orientation 0 and all others to 1.
		chartAxis.getScaling().setOrientation(
			scale.isAscending() ? 0 : 1);
		if (!Double.isNaN(scale.getMinimum()))
			chartAxis.getScaling().setMinimum(new AxisBound(scale.getMinimum()));
		if (!Double.isNaN(scale.getMaximum()))
			chartAxis.getScaling().setMaximum(new AxisBound(scale.getMaximum()));
		// The two extreme doubles act as sentinels for crossing codes 1 and 2, zero maps to code
		// 0, and any other value uses code 3 with that exact crossing point.
		if (MathUtil.areEqual(scale.getCrossesAt(), Double.MAX_VALUE))
			chartAxis.setCrosses(1);
		else if (MathUtil.areEqual(scale.getCrossesAt(), -Double.MAX_VALUE))
			chartAxis.setCrosses(2);
		else if (MathUtil.isZero(scale.getCrossesAt()))
			chartAxis.setCrosses(0);
		else
		{
			chartAxis.setCrosses(3);
			chartAxis.setCrossesAt(scale.getCrossesAt());
		}
		chartAxis.setMajorGridlines(convertShapeProperties(axis.getMajorGridlines()));
		chartAxis.setMinorGridlines(convertShapeProperties(axis.getMinorGridlines()));
		String formatCode = axis.getFormatCode();
		if (formatCode != null)
		{
			chartAxis.getNumberFormat().setFormatCode(formatCode);
		}
	}

	/**
	 * Returns null for a missing source, so a missing gridline source clears the gridlines on the
	 * axis.
	 */
	private static FormattedElement convertShapeProperties(ChartPropertiesHolder w)
	{
		if (w == null)
			return null;
		FormattedElement result = new FormattedElement();
		NodeUtils.applyFormat(w, result.getFormat());

		return result;
	}

	/**
	 * Returns null for a missing source. Otherwise text is set only when non-empty, and the layout
	 * carries position only, since width and height are passed as NaN.
	 */
	private ChartTitle createTitle(TextPosition v, ChartTitleHolder parent)
	{
		if (v == null)
			return null;
		ChartTitle chartTitle = new ChartTitle(parent);
		if (TextUtil.hasText(v.getText()))
			chartTitle.setText(v.getText());
		NodeUtils.applyFormat(v.getStyle(), chartTitle.getFormat());
		// When the title has a text body, the font goes to the run properties of its first
		// paragraph; otherwise it goes to the title's text formatting.
		RunFont tp = (chartTitle.getTextBody() == null) ?
			chartTitle.getTextFormatting().getFont() :
			((TextParagraph)chartTitle.getTextBody().getContent().getNodes().get(0)).getProperties().getFont();
		NodeUtils.applyFont(v.getStyle().getFontProperties(), tp);
		chartTitle.setLayout(createLayout(
			v.getPositionX(), 
			v.getPositionY(), 
			Double.NaN, 
			Double.NaN, 
			v.getStyle()));

		return chartTitle;
	}

	/**
	 * A missing property counts as not set; a present one must be a Boolean.
	 */
	private static boolean isFlagSet(ChartPropertiesHolder result, int flag)
	{
		Object tmp = result.getProperties().get(flag);
		if (tmp == null || !(Boolean)tmp)
			return false;
		return true;
	}

	/**
	 * Converts absolute positions into fractions of the source shape's size, for example x = 50 on
	 * a shape 200 wide gives left 0.25. Property 1 suppresses the position and property 2
	 * suppresses the size.
	 */
	private ChartRect createLayout(double x, double y, double w, double h, ChartPropertiesHolder result)
	{
		ChartRect m = new ChartRect();
		if (!isFlagSet(result, 1))
		{
			// NaN values are skipped, and so is a zero shape dimension, which avoids dividing by
			// zero.
			if (!Double.isNaN(x) && !MathUtil.isZero(shape.getWidth()))
				m.setLeft(x / shape.getWidth());
			if (!Double.isNaN(y) && !MathUtil.isZero(shape.getHeight()))
				m.setTop(y / shape.getHeight());
		}
		if (!isFlagSet(result, 2))
		{
			if (!Double.isNaN(w) && !MathUtil.isZero(shape.getWidth()))
				m.setWidth(w / shape.getWidth());
			if (!Double.isNaN(h) && !MathUtil.isZero(shape.getHeight()))
				m.setHeight(h / shape.getHeight());
		}
		// Returns null when nothing was set, so callers store no layout at all.
		if (m.isEmpty())
			return null;
		m.setTopUnits(0);
		m.setDepthUnits(0);

		return m;
	}

	/**
	 * A missing source legend removes the legend. Otherwise the position is mapped, and position
	 * code 0 also gets a manual layout from the legend's coordinates.
	 */
	private void buildLegend(cellFormat c, ChartContext context)
	{
		if (c.getLegend() == null)
		{
			context.getGroup().setLegend((ChartLegend)null);
			return;
		}
		ChartLegend legend = new ChartLegend();
		context.getGroup().setLegend(legend);
		legend.setPosition(NodeUtils.toLegendPosition(c.getLegend().getPosition(), warningCallback));
		if (c.getLegend().getPosition() == 0)
			legend.setShapeProperties(createLayout(
				c.getLegend().getPositionX(), 
				c.getLegend().getPositionY(), 
				Double.NaN, 
				Double.NaN, 
				c.getLegend().getStyle()));
		// The first run is marked explicit only when the applied font actually set something.
		if (c.getMargins().getFontProperties() != null)
		{
			NodeUtils.applyFont(c.getMargins().getFontProperties(), legend.getLayout().getFont());
			if (!legend.getLayout().getFont().isEmpty())
			{
				legend.getLayout().getFirstRun().getProperties().setExplicit(true);
			}
		}
		NodeUtils.applyFormat(c.getMargins(), legend.getTextProperties());
	}

	/**
	 * Formats the series' default point and labels, then adds per-point overrides for each named
	 * style run in the data point list.
	 */
	private void applySeriesFormatting(ChartSeries2 x, ChartSeries series)
	{
		ChartGroup2 j = series.getChart();
		applyPointFormatting(x.getDataPoint(), series.getDefaultDataPoint());
		// Label background and font come from the data points' style when one exists, and
		// otherwise from the series style; label position always comes from the series style.
		applyLabelFormatting(x.getStyle(), x.getDataPoints() != null && x.getDataPoints().getStyle() != null ?
			x.getDataPoints().getStyle() : x.getStyle(),
			x, series.getDataLabels().getProperties(), j.getChartType());
		if (series.getDataLabels().getProperties().getCount() > 0)
			series.hasDataLabels(true);
		// For type 11 groups, property 16 is set from the default marker's size mode.
		if (j.getChartType() == 11)
		{
			j.getChartData().setProperty(16, (Object)NodeUtils.toSizeRepresents(
				x.getDataPoint().getMarkerFormat().getSizeMode()));
		}

		// index walks the point positions across runs. For example, an unnamed run of 3 followed
		// by a named run of 2 overrides the points at indexes 3 and 4.
		int index = 0;
		for (PointStyle z : x.getDataPointList())
		{
			if (!TextUtil.hasText(z.getStyleName()))
			{
				index += z.getPointCount();
				continue;
			}
			// Appends the series style properties onto the point style itself, so the source
			// PointStyle is changed by this call.
			z.getStyle().getProperties().addAll(x.getStyle().getProperties());
			for (int i = 0; i < z.getPointCount(); i++)
			{
				ChartDataPoint b = new ChartDataPoint(j);
				b.setIndex(index);
				b.getFormat().setProperty(5, new BorderSource());
				applyPointFormatting(z, b);
				series.getDataPoints().addPoint(b);
				series.hasDataLabels(true);
				// Data labels are switched on whenever any point is overridden, then the label at
				// the same index receives the point's label formatting.
				ChartDataLabel dataLabel = series.getDataLabels().get(index);
				ChartPropertiesHolder result2 = 
					z.getLabelStyle() != null && z.getLabelStyle().getStyle() != null ? z.getLabelStyle().getStyle() : z.getStyle();
				applyLabelFormatting(z.getStyle(), result2, z.getLabelStyle(), dataLabel.getProperties(), j.getChartType());
				index++;
			}
		}
	}

	/**
	 * Applies the font from result2 and the placement and position from result. A number format is
	 * added only when a label style with a format code is given, and it is stored as not linked to
	 * the source.
	 */
	private void applyLabelFormatting(ChartPropertiesHolder result, ChartPropertiesHolder result2, DataLabelStyle b,
		DataLabelOptions x, int f)
	{
		applyBackground(result2, x);
		applyLabelPosition(result, x, f);
		if (b == null)
			return;

		String formatCode = b.getFormatCode();
		if (formatCode != null)
		{
			CellFormat2 numberFormat = new CellFormat2();
			numberFormat.setFormatCode(formatCode);
			numberFormat.setLinked(false);
			x.setProperty(5, numberFormat);
		}

	}
	/**
	 * Despite the name, this copies font properties into a measure context stored as property 17,
	 * and does nothing when there are no font properties.
	 */
	private static void applyBackground(ChartPropertiesHolder result, DataLabelOptions x)
	{
		if (result == null)
			return;

		PropertyCollection2 pc = result.getFontProperties();
		if (pc == null || pc.getCount() == 0)
			return;

		MeasureContext m = new MeasureContext();
		NodeUtils.applyFont(pc, m.getFont());
		m.getFirstRun().getProperties().setExplicit(true);
		x.setProperty(17, m);
	}

	/**
	 * Placement 1 sets property 10, placement 2 sets property 12, placement 3 sets both, and any
	 * other value sets both to false. With 1 or 2, the other property is left as it was.
	 */
	private void applyLabelPosition(ChartPropertiesHolder result, DataLabelOptions x, int f)
	{
		if (result == null)
			return;
		LabelSettings z = new LabelSettings(result.getProperties());
		switch (z.getPlacement())
		{
		case 1:
			x.setProperty(10, (Object)true);
			break;
		case 2:
			x.setProperty(12, (Object)true);
			break;
		case 3:
			x.setProperty(12, (Object)true);
			x.setProperty(10, (Object)true);
			break;
		default:
			x.setProperty(12, (Object)false);
			x.setProperty(10, (Object)false);
			break;
		}
		x.setProperty(8, z.getShowCategory());
		x.setProperty(9, z.getShowSeries());
		if (TextUtil.hasText(z.getSeparator()))
			x.setProperty(6, z.getSeparator());
		x.setProperty(2, NodeUtils.toLabelPosition(z.getPosition(), f, warningCallback));
	}

	/**
	 * Does nothing without a style. Explosion is copied only when positive.
	 */
	private static void applyPointFormatting(PointStyle z, ChartDataPoint b)
	{
		if (z.getStyle() == null)
			return;

		NodeUtils.applyFormat(z.getStyle(), b.getFill());
		if (z.getMarkerFormat().getExplosion() > 0)
		{
			b.setExplosion(z.getMarkerFormat().getExplosion());
		}

		ChartMarker marker = b.getMarker();
		// The marker mode writes property 24 on the whole chart group, so the last point formatted
		// decides it for the group.
		if (z.getMarkerFormat().getMarkerMode() == 2)
		{
			b.getChart().getChartData().setProperty(24, true);
			marker.setSymbol(NodeUtils.toMarkerSymbol(z.getMarkerFormat().getMarkerType()));
			marker.setSize((int)z.getMarkerFormat().getMarkerSize());
			marker.getProperties().setProperty(2, new BorderSource());
			NodeUtils.applyFormat(z.getStyle(), marker.getShapeProperties());
		}
		if (z.getMarkerFormat().getMarkerMode() == 0)
		{
			b.getChart().getChartData().setProperty(24, false);
			marker.setSymbol(5);
		}

		// For type 6 groups, a line with fill type 3 paired with marker symbol 5 is replaced by a
		// new line that uses the point's own fill.
		if (b.getChart().getChartType() == 6 &&
			b.getFill().getLine().getFill().getFillType() == 3 &&
			b.getMarker().getSymbol() == 5)
		{
			b.getFill().setLine(new BorderStyle());
			b.getFill().getLine().setFill(b.getFill().getFill());
		}
	}

	/**
	 * Neither flag gives 3, both give 0, inside only gives 1, and outside only gives 2.
	 */
	private static int toTickMark(boolean a, boolean b)
	{
		if (!a && !b)
			return 3;
		else if (a && b)
			return 0;
		else if (a)
			return 1;
		return 2;
	}

	/**
	 * Reads one cell's text, with the row taken from the high 32 bits of the packed address and
	 * the column from the low 32 bits.
	 */
	private static String lookupCellText(RegionTable t, String source)
		throws Exception
	{
		long cell = parseCellAddress(source);
		TableRow row = t.getRow((int)(cell >> 32));
		return StringUtil.trimText(row.getCell((int)cell).getContent().toString(70));
	}

	/**
	 * Reads only the start column of the normalized range, one value per row, from the start row
	 * down.
	 */
	private static String[] readCellRange(RegionTable t, String source)
		throws Exception
	{
		Rect2 rect = parseRange(source);
		rect.normalize();
		// The array holds getHeight() + 1 entries, so a range whose rows are equal yields one
		// value.
		String[] result = new String[rect.getHeight() + 1];
		long cell = rect.getStart();
		for (int i = 0; i < result.length; i++)
		{
			TableRow row = t.getRow((int)(cell >> 32) + i);
			result[i] = row.getCell((int)cell).getValue();
		}

		return result;
	}

	/// <param name="sourceCanBeNull">
	/// When true, cells that do not parse as numbers read as zero instead of failing the read.
	/// </param>
	private static double[] readNumericRange(RegionTable t, String source, boolean sourceCanBeNull)
		throws Exception
	{
		// Any non-numeric cell either becomes 0 under sourceCanBeNull or makes the whole read
		// return null; for example "1","x","3" gives 1,0,3 leniently and null strictly.
		String[] d = readCellRange(t, source);
		double[] result = new double[d.length];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = NumberParser.parseDouble(d[i]);
			result[i] = Double.isNaN(result[i]) && sourceCanBeNull ?
				0 : result[i];
			if (Double.isNaN(result[i]))
			{
				return null;
			}
		}

		return result;
	}

	/**
	 * A single cell reference without ':' becomes a range whose start and end are the same cell.
	 */
	private static Rect2 parseRange(String source)
	{
		String[] bounds = StringUtil.split(source, ':');
		long start = parseCellAddress(bounds[0]);
		long end = (bounds.length == 1) ? start : parseCellAddress(bounds[1]);

		return Rect2.create((int)start, (int)(start >> 32), (int)end, (int)(end >> 32));
	}

	/**
	 * Group 4 holds the column letters and group 5 the 1-based row, stored zero-based; for example
	 * "Sheet1.$C$5" gives column C and row index 4.
	 */
	private static long parseCellAddress(String cell)
	{
		RegexMatcher m = cellRefPattern.match(cell);

		return DataUtil.packInts(CellReference.parseColumn(m.getGroups().get(4).getValue()),
			NumberParser.parseInt(m.getGroups().get(5).getValue()) - 1);
	}

	private boolean legacyFormat;
	/**
	 * Set by process and used by the later helpers to report mapping warnings.
	 */
	private IWarningCallback warningCallback;
	/**
	 * The source shape whose width and height serve as the denominators in createLayout.
	 */
	private Shape shape;
	// Matches an optional sheet prefix followed by a cell reference such as $A$1.
	private static RegexPattern cellRefPattern =
		new RegexPattern("^(([^\\.]+)?\\.)?(\\$?([A-Z]+)\\$?(\\d+)$)", 66);
}
