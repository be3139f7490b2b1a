/*
 * Turns the /content.xml part of an ODF chart package into a DrawingProperties tree. It imports
 * the document styles first, then walks document-content, body, office:chart and chart:chart, and
 * builds the chart's table, legend, plot area (with its axes, series and data points) and title.
 * Every parse method follows the same cursor protocol: read the attributes, call moveToElement to
 * return to the element, then loop over the children with moveToNextChild and skip any it does not
 * handle. Names are matched by their position in elementNames. Unsupported items go to the
 * context's warn methods rather than failing.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.KeywordTable;

final class ChartParser {
	// 从流中加载图表
	static DrawingProperties load(InputSource srcStream,
			LoadOptions loadOptions, Document doc) throws Exception {
		// The context holds the package, the target document and the XML reader. Every later step
		// reads through its getXmlReader and builds objects on its style table.
		OdfReaderContext context = new OdfReaderContext(srcStream, null, doc);
		return parseDocument(context);
	}

	private static DrawingProperties parseDocument(OdfReaderContext context)
			throws Exception {
		// If there is no content part, the method returns null before any styles are imported or
		// any reader is installed.
		ZipPackagePart part = context.getPackageReader().getPart("/content.xml");
		if (part == null)
			return null;

		// 导入文档样式
		DocumentStylesImporter.read(context);

		// Styles have already been imported through the context. Installing this reader replaces
		// the context's current reader, so every later getXmlReader call reads content.xml.
		ReaderCursor reader = new ReaderCursor(part.getStream());
		context.setXmlReader(reader);

		OdfReaderContext.warnVersionTransform(context, "document-content");

		DrawingProperties chart = null;

		// Each child of the root is dispatched once. If several body elements appear, each
		// overwrites chart, so the last one parsed wins.
		while (reader.moveToNextChild("document-content")) {
			// Case labels are indices into elementNames. Inserting, removing or reordering a
			// keyword there shifts every case in this class.
			switch (elementNames.indexOf(reader.getLocalName())) {
			case 0: // automatic-styles
				NodeUtils.parseAutomaticStyles(context);
				break;
			case 1: // body
				chart = parseBody(context);
				break;
			case 2:
			case 3: // font-face-decls, scripts
				context.warnImportCurrentTag(1, true, "office:"
						+ "document-content");
				break;
			default:
				// An unmatched child is skipped as a whole so that moveToNextChild continues with
				// its next sibling.
				reader.skip();
				break;
			}
		}

		return chart;
	}

	private static DrawingProperties parseBody(OdfReaderContext context)
			throws Exception {
		DrawingProperties chart = null;

		while (context.getXmlReader().moveToNextChild("body")) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			// Only a chart body produces a result. Text, spreadsheet and the other document kinds
			// are reported and leave chart as null.
			case 4: // chart
				chart = parseChartElement(context);
				break;
			case 5: // text
			case 6: // database
			case 7: // drawing
			case 8: // image
			case 9: // presentation
			case 10: // spreadsheet
				context.warnImportCurrentTag(1, true, "office:" + "body");
				break;
			default:
				context.getXmlReader().skip();
				break;
			}
		}

		return chart;
	}

	private static DrawingProperties parseChartElement(OdfReaderContext context)
			throws Exception {
		DrawingProperties chart = null;

		while (context.getXmlReader().moveToNextChild("chart")) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			// The local name "chart" is matched here too, so the nested chart:chart inside
			// office:chart reuses index 4.
			case 4: // chart
				chart = parseChartContent(context);
				break;
			case 11: // calculation-settings
			case 12: // consolidation
			case 13: // content-validations
			case 14: // database-ranges
			case 15: // data-pilot-tables
			case 16: // dde-links
			case 17: // label-ranges
			case 18: // named-expressions
			case 19: // alphabetical-index-auto-mark-file
			case 20: // dde-connection-decls
			case 21: // sequence-decls
			case 22: // user-field-decls
			case 23: // variable-decls
				// These declarations are reported as unsupported content of office:chart.
				// Element-level reports in this class pass true, while attribute-level reports
				// pass false.
				context.warnImportCurrentTag(1, true, "office:" + "chart");
				break;
			default:
				context.getXmlReader().skip();
				break;
			}
		}

		return chart;
	}

	private static DrawingProperties parseChartContent(OdfReaderContext context)
			throws Exception {
		// The chart and every object built below it share the context's style table.
		DrawingProperties chart = new DrawingProperties(context.getStyleTable());

		// Attributes are always read before children. Afterwards the cursor sits on an attribute,
		// so the moveToElement call below is required before moveToNextChild can walk the
		// children.
		while (context.getXmlReader().moveToNextAttribute()) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 24: // class
				// The class value becomes an int type code, for example chart:line becomes 6. That
				// code later reaches parsePlotArea as the group for every series.
				chart.setType(parseChartType(context.getXmlReader().getValue()));
				break;
			case 25: // style-name
				chart.setStyleName(context.getXmlReader().getValue());
				break;
			case 26: // height
				LengthUnits.toPoints(context.getXmlReader().getValue());
				break;
			case 27: // width
				LengthUnits.toPoints(context.getXmlReader().getValue());
				break;
			case 28: // column-mapping
			case 29: // row-mapping
				context.warnImportCurrentTag(1, false, "chart:" + "chart");
				break;
			default:
				context.warnUnexpectedTag("chart:" + "chart", context.getXmlReader()
						.getLocalName());
				break;
			}
		}

		context.getXmlReader().moveToElement();

		while (context.getXmlReader().moveToNextChild("chart")) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 30: // table
				// Each table element gets a fresh TableContext, stored as the paragraph style, and
				// TableConverter fills it from the table's children.
				chart.setParagraphStyle(new TableContext(context.getStyleTable()));
				TableConverter.processTableChildren(
						context, chart.getParagraphStyle());
				break;
			case 31: // legend
				chart.setBorderStyle(parseLegend(context));
				break;
			case 32: // plot-area
				// chart.getType() is read here, so the plot area sees the class attribute parsed
				// above.
				chart.setFillStyle(parsePlotArea(context, chart.getType()));
				break;
			case 33: // title
				chart.setParent(parseTitle(context));
				break;
			case 34: // footer
			case 35: // subtitle
				// Footer and subtitle are reported with the element-level flag and are not stored.
				context.warnImportCurrentTag(1, true, "chart:" + "chart");
				break;
			default:
				context.getXmlReader().skip();
				break;
			}
		}

		return chart;
	}

	/**
	 * Serves both the chart title and axis titles. x and y are converted to points, and cell-range
	 * is accepted without a warning and without being stored.
	 */
	private static OdfChartTitle parseTitle(OdfReaderContext context) {
		OdfChartTitle title = new OdfChartTitle(context.getStyleTable());

		while (context.getXmlReader().moveToNextAttribute()) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 25: // style-name
				title.setStyleName(context.getXmlReader().getValue());
				break;
			case 36: // x
				title.setX(LengthUnits.toPoints(context.getXmlReader().getValue()));
				break;
			case 37: // y
				title.setY(LengthUnits.toPoints(context.getXmlReader().getValue()));
				break;
			case 38: // cell-range
				context.getXmlReader().getValue();
				break;
			default:
				context.warnUnexpectedTag("chart:" + "title", context.getXmlReader()
						.getLocalName());
				break;
			}
		}

		context.getXmlReader().moveToElement();

		while (context.getXmlReader().moveToNextChild("title")) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 39: // p
				// Each p replaces the text set so far, so a title with two paragraphs keeps only
				// the second.
				title.setText(context.getXmlReader().readElementText());
				break;
			default:
				context.getXmlReader().skip();
				break;
			}
		}

		return title;
	}

	/**
	 * The group is the chart type code. It becomes the starting index of every series in this plot
	 * area.
	 */
	private static ChartModel parsePlotArea(OdfReaderContext context, int group) {
		ChartModel plotArea = new ChartModel(context.getStyleTable());

		while (context.getXmlReader().moveToNextAttribute()) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 25: // style-name
				plotArea.setStyleName(context.getXmlReader().getValue());
				break;
			case 26: // height
				plotArea.setHeight(LengthUnits.toPoints(context.getXmlReader()
						.getValue()));
				break;
			case 27: // width
				plotArea
						.setWidth(LengthUnits.toPoints(context.getXmlReader().getValue()));
				break;
			case 36: // x
				plotArea.setX(LengthUnits.toPoints(context.getXmlReader().getValue()));
				break;
			case 37: // y
				plotArea.setY(LengthUnits.toPoints(context.getXmlReader().getValue()));
				break;
			case 40: // data-source-has-labels
			case 41: // ambient-color
			case 42: // distance
			case 43: // focal-length
			case 44: // lighting-mode
			case 45: // projection
			case 46: // shade-mode
			case 47: // shadow-slant
			case 48: // transform
			case 49: // vpn
			case 50: // vrp
			case 51: // vup
			case 52: // cell-range-address
				// These 3D and data-source attributes are reported with the attribute-level flag
				// and ignored.
				context.warnImportCurrentTag(1, false, "chart:" + "plot-area");
				break;
			default:
				context.warnUnexpectedTag("chart:" + "plot-area", context.getXmlReader()
						.getLocalName());
				break;
			}
		}

		context.getXmlReader().moveToElement();

		while (context.getXmlReader().moveToNextChild("plot-area")) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 53: // axis
				// Axes and series are appended in document order.
				plotArea.addAxis(parseAxis(context));
				break;
			case 54: // series
				plotArea.addSeries(parseSeries(context, group));
				break;
			case 55: // stock-gain-marker
				// Each stock marker element contributes only its style name: gain goes to the
				// secondary name, loss to the tertiary name and range-line to the primary name.
				plotArea.setSecondaryChartName(parseStringAttribute(context));
				break;
			case 56: // stock-loss-marker
				plotArea.setTertiaryChartName(parseStringAttribute(context));
				break;
			case 57: // stock-range-line
				plotArea.setPrimaryChartName(parseStringAttribute(context));
				break;
			case 58: // floor
			case 59: // wall
			case 60: // light
				context.warnImportCurrentTag(1, true, "chart:" + "plot-area");
				break;
			default:
				context.getXmlReader().skip();
				break;
			}
		}

		return plotArea;
	}

	/**
	 * Returns the style-name of the current element, or null if it has none. The element's name is
	 * captured before the attributes move the cursor, because it is needed both for warnings and
	 * as the child loop's parent name.
	 */
	private static String parseStringAttribute(OdfReaderContext context) {
		String parentElemName = context.getXmlReader().getLocalName();
		String value = null;

		while (context.getXmlReader().moveToNextAttribute()) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 25: // style-name
				value = context.getXmlReader().getValue();
				break;
			default:
				context.warnUnexpectedTag(parentElemName, context.getXmlReader()
						.getLocalName());
				break;
			}
		}

		context.getXmlReader().moveToElement();

		// No child is handled. The loop exists only to move the cursor past the end of the
		// element.
		while (context.getXmlReader().moveToNextChild(parentElemName)) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			default:
				context.getXmlReader().skip();
				break;
			}
		}

		return value;
	}

	/**
	 * The index starts as the plot area's group, and a class attribute on the series overrides it.
	 * For example, group 1 with class="chart:line" ends as 6.
	 */
	private static OdfChartSeries parseSeries(OdfReaderContext context, int group) {
		OdfChartSeries series = new OdfChartSeries(context.getStyleTable());
		series.setIndex(group);

		while (context.getXmlReader().moveToNextAttribute()) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 61: // attached-axis
				// As coded, attached-axis is stored as the name, label-cell-address as the value
				// range and values-cell-range-address as the category range.
				series.setName(context.getXmlReader().getValue());
				break;
			case 62: // label-cell-address
				series.setValueRange(context.getXmlReader().getValue());
				break;
			case 63: // values-cell-range-address
				series.setCategoryRange(context.getXmlReader().getValue());
				break;
			case 25: // style-name
				series.setStyleName(context.getXmlReader().getValue());
				break;
			case 24: // class
				series.setIndex(parseChartType(context.getXmlReader().getValue()));
				break;
			default:
				context.warnUnexpectedTag("chart:" + "series", context.getXmlReader()
						.getLocalName());
				break;
			}
		}

		context.getXmlReader().moveToElement();

		while (context.getXmlReader().moveToNextChild("series")) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 64: // data-point
				// Data points are appended in order. A later data-label or domain replaces an
				// earlier one.
				series.getDataPoints().add(parseDataPoint(context));
				break;
			case 65: // data-label
				series.setDataSource(parseDataLabel(context));
				break;
			case 66: // domain
				series.setLabelRange(parseDomain(context));
				break;
			case 67: // error-indicator
			case 68: // mean-value
			case 69: // regression-curve
				context.warnImportCurrentTag(1, true, "chart:" + "series");
				break;
			default:
				context.getXmlReader().skip();
				break;
			}
		}

		return series;
	}

	/**
	 * Reads only the attributes of chart:domain. It returns an empty string when
	 * cell-range-address is absent, and the last value when the attribute repeats.
	 */
	private static String parseDomain(OdfReaderContext context) {
		String addressRange = "";

		while (context.getXmlReader().moveToNextAttribute()) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 52: // cell-range-address
				addressRange = context.getXmlReader().getValue();
				break;
			default:
				context.warnUnexpectedTag("chart:" + "domain", context.getXmlReader()
						.getLocalName());
				break;
			}
		}

		return addressRange;
	}

	/**
	 * Used for labels on both series and data points. Only style-name is stored on the label; x, y
	 * and paragraph text are read and not kept.
	 */
	private static OdfDataLabel parseDataLabel(OdfReaderContext context) {
		OdfDataLabel dataLabel = new OdfDataLabel(context.getStyleTable());

		while (context.getXmlReader().moveToNextAttribute()) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 36: // x
				context.getXmlReader().getDoubleValue();
				break;
			case 37: // y
				context.getXmlReader().getDoubleValue();
				break;
			case 25: // style-name
				dataLabel.setStyleName(context.getXmlReader().getValue());
				break;
			default:
				context.warnUnexpectedTag("data-label", context.getXmlReader()
						.getLocalName());
				break;
			}
		}

		context.getXmlReader().moveToElement();

		while (context.getXmlReader().moveToNextChild("data-label")) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 39: // p
				context.getXmlReader().readElementText();
				break;
			default:
				context.getXmlReader().skip();
				break;
			}
		}

		return dataLabel;
	}

	/**
	 * The repeated count is stored as the point's index, so repeated="3" gives index 3.
	 */
	private static OdfDataPoint parseDataPoint(OdfReaderContext context) {
		OdfDataPoint dataPoint = new OdfDataPoint(context.getStyleTable());

		while (context.getXmlReader().moveToNextAttribute()) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 25: // style-name
				dataPoint.setStyleName(context.getXmlReader().getValue());
				break;
			case 70: // repeated
				dataPoint.setIndex(context.getXmlReader().getIntValue());
				break;
			default:
				context.warnUnexpectedTag("chart:" + "data-point", context
						.getXmlReader().getLocalName());
				break;
			}
		}

		context.getXmlReader().moveToElement();

		while (context.getXmlReader().moveToNextChild("data-point")) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 65: // data-label
				// A nested label replaces any earlier one on the same point.
				dataPoint.setLabel(parseDataLabel(context));
				break;
			default:
				context.getXmlReader().skip();
				break;
			}
		}

		return dataPoint;
	}

	/**
	 * The dimension values x, y and z map to 0, 1 and 2. Any other value makes parseAxisType
	 * throw, which propagates out of load.
	 */
	private static ChartFrame parseAxis(OdfReaderContext context) {
		ChartFrame axis = new ChartFrame(context.getStyleTable());

		while (context.getXmlReader().moveToNextAttribute()) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 71: // dimension
				axis.setIndex(parseAxisType(context.getXmlReader().getValue()));
				break;
			case 72: // name
				axis.setName(context.getXmlReader().getValue());
				break;
			case 25: // style-name
				axis.setStyleName(context.getXmlReader().getValue());
				break;
			default:
				context.warnUnexpectedTag("chart:" + "axis", context.getXmlReader()
						.getLocalName());
				break;
			}
		}

		context.getXmlReader().moveToElement();

		while (context.getXmlReader().moveToNextChild("axis")) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 73: // categories
				// The categories cell range is stored as the axis series reference.
				axis.setSeriesRef(parseCategories(context));
				break;
			case 74: // grid
				parseGrid(axis, context);
				break;
			case 33: // title
				axis.setParent(parseTitle(context));
				break;
			default:
				context.getXmlReader().skip();
				break;
			}
		}

		return axis;
	}

	/**
	 * Stores the grid's style name on the axis: major goes to the category reference, minor to the
	 * value reference. With a missing or other class, both defaults are empty strings and the
	 * style is dropped.
	 */
	private static void parseGrid(ChartFrame fa, OdfReaderContext context) {
		String gridClass = "";
		String style = "";

		while (context.getXmlReader().moveToNextAttribute()) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 24: // class
				gridClass = context.getXmlReader().getValue();
				break;
			case 25: // style-name
				style = context.getXmlReader().getValue();
				break;
			default:
				context.warnUnexpectedTag("chart:" + "grid", context.getXmlReader()
						.getLocalName());
				break;
			}
		}

		// An empty gridClass is not a keyword in elementNames, so it matches no case.
		switch (elementNames.indexOf(gridClass)) {
		case 75: // major
			fa.setCategoryRef(style);
			break;
		case 76: // minor
			fa.setValueRef(style);
			break;
		default:
			break;
		}
	}

	/**
	 * Like parseDomain, this reads attributes only and returns an empty string when
	 * cell-range-address is missing.
	 */
	private static String parseCategories(OdfReaderContext context) {
		String addressRange = "";

		while (context.getXmlReader().moveToNextAttribute()) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 52: // cell-range-address
				addressRange = context.getXmlReader().getValue();
				break;
			default:
				context.warnUnexpectedTag("chart:" + "categories", context
						.getXmlReader().getLocalName());
				break;
			}
		}

		return addressRange;
	}

	/**
	 * If x or y is absent, the legend keeps its NaN defaults for that coordinate.
	 */
	private static Legend parseLegend(OdfReaderContext context) {
		Legend legend = new Legend(context.getStyleTable());

		while (context.getXmlReader().moveToNextAttribute()) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 77: // legend-align
				parseLegendAlign(context.getXmlReader()
						.getValue());
				break;
			case 78: // legend-position
				legend.setPosition(parseLegendPosition(context.getXmlReader()
						.getValue()));
				break;
			case 79: // legend-expansion
			case 80: // legend-expansion-aspect-ratio
				context.warnImportCurrentTag(1, false, "chart:" + "legend");
				break;
			case 36: // x
				legend.setX(LengthUnits.toPoints(context.getXmlReader().getValue()));
				break;
			case 37: // y
				legend.setY(LengthUnits.toPoints(context.getXmlReader().getValue()));
				break;
			case 25: // style-name
				legend.setStyleName(context.getXmlReader().getValue());
				break;
			default:
				context.warnUnexpectedTag("chart:" + "legend", context.getXmlReader()
						.getLocalName());
				break;
			}
		}

		// Legend paragraphs are reported with the element-level flag; other children are skipped.
		while (context.getXmlReader().moveToNextChild("legend")) {
			switch (elementNames.indexOf(context.getXmlReader().getLocalName())) {
			case 39: // p
				context.warnImportCurrentTag(1, true, "chart:" + "legend");
				break;
			default:
				context.getXmlReader().skip();
				break;
			}
		}

		return legend;
	}

	/**
	 * Axis dimension codes: x is 0, y is 1, z is 2. Anything else is rejected with
	 * IllegalArgumentException.
	 */
	private static int parseAxisType(String attr) {
		switch (elementNames.indexOf(attr)) {
		case 36: // x
			return 0;
		case 37: // y
			return 1;
		case 81: // z
			return 2;
		default:
			throw new IllegalArgumentException("Unexpected axis type");
		}
	}

	/**
	 * Position codes run from 1 to 8 in the order of the cases. An unknown value returns 6, the
	 * same code as "end", so "top" gives 8 and "left" gives 6.
	 */
	private static int parseLegendPosition(String attr) {
		switch (elementNames.indexOf(attr)) {
		case 82: // bottom-end
			return 1;
		case 83: // bottom-start
			return 2;
		case 84: // top-end
			return 3;
		case 85: // top-start
			return 4;
		case 86: // bottom
			return 5;
		case 87: // end
			return 6;
		case 88: // start
			return 7;
		case 89: // top
			return 8;
		default:
			return 6;
		}
	}

	/**
	 * "start" gives 1. Both "end" and any unknown value give 0.
	 */
	private static int parseLegendAlign(String attr) {
		switch (elementNames.indexOf(attr)) {
		case 87: // end
			return 0;
		case 88: // start
			return 1;
		default:
			return 0;
		}
	}

	/**
	 * Class values carry the "chart:" prefix because they are attribute values, not local names.
	 * Codes 0 to 11 follow table order, and an unrecognized class falls back to 1, the same as
	 * chart:bar.
	 */
	private static int parseChartType(String attr) {
		switch (elementNames.indexOf(attr)) {
		case 90: // chart:area = 0
			return 0;
		case 91: // chart:bar = 1
			return 1;
		case 92: // chart:bubble = 2
			return 2;
		case 93: // chart:circle = 3
			return 3;
		case 94: // chart:filled-radar = 4
			return 4;
		case 95: // chart:gantt = 5
			return 5;
		case 96: // chart:line = 6
			return 6;
		case 97: // chart:radar = 7
			return 7;
		case 98: // chart:ring = 8
			return 8;
		case 99: // chart:scatter = 9
			return 9;
		case 100: // chart:stock = 10
			return 10;
		case 101: // chart:surface = 11
			return 11;
		default:
			return 1;
		}
	}

	/**
	 * A single table holds element names, attribute names and attribute values. A word's position
	 * here is the case label used by every switch above, so the list and the cases must change
	 * together.
	 */
	private static final KeywordTable elementNames = new KeywordTable(
			"automatic-styles", "body", "font-face-decls", "scripts", "chart",
			"text", "database", "drawing", "image", "presentation",
			"spreadsheet", "calculation-settings", "consolidation",
			"content-validations", "database-ranges", "data-pilot-tables",
			"dde-links", "label-ranges", "named-expressions",
			"alphabetical-index-auto-mark-file", "dde-connection-decls",
			"sequence-decls", "user-field-decls", "variable-decls", "class",
			"style-name", "height", "width", "column-mapping", "row-mapping",
			"table", "legend", "plot-area", "title", "footer", "subtitle", "x",
			"y", "cell-range", "p", "data-source-has-labels", "ambient-color",
			"distance", "focal-length", "lighting-mode", "projection",
			"shade-mode", "shadow-slant", "transform", "vpn", "vrp", "vup",
			"cell-range-address", "axis", "series", "stock-gain-marker",
			"stock-loss-marker", "stock-range-line", "floor", "wall", "light",
			"attached-axis", "label-cell-address", "values-cell-range-address",
			"data-point", "data-label", "domain", "error-indicator",
			"mean-value", "regression-curve", "repeated", "dimension", "name",
			"categories", "grid", "major", "minor", "legend-align",
			"legend-position", "legend-expansion",
			"legend-expansion-aspect-ratio", "z", "bottom-end", "bottom-start",
			"top-end", "top-start", "bottom", "end", "start", "top",
			"chart:area", "chart:bar", "chart:bubble", "chart:circle",
			"chart:filled-radar", "chart:gantt", "chart:line", "chart:radar",
			"chart:ring", "chart:scatter", "chart:stock", "chart:surface");
}
