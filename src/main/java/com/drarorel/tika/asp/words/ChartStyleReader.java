/*
 * Reads a chartStyle XML element into a ChartStyle. The element's attributes are read first, then
 * its children. Named children such as "legend" or "wall" each become a SeriesStyle in the slot
 * elementIndex gives them. A SeriesStyle's children fill its reference lists, scale factor, shape,
 * text and table properties. All readers share one XmlReader position through
 * documentReader.getNodeBuilder(). Each step assumes the reader is on the element it handles.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class ChartStyleReader extends ShapeXmlHelper {

    /**
     * Returns null, without moving the reader, when the current element is not chartStyle.
     * Attributes must be read before children: readAttributes leaves the reader back on the
     * element, where readChildren starts.
     */
    static ChartStyle readChartStyle(AbstractDocumentReader documentReader) throws Exception {
        XmlReader reader = documentReader.getNodeBuilder();

        if (!"chartStyle".equals(reader.getLocalName())) {
            return null;
        }

        ChartStyle chartStyle = new ChartStyle();
        readAttributes(documentReader.getNodeBuilder(), chartStyle);
        readChildren(documentReader, chartStyle);

        return chartStyle;
    }

    private static void readAttributes(XmlReader reader, ChartStyle chartStyle) {
        while (reader.moveToNextAttribute()) {
            // Attribute names and child element names are both looked up in the one attributeIndex
            // table. Only "id" is accepted here; any other name is reported through
            // unexpectedTagOrAttrError.
            switch (attributeIndex.indexOf(reader.getLocalName())) {
                case AttributeIds.ID:
                    chartStyle.setId(reader.getValue());
                    break;
                default:
                    unexpectedTagOrAttrError(reader);
                    break;
            }
        }
        // Attribute iteration moves the reader off the element. This returns it so child traversal
        // can begin.
        reader.moveToElement();
    }

    private static void readChildren(AbstractDocumentReader documentReader, ChartStyle chartStyle) throws Exception {
        XmlReader element = documentReader.getNodeBuilder();

        // Steps through direct children until the end of the chartStyle element.
        while (element.moveToNextChild("chartStyle")) {
            switch (attributeIndex.indexOf(element.getLocalName())) {
                case AttributeIds.DATA_POINT_MARKER_LAYOUT:
                    FontStyleInfo marker = readMarker(element);
                    chartStyle.setMarker(marker);
                    break;
                case AttributeIds.EXT_LST:
                    chartStyle.setExtensions(DrawingElementReader.read(documentReader));
                    break;
                default:
                    // Names not in attributeIndex go to elementIndex. For example, "legend" maps
                    // to 19 and its parsed SeriesStyle is stored in slot 19. "dataLabelCallout"
                    // maps to 4, which is stored here even though ChartStyle.getSeries never
                    // creates slot 4 on demand.
                    if (elementIndex.containsKey(element.getLocalName())) {
                        // The index is taken before the series element is consumed.
                        chartStyle.setSeries(elementIndex.get(element.getLocalName()), readSeries(documentReader));
                    } else {
                        unexpectedAttributeError(element);
                    }
                    break;
            }
        }
    }

    /**
     * The element name is captured before attribute iteration moves the reader. moveToNextChild
     * needs it to know where this element ends.
     */
    private static SeriesStyle readSeries(AbstractDocumentReader documentReader) throws Exception {
        XmlReader element = documentReader.getNodeBuilder();
        SeriesStyle seriesStyle = new SeriesStyle();
        String elementName = element.getLocalName();

        while (element.moveToNextAttribute()) {
            switch (attributeIndex.indexOf(element.getLocalName())) {
                case AttributeIds.MODS:
                    // mods is split on single spaces into the tag array.
                    seriesStyle.setTags(MessageFormatter.split(element.getValue(), ' '));
                    break;
                default:
                    unexpectedTagOrAttrError(element);
                    break;
            }
        }

        // Returns from the attributes to the element so its children can be iterated.
        element.moveToElement();

        while (element.moveToNextChild(elementName)) {
            switch (attributeIndex.indexOf(element.getLocalName())) {
                case AttributeIds.EXT_LST:
                    seriesStyle.setExtensions(DrawingElementReader.read(documentReader));
                    break;
                case AttributeIds.LN_REF:
                    StringListProperties categoryRef = readSeriesEntry(documentReader);
                    seriesStyle.setCategoryRefs(categoryRef);
                    break;
                case AttributeIds.LINE_WIDTH_SCALE:
                    double factor;
                    // Takes the child element's value as a number and stores it only when parsing
                    // does not give NaN. Otherwise the SeriesStyle keeps its default scale factor
                    // of 1.0.
                    if (!Double.isNaN(factor = IntParser.parseDouble(element.getValue()))) {
                        seriesStyle.setScaleFactor(factor);
                    }
                    break;
                case AttributeIds.FILL_REF:
                    StringListProperties valueRef = readSeriesEntry(documentReader);
                    seriesStyle.setValueRefs(valueRef);
                    break;
                case AttributeIds.EFFECT_REF:
                    StringListProperties nameRef = readSeriesEntry(documentReader);
                    seriesStyle.setNameRefs(nameRef);
                    break;
                case AttributeIds.FONT_REF:
                    // fontRef goes through readIndexedColor, which parses idx from its string form
                    // with ValueParser. The other three references go through readSeriesEntry,
                    // which reads idx as an int with default 0.
                    StringListProperties props = readIndexedColor(documentReader);
                    seriesStyle.setShapeProps(props);
                    break;
                case AttributeIds.SP_PR:
                    // The new object is attached to the series first, then filled in place by
                    // readShapeProperties. The same pattern is used for defRPr and bodyPr below.
                    FormatProperties dataLabels = new FormatProperties();
                    seriesStyle.setDataLabels(dataLabels);
                    ShapeXmlReader.readShapeProperties(documentReader, dataLabels);
                    break;
                case AttributeIds.DEF_R_PR:
                    RunProperties shapeProps = new RunProperties();
                    seriesStyle.setTextBody(shapeProps);
                    ColorParser.readTextBody(shapeProps, documentReader);
                    break;
                case AttributeIds.BODY_PR:
                    SectionProperties shapeGroup = new SectionProperties();
                    seriesStyle.setShapeGroup(shapeGroup);
                    ColorParser.readTable(documentReader, shapeGroup, documentReader.getImportSettings());
                    break;
                default:
                    unexpectedAttributeError(element);
                    break;
            }
        }

        return seriesStyle;
    }

    /**
     * Builds one reference entry: idx, default 0, as the style index, the mods list as values, and
     * the last color child as format data.
     */
    private static StringListProperties readSeriesEntry(AbstractDocumentReader documentReader) {
        XmlReader element = documentReader.getNodeBuilder();
        StringListProperties entry = new StringListProperties();

        entry.setStyleIndex(element.getIntAttribute("idx", 0));
        entry.setValues(readMods(element));

        readColorChildren(documentReader, entry);

        return entry;
    }

    /**
     * Returns null, not an empty array, when mods is absent or empty.
     */
    private static String[] readMods(XmlReader element) {
        String text;

        if (StringUtil2.isNotEmpty(text = element.getAttribute("mods", ""))) {
            return MessageFormatter.split(text, ' ');
        }

        return null;
    }

    /**
     * Each color child overwrites the target's format data, so the last recognized color child
     * wins. Children for which DmlColorParser returns null leave the earlier value in place.
     */
    private static void readColorChildren(AbstractDocumentReader documentReader, CopyableElement target) {
        XmlReader element = documentReader.getNodeBuilder();
        String name = element.getLocalName();

        while (element.moveToNextChild(name)) {
            if ("styleClr".equals(element.getLocalName())) {
                target.setFormatData(readStyleColor(documentReader));
            } else {
                DmlColor color;
                if ((color = DmlColorParser.parseColor(element, documentReader.getImportSettings())) != null) {
                    target.setFormatData(color);
                }
            }
        }
    }

    /**
     * Keeps the val attribute as text ("" when absent) together with the parsed transform list.
     */
    private static ValueColor readStyleColor(AbstractDocumentReader documentReader) {
        ValueColor color = new ValueColor();
        XmlReader element = documentReader.getNodeBuilder();

        color.setValue(element.getAttribute("val", ""));
        color.setTransforms(DmlColorParser.parseTransformList(documentReader.getNodeBuilder(), documentReader.getImportSettings()));

        return color;
    }

    /**
     * Same shape as readSeriesEntry except for how idx is parsed.
     */
    private static StringListProperties readIndexedColor(AbstractDocumentReader documentReader) {
        StringListProperties array = new StringListProperties();

        array.setStyleIndex(ValueParser.parseIndex(documentReader.getNodeBuilder().getAttribute("idx", "")));
        array.setValues(readMods(documentReader.getNodeBuilder()));

        readColorChildren(documentReader, array);

        return array;
    }

    /**
     * Reads only the symbol attribute (default "") and the size attribute (default 0) into a
     * FontStyleInfo.
     */
    private static FontStyleInfo readMarker(XmlReader element) {
        FontStyleInfo marker = new FontStyleInfo();
        marker.setName(element.getAttribute("symbol", ""));
        marker.setSize(element.getIntAttribute("size", 0));
        return marker;
    }

    // Positions of the names in attributeIndex.
    private static final class AttributeIds {
        static final int ID = 0;
        static final int DATA_POINT_MARKER_LAYOUT = 1;
        static final int EXT_LST = 2;
        static final int MODS = 3;
        static final int LN_REF = 4;
        static final int LINE_WIDTH_SCALE = 5;
        static final int FILL_REF = 6;
        static final int EFFECT_REF = 7;
        static final int FONT_REF = 8;
        static final int SP_PR = 9;
        static final int DEF_R_PR = 10;
        static final int BODY_PR = 11;
        private AttributeIds() {
        }
    }

    /**
     * Maps 30 chart-part element names to slots 0 to 29, the range ChartStyle.deepCopy copies.
     */
    private static IdMap elementIndex;

    static {
        elementIndex = new IdMap();
        elementIndex.add("axisTitle", 0);
        elementIndex.add("categoryAxis", 1);
        elementIndex.add("chartArea", 2);
        elementIndex.add("dataLabel", 3);
        elementIndex.add("dataLabelCallout", 4);
        elementIndex.add("dataPoint", 5);
        elementIndex.add("dataPoint3D", 6);
        elementIndex.add("dataPointLine", 7);
        elementIndex.add("dataPointMarker", 8);
        elementIndex.add("dataPointWireframe", 9);
        elementIndex.add("dataTable", 10);
        elementIndex.add("downBar", 11);
        elementIndex.add("dropLine", 12);
        elementIndex.add("errorBar", 13);
        elementIndex.add("floor", 14);
        elementIndex.add("gridlineMajor", 15);
        elementIndex.add("gridlineMinor", 16);
        elementIndex.add("hiLoLine", 17);
        elementIndex.add("leaderLine", 18);
        elementIndex.add("legend", 19);
        elementIndex.add("plotArea", 20);
        elementIndex.add("plotArea3D", 21);
        elementIndex.add("seriesAxis", 22);
        elementIndex.add("seriesLine", 23);
        elementIndex.add("title", 24);
        elementIndex.add("trendline", 25);
        elementIndex.add("trendlineLabel", 26);
        elementIndex.add("upBar", 27);
        elementIndex.add("valueAxis", 28);
        elementIndex.add("wall", 29);
    }

    private static final KeywordTable attributeIndex;

    static {
        // The order here defines the AttributeIds values; for example, "spPr" is position 9.
        attributeIndex = new KeywordTable("id", "dataPointMarkerLayout", "extLst", "mods", "lnRef", "lineWidthScale", "fillRef", "effectRef", "fontRef", "spPr", "defRPr", "bodyPr");
    }
}
