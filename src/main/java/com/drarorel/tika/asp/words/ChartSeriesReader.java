/*
 * Builds a ChartSeries from the series element under the reader's node builder, in two passes. If
 * the element's namespace equals the one OoxmlNamespaces gives for code 28, its attributes are
 * read first and moveToElement returns the cursor to the element. Each child element is then
 * dispatched by its position in the keyword table. Several children write into numbered slots of
 * the series' internal data point properties instead of into their own setters. A series whose
 * owner index points past the series read so far goes to the caller's deferred list, and
 * refreshCache runs last, once all values are set.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IndexedList;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class ChartSeriesReader extends ShapeXmlHelper {
    /**
     * The node builder must sit on the series element; ownerGroup supplies the already-read
     * sibling series, and deferredSeries collects series whose owner cannot be resolved yet.
     */
    static ChartSeries readSeries(AbstractDocumentReader reader, ChartGroupBase ownerGroup,
            IndexedList<ChartSeries> deferredSeries) throws Exception {
        XmlReader element = reader.getNodeBuilder();

        final ChartSeries series = new ChartSeries(ownerGroup);
        String localName;
        // Captured before any attribute is visited, because getLocalName on an attribute returns
        // the attribute's name; the child loop below needs the element's name to stop at its end.
        localName = element.getLocalName();

        // Outside this namespace, attributes are ignored and the series gets only child content.
        if (MessageFormatter.areEqual(element.getNamespaceURI(), OoxmlNamespaces.lookupNamespace(28, false))) {
            while (element.moveToNextAttribute()) {
                // Case numbers are positions in elementNames: 0 layoutId, 1 hidden, 2 ownerIdx, 3
                // uniqueId, 4 formatIdx.
                switch (elementNames.indexOf(element.getLocalName())) {
                    case 0: {
                        int chartType = ChartEnumParser.parseChartKindEx(element.getValue());
                        series.setChartType(chartType);
                        break;
                    }
                    case 1: {
                        boolean hidden = element.getValueAsBoolean();
                        series.setHidden(hidden);
                        break;
                    }
                    case 2: {
                        int ownerIndex = element.getIntValue();
                        // Example: with three series already in the group, ownerIdx 2 links at
                        // once, while ownerIdx 5 is queued together with 5 so the caller can link
                        // it later.
                        if (ownerIndex < ownerGroup.getSeries().size()) {
                            series.setParentSeries(ownerGroup.getSeries().get(ownerIndex));
                            break;
                        }
                        deferredSeries.add(series, ownerIndex);
                        break;
                    }
                    case 3: {
                        String nameRef = element.getValue();
                        series.setNameRef(nameRef);
                        break;
                    }
                    case 4: {
                        int formatIndex = element.getIntValue();
                        series.setAxisId(formatIndex);
                        break;
                    }
                    default:
                        unexpectedAttributeError(element);
                        break;
                }
            }
            // Moves back from the last attribute to the element, so that child traversal starts
            // from the element and not from an attribute.
            element.moveToElement();
        }

        // Children use table positions 5 to 31, and some pairs of names share one case and target.
        while (element.moveToNextChild(localName)) {
            switch (elementNames.indexOf(element.getLocalName())) {
                case 5: {
                    int i = 0;
                    // A missing val attribute gives 0 for idx, order and explosion.
                    int index = element.getIntAttribute("val", i);
                    series.setIndex(index);
                    break;
                }
                case 6: {
                    int i = 0;
                    int order = element.getIntAttribute("val", i);
                    series.setOrder(order);
                    break;
                }
                case 7: {
                    int i = 0;
                    int explosion = element.getIntAttribute("val", i);
                    // Slots used on these properties: 1 explosion, 2 invertIfNegative, 3 bubble3D,
                    // 4 marker, 5 shape properties, 6 picture options.
                    series.getDataPointInternal().getProperties().setSlot(1, explosion);
                    break;
                }
                case 8: {
                    boolean b = true;
                    // A missing val reads as true here, and likewise for bubble3D and smooth.
                    boolean invertIfNegative = element.getBooleanAttribute("val", b);
                    series.getDataPointInternal().getProperties().setSlot(2, invertIfNegative);
                    break;
                }
                case 9: {
                    boolean b = true;
                    boolean bubble3D = element.getBooleanAttribute("val", b);
                    series.getDataPointInternal().getProperties().setSlot(3, bubble3D);
                    break;
                }
                case 10: {
                    boolean b = true;
                    boolean smooth = element.getBooleanAttribute("val", b);
                    series.setSmooth(smooth);
                    break;
                }
                case 11: {
                    String s = "";
                    // An absent val passes the empty string to parseShape3D.
                    int lineType = ChartEnumParser.parseShape3D(element.getAttribute("val", s));
                    series.setLineType(lineType);
                    break;
                }
                case 12:
                case 13: {
                    // Both cat and xVal fill the values source; val and yVal (cases 14 and 15)
                    // fill the category source.
                    ChartReaders.readDataSource(reader, series.getValuesSource());
                    break;
                }
                case 14:
                case 15: {
                    ChartReaders.readDataSource(reader, series.getCategorySource());
                    break;
                }
                case 16: {
                    ChartReaders.readDataSource(reader, series.getBubbleSource());
                    break;
                }
                case 17: {
                    // Each errBars child adds another entry, so several sets can accumulate;
                    // trendline children work the same way.
                    series.addErrorBars(ChartReaders.readErrorBars(reader));
                    break;
                }
                case 18: {
                    final ChartMarker chartMarker = new ChartMarker();
                    ChartReaders.readMarker(reader, chartMarker);
                    series.getDataPointInternal().getProperties().setSlot(4, chartMarker);
                    break;
                }
                case 19:
                case 20: {
                    // The labels reader gets the series still being built, so it sees only what
                    // was read before dLbls.
                    series.setDataLabels(ChartReaders.readDataLabels(reader, ownerGroup, series));
                    break;
                }
                case 21:
                case 22: {
                    // Points are appended, so several dPt or dataPt lists merge into one
                    // collection.
                    series.getDataPoints().addRange(ChartReaders.readDataPoints(reader, ownerGroup));
                    break;
                }
                case 23: {
                    series.getDataPointInternal().getProperties().setSlot(6,
                            ChartReaders.readPictureOptions(element));
                    break;
                }
                case 24: {
                    series.addTrendline(ChartReaders.readTrendline(reader));
                    break;
                }
                case 25: {
                    series.setNameObject(ChartReaders.readSeriesName(reader));
                    break;
                }
                case 26: {
                    final ChartShapeProperties shapeProperties3 = new ChartShapeProperties();
                    ChartReaders.readShapeProperties(reader, shapeProperties3);
                    series.getDataPointInternal().getProperties().setSlot(5, shapeProperties3);
                    break;
                }
                case 27: {
                    series.setValueColors(ChartReaders.readValueColors(reader));
                    break;
                }
                case 28: {
                    int i = -1;
                    // Here a missing val yields -1 instead of 0, for dataId as well as axisId.
                    int chartGroupIndex = element.getIntAttribute("val", i);
                    series.setChartGroupIndex(chartGroupIndex);
                    break;
                }
                case 29: {
                    int i = -1;
                    int bubbleIndex = element.getIntAttribute("val", i);
                    series.setBubbleIndex(bubbleIndex);
                    break;
                }
                case 30: {
                    ChartReaders.readLayoutProperties(reader, series.getLayoutProperties());
                    break;
                }
                case 31: {
                    series.setExtensions(DrawingElementReader.read(reader));
                    break;
                }
                default: {
                    unexpectedAttributeError(element);
                    break;
                }
            }
        }
        // Runs only after every attribute and child is applied, so cached state reflects the final
        // values.
        series.refreshCache();
        return series;
    }

    private static final KeywordTable elementNames;

    static {
        // The order matters: every case number in readSeries is an index into this list, so
        // inserting or reordering a name shifts the cases after it.
        elementNames = new KeywordTable("layoutId", "hidden", "ownerIdx", "uniqueId", "formatIdx", "idx", "order",
                "explosion", "invertIfNegative", "bubble3D", "smooth", "shape", "cat", "xVal", "val", "yVal",
                "bubbleSize", "errBars", "marker", "dLbls", "dataLabels", "dPt", "dataPt", "pictureOptions", "trendline",
                "tx", "spPr", "valueColors", "dataId", "axisId", "layoutPr", "extLst");
    }
}
