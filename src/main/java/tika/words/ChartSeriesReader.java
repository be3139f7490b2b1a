/*
 * Builds a ChartSeries from the chart XML element the reader is positioned on, inside the given
 * chart group. If that element is in one extension namespace, its children are first read as a
 * flat list of settings: chart type, hidden flag, owner, formula and point index. Then every child
 * of the starting element is dispatched by its position in tagNames. Single-attribute elements are
 * read inline, and nested parts such as values, labels, data points and markers go to
 * ChartSeriesParts. An owner index past the series already in the group is registered in
 * parentSeries instead of being linked.
 */
package tika.words;

import tika.words.internal.CountMap;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class ChartSeriesReader extends ShapeTagUtil
{

	/**
	 * Reads one series element and returns it, applying every child before the single refreshCache
	 * call at the end.
	 */
	static ChartSeries readSeries(DocumentReaderBase reader, ChartGroup2 chartGroup, CountMap<ChartSeries> parentSeries) throws Exception
	{
		ElementReader2 elementReader = reader.getElementReader();
		ChartSeries series = new ChartSeries(chartGroup);

		// Remember the initial tag.
		String tagCaller = elementReader.getLocalName();

		// Elements of namespace 28 are read as child elements first.
		if (MessageFormatter.matches(elementReader.getNamespaceURI(), OoxmlNamespaces.getNamespace(28, false)))
		{
			// Only indexes 0 to 4 are expected in this loop; any other name is reported as
			// unexpected.
			while (elementReader.nextChild())
			{
				switch (ChartSeriesReader.tagNames.lookup(elementReader.getLocalName()))
				{
				case 0: // "layoutId":
					series.setChartType(ChartEnumParser.parseChartType(elementReader.getValue()));
					break;
				case 1: // "hidden":
					series.setHidden(elementReader.getBooleanValue());
					break;
				case 2: // "ownerIdx":
					// An owner index below the number of series already in the group is linked
					// directly; otherwise the series is registered in parentSeries with that
					// index. Example: with 3 series read, ownerIdx 1 links to the second series,
					// while ownerIdx 5 is registered with 5.
					int parent;
					if ((parent = elementReader.getIntValue()) < chartGroup.getSeries().size())
						series.setParentSeries(chartGroup.getSeries().get(parent));
					else
						parentSeries.register(series, parent);
					break;
				case 3: // "uniqueId":
					series.setFormula(elementReader.getValue());
					break;
				case 4: // "formatIdx":
					series.setPointIndex(elementReader.getIntValue());
					break;
				default:
					addUnexpectedTagError(elementReader);
					break;
				}
			}
			// Ends the child scan that nextChild started.
			elementReader.endChildren();
		}

		// Scan child elements.
		while (elementReader.atElement(tagCaller))
		{
			// The loop runs until the reader leaves the element named by tagCaller. Each child is
			// matched by its index in tagNames, so the case numbers must stay aligned with the
			// table order.
			switch (ChartSeriesReader.tagNames.lookup(elementReader.getLocalName()))
			{
				case 5: // "idx":
					// idx and order default to 0 when the val attribute is missing.
					series.setIndex(elementReader.getIntAttr("val", 0));
					break;
				case 6: // "order":
					series.setPlotOrder(elementReader.getIntAttr("val", 0));
					break;
				case 7: // "explosion":
					// Explosion, invertIfNegative, bubble3D, marker, pictureOptions and spPr are
					// stored as numbered properties on the default data point, not as series
					// fields. The boolean ones default to true when val is absent.
					series.getDefaultDataPoint().getProperties().setProperty(1, elementReader.getIntAttr("val", 0));
					break;
				case 8: //"invertIfNegative":
					series.getDefaultDataPoint().getProperties().setProperty(2, elementReader.getBoolAttr("val", true));
					break;
				case 9: //"bubble3D":
					series.getDefaultDataPoint().getProperties().setProperty(3, elementReader.getBoolAttr("val", true));
					break;
				case 10: //"smooth":
					series.setSmooth(elementReader.getBoolAttr("val", true));
					break;
				case 11: //"shape":
					series.setColorIndex(ChartEnumParser.parseColorIndex(elementReader.getStringAttr("val", "")));
					break;
				case 12: //"cat":
				case 13: //"xVal":
					// Two element names share each branch, and the parsed data is read into the
					// collection the series getter returns.
					ChartSeriesParts.readInto(reader, series.getValues());
					break;
				case 14: //"val":
				case 15: //"yVal":
					ChartSeriesParts.readInto(reader, series.getCategories());
					break;
				case 16: //"bubbleSize":
					ChartSeriesParts.readInto(reader, series.getBubbleSizes());
					break;
				case 17: //"errBars":
					series.setErrorBars(ChartSeriesParts.readErrorBars(reader));
					break;
				case 18: //"marker":
					ChartMarker marker = new ChartMarker();
					ChartSeriesParts.readInto(reader, marker);
					series.getDefaultDataPoint().getProperties().setProperty(4, marker);
					break;
				case 19: //"dLbls":
				case 20: //"dataLabels":
					// A later dLbls or dataLabels element replaces the labels set by an earlier
					// one.
					series.setDataLabels(ChartSeriesParts.readDataLabels(reader, chartGroup, series));
					break;
				case 21: //"dPt":
				case 22: //"dataPt":
					// Each dPt or dataPt element adds one data point, so repeated elements
					// accumulate.
					series.getDataPoints().add(ChartSeriesParts.readDataPoint(reader, chartGroup));
					break;
				case 23: //"pictureOptions":
					series.getDefaultDataPoint().getProperties().setProperty(6, ChartSeriesParts.readNumeric(elementReader));
					break;
				case 24: //"trendline":
					series.addFormat(ChartSeriesParts.readFormat(reader));
					break;
				case 25: //"tx":
					series.setSeriesName(ChartSeriesParts.readSeriesName(reader));
					break;
				case 26: //"spPr":
					ShapeProperties2 shapeProperties = new ShapeProperties2();
					ChartSeriesParts.readInto(reader, shapeProperties);
					series.getDefaultDataPoint().getProperties().setProperty(5, shapeProperties);
					break;
				case 27: //"valueColors":
					series.addCategoryData(ChartSeriesParts.readCategoryData(reader));
					break;
				case 28: //"dataId":
					// dataId and axisId default to -1 when val is missing, unlike idx and order,
					// which default to 0.
					series.setGroupIndex(elementReader.getIntAttr("val", -1));
					break;
				case 29: //"axisId":
					series.setAxisIndex(elementReader.getIntAttr("val", -1));
					break;
				case 30: //"layoutPr":
					ChartSeriesParts.readInto(reader, series.getTrendLines());
					break;
				case 31: //"extLst":
					series.setExtensions(ExtensionReader.read(reader));
					break;
				default:
					reportUnexpectedTag(elementReader);
					break;
				}
			}
		
		// Runs once, after every child has been applied.
		series.refreshCache();
		return series;
	}

	/**
	 * Case numbers in both switches are indexes into this list, so inserting or reordering an
	 * entry shifts every case after it.
	 */
	private static final KeywordTable tagNames = new KeywordTable
	(
		"layoutId",
		"hidden",
		"ownerIdx",
		"uniqueId",
		"formatIdx",
		"idx",
		"order",
		"explosion",
		"invertIfNegative",
		"bubble3D",
		"smooth",
		"shape",
		"cat",
		"xVal",
		"val",
		"yVal",
		"bubbleSize",
		"errBars",
		"marker",
		"dLbls",
		"dataLabels",
		"dPt",
		"dataPt",
		"pictureOptions",
		"trendline",
		"tx",
		"spPr",
		"valueColors",
		"dataId",
		"axisId",
		"layoutPr",
		"extLst"
	);
}
