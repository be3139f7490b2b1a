/*
 * Turns chart XML elements into chart model objects, with one static method per element kind, all
 * sharing the XmlReader held by the document reader. Methods that take attributes walk them with
 * moveToNextAttribute and return to the element with moveToElement before looping moveToNextChild
 * over the children. Each child is dispatched by local name to a reader here or to FillParser,
 * LineStyleParser, EffectParser, Scene3DReader, ColorParser, DmlColorParser or
 * DrawingElementReader. Unknown attributes go to unexpectedTagOrAttrError and unknown children to
 * unexpectedAttributeError, and reading then goes on. Numbers taken from attribute strings pass
 * through parseNumber, so malformed text becomes NaN instead of an exception.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;

import java.util.ArrayList;

/**
 * Readers of the parts of a DrawingML chart (c: and the chartex cx: forms) that the axis and
 * series readers share: titles, display units, number formats, shape and text properties, scaling,
 * data sources with their caches, error bars, markers, data labels, data points, picture options,
 * trend lines and the chart extension lists. Each reads what SfntReader writes for the same part.
 * The reader stands on the element to read; each method reads it to its end.
 */
final class ChartReaders extends ShapeXmlHelper
{
    /**
     * Private so the class, which has only static members, is never instantiated.
     */
    private ChartReaders()
    {
    }

    //----------------------------------------------------------
    // Axis parts
    //----------------------------------------------------------

    /**
     * c:dispUnits (builtInUnit or custUnit, dispUnitsLbl) or cx:units (unit attribute,
     * unitsLabel).
     */
    static AxisDisplayUnit readDisplayUnit(ChartAxis axis, AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        AxisDisplayUnit unit = new AxisDisplayUnit();
        unit.setAxis(axis);

        // Only the cx form carries a unit attribute. The c form sets the unit from builtInUnit or
        // custUnit, and whichever of these is read last wins.
        while (xml.moveToNextAttribute())
        {
            if ("unit".equals(xml.getLocalName()))
                unit.setUnit(ChartEnumParser.parseDisplayUnit(xml.getValue()));
            else
                unexpectedTagOrAttrError(xml);
        }
        // Goes back from the last attribute to the element, because the child loop starts from the
        // element.
        xml.moveToElement();

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "builtInUnit":
                    unit.setUnit(ChartEnumParser.parseDisplayUnit(xml.getAttribute("val", "")));
                    break;
                case "custUnit":
                    // Unit 1 stands for a custom unit, whose value is kept apart.
                    unit.setUnit(1);
                    unit.setCustomUnit(xml.getDoubleAttribute("val", 0));
                    break;
                case "dispUnitsLbl":
                case "unitsLabel":
                    // Both label forms are read through readTitleBody into a fresh ChartTitle tied
                    // to the same axis, so they share the title grammar.
                    unit.setUnitsLabel(readTitleBody(new ChartTitle(axis), reader));
                    break;
                case "extLst":
                    unit.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return unit;
    }

    /** The title of an axis (c:title or cx:title). */
    static ChartTitle readTitle(ChartAxis axis, AbstractDocumentReader reader) throws Exception
    {
        return readTitleBody(new ChartTitle(axis), reader);
    }

    /**
     * A title element into title: the cx attributes pos, align and overlay, then tx, layout,
     * overlay, spPr, txPr and extLst in any order.
     */
    static ChartTitle readTitleBody(ChartTitle title, AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();

        while (xml.moveToNextAttribute())
        {
            switch (xml.getLocalName())
            {
                case "pos":
                    title.setPositionType(ChartEnumParser.parseOverlaySide(xml.getValue(), 1));
                    break;
                case "align":
                    title.setAlignmentType(ChartEnumParser.parseAlignment(xml.getValue()));
                    break;
                // overlay can come as a cx attribute or as a c child. The attributes are read
                // first, so a child overlay replaces an attribute one.
                case "overlay":
                    title.setOverlay(xml.getValueAsBoolean());
                    break;
                default:
                    unexpectedTagOrAttrError(xml);
                    break;
            }
        }
        xml.moveToElement();

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "tx":
                    title.setContent(readSeriesText(reader));
                    break;
                case "layout":
                    title.setFrame(readManualLayout(reader));
                    break;
                case "overlay":
                    // An overlay child with no val attribute counts as true, as do the other
                    // boolean val elements in this class.
                    title.setOverlay(xml.getBooleanAttribute("val", true));
                    break;
                case "spPr":
                    readShapeProperties(reader, title.getBorder());
                    break;
                case "txPr":
                    readTextProperties(reader, title.getFill());
                    break;
                case "extLst":
                    title.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return title;
    }

    /**
     * cx:majorTickMarks / cx:minorTickMarks: the type attribute goes to property typeKey, the
     * extension list to property extensionKey.
     */
    static void readTickMarkProperties(AbstractDocumentReader reader, AxisProperties properties, int typeKey,
            int extensionKey) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        // typeKey is always set, to whatever parseTickMark returns, even when the type attribute
        // is absent.
        properties.setProperty(typeKey, ChartEnumParser.parseTickMark(xml.getAttribute("type", "")));

        while (xml.moveToNextChild(tag))
        {
            if ("extLst".equals(xml.getLocalName()))
                properties.setProperty(extensionKey, DrawingElementReader.read(reader));
            else
                unexpectedAttributeError(xml);
        }
    }

    /** numFmt: its formatCode and sourceLinked attributes. */
    static FormatCodeHelper readNumberFormat(XmlReader xml)
    {
        FormatCodeHelper format = new FormatCodeHelper();
        // Without attributes, a number format is "General" and is not linked to its source.
        format.setFormatCode(xml.getAttribute("formatCode", "General"));
        format.setSourceLinked(xml.getBooleanAttribute("sourceLinked", false));
        // Only attributes are read, so skipElement moves on past the element and its content.
        xml.skipElement();
        return format;
    }

    /** c:scaling: logBase, orientation, max, min and extLst. */
    static void readScaling(AbstractDocumentReader reader, AxisScaling scaling) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "logBase":
                    // A logarithmic scale is scaling type 1.
                    scaling.setType(1);
                    // Example: a logBase element with no val gives scaling type 1 with base 10.
                    scaling.setLogBase(xml.getDoubleAttribute("val", 10));
                    break;
                case "orientation":
                    scaling.setOrientation(ChartEnumParser.parseAxisOrientation(xml.getAttribute("val", "")));
                    break;
                case "max":
                    // A max or min element with no val becomes a bound of 0. This differs from
                    // readBound, which makes an automatic bound for a missing value.
                    scaling.setMaximum(new AxisBound(xml.getDoubleAttribute("val", 0)));
                    break;
                case "min":
                    scaling.setMinimum(new AxisBound(xml.getDoubleAttribute("val", 0)));
                    break;
                case "extLst":
                    scaling.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
    }

    /**
     * cx:catScaling: the bounds are not set on a category axis; its gapWidth belongs to the
     * series layout and is not kept on the axis.
     */
    static void readScaling(XmlReader xml, AxisScaling scaling)
    {
        while (xml.moveToNextAttribute())
        {
            switch (xml.getLocalName())
            {
                case "max":
                    scaling.setMaximum(readBound(xml.getValue()));
                    break;
                case "min":
                    scaling.setMinimum(readBound(xml.getValue()));
                    break;
                case "gapWidth":
                    break;
                default:
                    unexpectedTagOrAttrError(xml);
                    break;
            }
        }
        // Any children of catScaling are skipped without being read.
        xml.moveToElement();
        xml.skipElement();
    }

    /** cx:valScaling: max and min of the scale, majorUnit and minorUnit of the axis ("auto" or a number). */
    static void readValueScaling(XmlReader xml, ChartAxis axis)
    {
        while (xml.moveToNextAttribute())
        {
            String value = xml.getValue();
            switch (xml.getLocalName())
            {
                case "max":
                    axis.getScaling().setMaximum(readBound(value));
                    break;
                case "min":
                    axis.getScaling().setMinimum(readBound(value));
                    break;
                case "majorUnit":
                    // A unit that is "auto", empty or absent leaves the axis setting as it was.
                    // Example: majorUnit="5" sets 5, majorUnit="auto" changes nothing, and
                    // majorUnit="x" stores NaN.
                    if (!isAuto(value))
                        axis.getMajorUnitSetting().setValue(parseNumber(value));
                    break;
                case "minorUnit":
                    if (!isAuto(value))
                        axis.getMinorUnitSetting().setValue(parseNumber(value));
                    break;
                default:
                    unexpectedTagOrAttrError(xml);
                    break;
            }
        }
        xml.moveToElement();
        xml.skipElement();
    }

    private static AxisBound readBound(String value)
    {
        // Example: "auto", "" or null give new AxisBound(); "12.5" gives AxisBound(12.5); "x"
        // gives AxisBound(NaN).
        return isAuto(value) ? new AxisBound() : new AxisBound(parseNumber(value));
    }

    private static boolean isAuto(String value)
    {
        // Because null counts as auto, readBound never hands null to parseNumber, whose trim call
        // would throw NullPointerException.
        return value == null || value.length() == 0 || "auto".equals(value);
    }

    //----------------------------------------------------------
    // Formatting
    //----------------------------------------------------------

    /**
     * spPr: the fill (one of the six fill elements), ln, effectLst or effectDag, scene3d, sp3d
     * and extLst. The geometry and transform a chart element cannot take are skipped.
     */
    static void readShapeProperties(AbstractDocumentReader reader, ChartShapeProperties properties) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        // Fetched once and handed to both scene3d and sp3d.
        DocumentCompliance compliance = reader.getImportSettings();

        while (xml.moveToNextAttribute())
        {
            // bwMode only tells how to print in black and white.
            if (!"bwMode".equals(xml.getLocalName()))
                unexpectedTagOrAttrError(xml);
        }
        xml.moveToElement();

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "noFill":
                case "solidFill":
                case "gradFill":
                case "blipFill":
                case "pattFill":
                case "grpFill":
                    // All six fill kinds share parseFill, which is given only the reader. The kind
                    // is therefore read from the element the reader stands on.
                    properties.setFillFormat(FillParser.parseFill(reader));
                    break;
                case "ln":
                    properties.setLineFormat(LineStyleParser.parseLine(reader));
                    break;
                case "effectLst":
                    // effectLst and effectDag differ only in the third flag passed to
                    // parseEffectList.
                    properties.setTabList(EffectParser.parseEffectList(reader, false, false));
                    break;
                case "effectDag":
                    properties.setTabList(EffectParser.parseEffectList(reader, false, true));
                    break;
                case "scene3d":
                    properties.setEffects(Scene3DReader.parseScene3d(reader, compliance));
                    break;
                case "sp3d":
                    properties.setSceneProperties(Scene3DReader.parseShape3d(reader, compliance));
                    break;
                case "extLst":
                    properties.setExtensions(DrawingElementReader.read(reader));
                    break;
                case "xfrm":
                case "prstGeom":
                case "custGeom":
                    xml.skipElement();
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
    }

    /**
     * txPr: a text body whose body properties and paragraphs carry the text formatting of the
     * chart element.
     */
    static void readTextProperties(AbstractDocumentReader reader, ChartDataSource format) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "bodyPr":
                {
                    // Each bodyPr gets a new SectionProperties, filled by ColorParser.readTable
                    // and set as the override format. With two bodyPr elements, the second one set
                    // is the one kept.
                    SectionProperties body = new SectionProperties();
                    ColorParser.readTable(reader, body, reader.getImportSettings());
                    format.setOverrideFormat(body);
                    break;
                }
                case "p":
                    // Paragraphs are appended in document order.
                    format.addParagraph(ColorParser.readParagraph(reader));
                    break;
                case "lstStyle":
                    // A chart element's text takes no list levels.
                    xml.skipElement();
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
    }

    /**
     * c:layout with an optional manualLayout: layoutTarget, xMode, yMode, wMode, hMode, x, y, w,
     * h and extLst. An empty layout gives null.
     */
    static ChartRect readManualLayout(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        ChartRect rect = null;

        while (xml.moveToNextChild(tag))
        {
            if (!"manualLayout".equals(xml.getLocalName()))
            {
                unexpectedAttributeError(xml);
                continue;
            }
            // Each manualLayout builds a new ChartRect, so with two of them only the last is
            // returned. A layout holding none still returns null.
            rect = new ChartRect();
            while (xml.moveToNextChild("manualLayout"))
            {
                switch (xml.getLocalName())
                {
                    case "layoutTarget":
                        rect.setLayoutTarget(ChartEnumParser.parseLayoutTarget(xml.getAttribute("val", "")));
                        break;
                    case "xMode":
                        rect.setXMode(ChartEnumParser.parseLayoutMode(xml.getAttribute("val", "")));
                        break;
                    case "yMode":
                        rect.setYMode(ChartEnumParser.parseLayoutMode(xml.getAttribute("val", "")));
                        break;
                    case "wMode":
                        rect.setWidthMode(ChartEnumParser.parseLayoutMode(xml.getAttribute("val", "")));
                        break;
                    case "hMode":
                        rect.setHeightMode(ChartEnumParser.parseLayoutMode(xml.getAttribute("val", "")));
                        break;
                    case "x":
                        // An x, y, w or h element with no val gives 0.
                        rect.setLeft(xml.getDoubleAttribute("val", 0));
                        break;
                    case "y":
                        rect.setTop(xml.getDoubleAttribute("val", 0));
                        break;
                    case "w":
                        rect.setWidth(xml.getDoubleAttribute("val", 0));
                        break;
                    case "h":
                        rect.setHeight(xml.getDoubleAttribute("val", 0));
                        break;
                    case "extLst":
                        rect.setExtensions(DrawingElementReader.read(reader));
                        break;
                    default:
                        unexpectedAttributeError(xml);
                        break;
                }
            }
        }
        return rect;
    }

    /**
     * pictureOptions: applyToEnd, applyToFront and applyToSides (kept as isSmooth, isVisible and
     * isInverted, as SfntReader writes them), pictureFormat and pictureStackUnit.
     */
    static LabelOptions readPictureOptions(XmlReader xml)
    {
        String tag = xml.getLocalName();
        LabelOptions options = new LabelOptions();

        // There is no extLst case here, so an extension list in pictureOptions goes to
        // unexpectedAttributeError.
        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "applyToEnd":
                    options.setSmooth(xml.getBooleanAttribute("val", true));
                    break;
                case "applyToFront":
                    options.setVisible(xml.getBooleanAttribute("val", true));
                    break;
                case "applyToSides":
                    options.setInverted(xml.getBooleanAttribute("val", true));
                    break;
                case "pictureFormat":
                    options.setPrecision(ChartEnumParser.parsePictureStacking(xml.getAttribute("val", "")));
                    break;
                case "pictureStackUnit":
                    // A pictureStackUnit with no val gives 0.
                    options.setScale(xml.getDoubleAttribute("val", 0));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return options;
    }

    //----------------------------------------------------------
    // Series parts
    //----------------------------------------------------------

    /**
     * The values of a series (val, yVal, cat, xVal, bubbleSize): a reference (strRef, numRef,
     * multiLvlStrRef) with its cache, or a literal (strLit, numLit).
     */
    static void readDataSource(AbstractDocumentReader reader, SeriesValues values) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "strRef":
                    // A reference sets the source and a literal sets the data. Literals are read
                    // with cached false, references build their cache through readValueReference.
                    // If both appear, both are set.
                    values.setSource(readValueReference(reader, 1));
                    break;
                case "numRef":
                    values.setSource(readValueReference(reader, 2));
                    break;
                case "multiLvlStrRef":
                    values.setSource(readValueReference(reader, 3));
                    break;
                case "strLit":
                    values.setData(readValueCache(reader, 1, false));
                    break;
                case "numLit":
                    values.setData(readValueCache(reader, 2, false));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
    }

    /**
     * A reference to cells (refKind 1 strRef, 2 numRef, 3 multiLvlStrRef): the formula f, the
     * cache of the values and extLst.
     */
    private static TagTable readValueReference(AbstractDocumentReader reader, int refKind) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        TagTable reference = new TagTable();
        // The kind is stored before the children are read, so it is set even for an empty
        // reference.
        reference.setRefKind(refKind);

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "f":
                    reference.setFormulaRef(readFormula(xml));
                    break;
                case "strCache":
                    // The cache kind follows the cache element, not refKind. Example: a numRef
                    // holding a strCache gives refKind 2 with a kind-1 cache.
                    reference.setValueCache(readValueCache(reader, 1, true));
                    break;
                case "numCache":
                    reference.setValueCache(readValueCache(reader, 2, true));
                    break;
                case "multiLvlStrCache":
                    reference.setValueCache(readValueCache(reader, 3, true));
                    break;
                case "extLst":
                    reference.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return reference;
    }

    /** A formula (f): its text, and the dir attribute of the cx form. */
    private static TextDirection readFormula(XmlReader xml)
    {
        TextDirection formula = new TextDirection();
        // The dir attribute is read before readElementText takes the element's text. When dir is
        // absent, the direction keeps TextDirection's default.
        String direction = xml.getAttribute("dir", null);
        if (direction != null)
            formula.setDirection(ChartEnumParser.parseRowOrColumn(direction));
        formula.setValue(xml.readElementText());
        return formula;
    }

    /**
     * A cache or a literal of values: kind 1 text, 2 numbers, 3 levels of text. cached tells a
     * cache of a reference (strCache, numCache) from a literal (strLit, numLit). Children:
     * formatCode, ptCount, pt (or lvl of pt) and extLst.
     */
    private static ChartValueCache readValueCache(AbstractDocumentReader reader, int kind, boolean cached)
            throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        ChartValueCache data = new ChartValueCache(kind, cached);
        // Counts lvl children from 0 in document order, so the first lvl is level 0, the next
        // level 1, and so on.
        int level = 0;

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "formatCode":
                    data.setFormatCode(xml.readElementText());
                    break;
                case "ptCount":
                    // ptCount sets the length on its own. It is not checked against the number of
                    // pt elements actually read.
                    data.setLength(xml.getIntAttribute("val", 0));
                    break;
                case "pt":
                    // Each point gets the cache's format code as read so far, so a formatCode
                    // element must come before the pt elements to apply to them. Example:
                    // formatCode "0.0" followed by a pt with no formatCode attribute gives that
                    // point "0.0".
                    data.addPoint(readCachePoint(xml, kind, data.getFormatCode()));
                    break;
                case "lvl":
                    readCacheLevel(xml, data, level++);
                    break;
                case "extLst":
                    data.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return data;
    }

    /**
     * pt: the idx attribute, a formatCode attribute for numbers, and the value v (text, or a number
     * where #N/A stands for a missing one).
     */
    private static ChartValuePoint readCachePoint(XmlReader xml, int kind, String formatCode)
    {
        int index = xml.getIntAttribute("idx", 0);
        // A pt's own formatCode attribute takes precedence over the cache's format code.
        String pointFormat = xml.getAttribute("formatCode", formatCode);
        String value = readPointValue(xml);
        // Only kind 2 is parsed as a number; kinds 1 and 3 keep the raw text in a NumberedLabel.
        // For numbers, "#N/A" becomes NaN, and so does a pt with no v: "" makes Double.parseDouble
        // throw NumberFormatException, which parseNumber turns into NaN.
        if (kind == 2)
            return new NumberFormatValue(index, "#N/A".equals(value) ? Double.NaN : parseNumber(value), pointFormat);
        return new NumberedLabel(index, value);
    }

    /** One level (lvl) of a multi-level cache: each pt gives its text to the point of its index. */
    private static void readCacheLevel(XmlReader xml, ChartValueCache data, int level)
    {
        while (xml.moveToNextChild("lvl"))
        {
            if (!"pt".equals(xml.getLocalName()))
            {
                unexpectedAttributeError(xml);
                continue;
            }
            int index = xml.getIntAttribute("idx", 0);
            String value = readPointValue(xml);
            // Example: two lvl elements, each with pt idx 0, holding "A" and then "B". The first
            // creates SingleLiteralValue(0) with "A" at level 0; the second finds that point and
            // sets "B" at level 1.
            ChartValuePoint point = data.getPoint(index);
            // A missing point gives null, and instanceof is false for null. So both a missing
            // point and a point of another kind lead to a new SingleLiteralValue being added.
            ValueListBase values = point instanceof ValueListBase ? (ValueListBase) point : null;
            if (values == null)
            {
                values = new SingleLiteralValue(index);
                data.addPoint(values);
            }
            values.setValueAt(value, level);
        }
    }

    /** The text of the v child of a pt, or "" when it has none. */
    private static String readPointValue(XmlReader xml)
    {
        String value = "";
        // With several v children, the last one's text is returned.
        while (xml.moveToNextChild("pt"))
        {
            if ("v".equals(xml.getLocalName()))
                value = xml.readElementText();
            else
                unexpectedAttributeError(xml);
        }
        return value;
    }

    /**
     * tx of a series or a title: a reference (strRef), a value (v), rich text (rich) or the cx
     * txData (f and v).
     */
    static ChartText readSeriesText(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        ChartText text = new ChartText();

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "strRef":
                    text.setBody(readValueReference(reader, 1));
                    break;
                case "v":
                    // Both a v child and the v inside txData call setText, so the last one read
                    // wins.
                    text.setText(xml.readElementText());
                    break;
                case "rich":
                {
                    ElementContainer body = new ElementContainer();
                    ColorParser.parse(reader, body, "rich");
                    text.setContent(body);
                    break;
                }
                case "txData":
                    // txData is read inline: its formula goes to setLayout and its value to
                    // setText.
                    while (xml.moveToNextChild("txData"))
                    {
                        if ("f".equals(xml.getLocalName()))
                            text.setLayout(readFormula(xml));
                        else if ("v".equals(xml.getLocalName()))
                            text.setText(xml.readElementText());
                        else
                            unexpectedAttributeError(xml);
                    }
                    break;
                case "extLst":
                    text.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return text;
    }

    /** tx of a series: its name, a title without a holder. */
    static ChartTitle readSeriesName(AbstractDocumentReader reader) throws Exception
    {
        ChartTitle name = new ChartTitle();
        name.setContent(readSeriesText(reader));
        return name;
    }

    /**
     * errBars: errDir, errBarType, errValType, noEndCap, plus, minus, val, spPr and extLst.
     */
    static ErrorBars readErrorBars(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        ErrorBars errorBars = new ErrorBars();

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "errDir":
                    errorBars.setSource(ChartEnumParser.parseAxis(xml.getAttribute("val", "")));
                    break;
                case "errBarType":
                    errorBars.setDirection(ChartEnumParser.parseErrorDirection(xml.getAttribute("val", "")));
                    break;
                case "errValType":
                    errorBars.setErrorType(ChartEnumParser.parseErrorValueType(xml.getAttribute("val", "")));
                    break;
                case "noEndCap":
                    errorBars.setNoEndCap(xml.getBooleanAttribute("val", true));
                    break;
                case "plus":
                    // plus and minus are read into value holders that ErrorBars already owns; no
                    // new holder is created here.
                    readDataSource(reader, errorBars.getPlusValues());
                    break;
                case "minus":
                    readDataSource(reader, errorBars.getMinusValues());
                    break;
                case "val":
                    // A val element with no val attribute gives an amount of 0.
                    errorBars.setAmount(xml.getDoubleAttribute("val", 0));
                    break;
                case "spPr":
                    readShapeProperties(reader, errorBars.getFormatting());
                    break;
                case "extLst":
                    errorBars.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return errorBars;
    }

    /** marker: symbol, size, spPr and extLst (marker fields 0 to 3). */
    static void readMarker(AbstractDocumentReader reader, ChartMarker marker) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "symbol":
                    marker.setSymbol(ChartEnumParser.parseMarkerSymbol(xml.getAttribute("val", "")));
                    break;
                case "size":
                    // A size element with no val attribute gives 5.
                    marker.setSize(xml.getIntAttribute("val", 5));
                    break;
                case "spPr":
                    readShapeProperties(reader, marker.getBorder());
                    break;
                case "extLst":
                    // The extension list is stored in slot 3 of the marker's attributes, not
                    // through a setExtensions call as other elements do.
                    marker.getAttributes().setValue(3, DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
    }

    /**
     * dLbls (c) or dataLabels (cx) of a series: the labels of single points (dLbl, dataLabel),
     * dataLabelHidden, and the settings of all labels.
     */
    static ChartDataLabelCollection readDataLabels(AbstractDocumentReader reader, ChartGroupBase group,
            ChartSeries series) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        ChartDataLabelCollection labels = new ChartDataLabelCollection(group, series);
        DataLabelProperties properties = labels.getProperties();

        // The cx pos attribute of the whole collection is stored on the collection-wide
        // properties.
        readLabelAttributes(xml, properties);

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "dLbl":
                case "dataLabel":
                    // Each single label is built with the collection's properties as its parent
                    // and is added in document order.
                    labels.addLabel(readDataLabel(reader, properties, group));
                    break;
                case "dataLabelHidden":
                {
                    ChartDataLabel hidden = new ChartDataLabel(properties, group);
                    hidden.setIndex(xml.getIntAttribute("idx", 0));
                    // A hidden label has property 1, the delete setting in readLabelField's
                    // numbering, set to true. Its children are not read.
                    hidden.getAttributes().setProperty(1, true);
                    labels.addLabel(hidden);
                    xml.skipElement();
                    break;
                }
                default:
                    // Every other child is a collection-wide setting. readLabelField also reports
                    // names it does not know.
                    readLabelField(reader, properties);
                    break;
            }
        }
        return labels;
    }

    /** The label of one point: idx (attribute in cx, element in c) and its own settings. */
    private static ChartDataLabel readDataLabel(AbstractDocumentReader reader, DataLabelProperties parent,
            ChartGroupBase group) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        ChartDataLabel label = new ChartDataLabel(parent, group);
        DataLabelProperties properties = label.getAttributes();

        // The cx form gives idx as an attribute, defaulting to 0.
        label.setIndex(xml.getIntAttribute("idx", 0));
        readLabelAttributes(xml, properties);

        while (xml.moveToNextChild(tag))
        {
            if ("idx".equals(xml.getLocalName()))
            {
                // The c form gives idx as a child element, which replaces the attribute value and
                // is also stored as property 3. Example: an idx child with val 4 gives index 4 and
                // property 3 = 4, whereas the cx attribute idx="4" sets only the index.
                label.setIndex(xml.getIntAttribute("val", 0));
                properties.setProperty(3, label.getIndex());
                xml.skipElement();
            }
            else
                readLabelField(reader, properties);
        }
        return label;
    }

    /** The pos attribute of the cx form (label position, property 2). */
    private static void readLabelAttributes(XmlReader xml, DataLabelProperties properties)
    {
        String position = xml.getAttribute("pos", null);
        // With no pos attribute, property 2 stays as it was.
        if (position != null)
            properties.setProperty(2, ChartEnumParser.parseDataLabelPosition(position));
    }

    /**
     * One setting of data labels, by the property ids SfntReader writes them from: 1 delete,
     * 2 dLblPos, 4 layout, 5 numFmt, 6 separator, 7-12 the show flags, 13 showLeaderLines,
     * 14 showDataLabelsRange, 15 spPr, 16 tx, 17 txPr, 18 leaderLines, 19 extLst, 20 xForSave;
     * cx:visibility carries seriesName (11), categoryName (8) and value (12).
     */
    private static void readLabelField(AbstractDocumentReader reader, DataLabelProperties properties)
            throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        switch (xml.getLocalName())
        {
            case "delete":
                // Boolean settings without a val count as true. Example: an empty showVal element
                // sets property 12 to true.
                properties.setProperty(1, xml.getBooleanAttribute("val", true));
                break;
            case "dLblPos":
                properties.setProperty(2, ChartEnumParser.parseDataLabelPosition(xml.getAttribute("val", "")));
                break;
            case "layout":
                properties.setProperty(4, readManualLayout(reader));
                return;
            case "numFmt":
                properties.setProperty(5, readNumberFormat(xml));
                return;
            case "separator":
                properties.setProperty(6, xml.readElementText());
                return;
            case "showBubbleSize":
                properties.setProperty(7, xml.getBooleanAttribute("val", true));
                break;
            case "showCatName":
                properties.setProperty(8, xml.getBooleanAttribute("val", true));
                break;
            case "showLegendKey":
                properties.setProperty(9, xml.getBooleanAttribute("val", true));
                break;
            case "showPercent":
                properties.setProperty(10, xml.getBooleanAttribute("val", true));
                break;
            case "showSerName":
                properties.setProperty(11, xml.getBooleanAttribute("val", true));
                break;
            case "showVal":
                properties.setProperty(12, xml.getBooleanAttribute("val", true));
                break;
            case "showLeaderLines":
                properties.setProperty(13, xml.getBooleanAttribute("val", true));
                break;
            case "showDataLabelsRange":
                properties.setProperty(14, xml.getBooleanAttribute("val", true));
                break;
            case "spPr":
            {
                ChartShapeProperties shape = new ChartShapeProperties();
                readShapeProperties(reader, shape);
                properties.setProperty(15, shape);
                return;
            }
            case "tx":
                properties.setProperty(16, readSeriesText(reader));
                return;
            case "txPr":
            {
                ChartDataSource text = new ChartDataSource();
                readTextProperties(reader, text);
                properties.setProperty(17, text);
                return;
            }
            case "leaderLines":
            {
                ChartShapeProperties lines = new ChartShapeProperties();
                while (xml.moveToNextChild("leaderLines"))
                {
                    if ("spPr".equals(xml.getLocalName()))
                        readShapeProperties(reader, lines);
                    else
                        unexpectedAttributeError(xml);
                }
                properties.setProperty(18, lines);
                return;
            }
            case "extLst":
                properties.setProperty(19, DrawingElementReader.read(reader));
                return;
            case "xForSave":
                properties.setProperty(20, xml.getBooleanAttribute("val", true));
                break;
            case "visibility":
                setFlag(properties, 11, xml.getAttribute("seriesName", null));
                setFlag(properties, 8, xml.getAttribute("categoryName", null));
                setFlag(properties, 12, xml.getAttribute("value", null));
                break;
            default:
                unexpectedAttributeError(xml);
                return;
        }
        // Only the cases that break reach this call; they read attributes alone and leave the
        // element to be skipped here. The cases whose helpers or readElementText read the element
        // return instead, so skipElement is not called for them. The default case also returns.
        xml.skipElement();
    }

    private static void setFlag(DataLabelProperties properties, int key, String value)
    {
        // Only "1" and "true" give true. Any other present value, such as "0" or "false", gives
        // false, and an absent attribute leaves the property unchanged.
        if (value != null)
            properties.setProperty(key, "1".equals(value) || "true".equals(value));
    }

    /**
     * The formatted points of a series (dPt or cx dataPt): idx, invertIfNegative, bubble3D,
     * explosion, marker, pictureOptions, spPr and extLst (slots 0, 2, 3, 1, 4, 6, 5, 7).
     * Each call reads the one element the reader stands on.
     */
    static ArrayList<ChartDataPoint> readDataPoints(AbstractDocumentReader reader, ChartGroupBase group)
            throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        ArrayList<ChartDataPoint> points = new ArrayList<ChartDataPoint>();
        // Each call builds exactly one point and returns it in a new list of size 1.
        ChartDataPoint point = new ChartDataPoint(group);
        SeriesFormatSettings settings = point.getProperties();

        // The cx idx attribute is read first; a c idx child read later replaces it.
        point.setIndex(xml.getIntAttribute("idx", 0));

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "idx":
                    point.setIndex(xml.getIntAttribute("val", 0));
                    break;
                case "explosion":
                    // An explosion element with no val gives 0.
                    settings.setSlot(1, xml.getIntAttribute("val", 0));
                    break;
                case "invertIfNegative":
                    settings.setSlot(2, xml.getBooleanAttribute("val", true));
                    break;
                case "bubble3D":
                    settings.setSlot(3, xml.getBooleanAttribute("val", true));
                    break;
                case "marker":
                {
                    ChartMarker marker = new ChartMarker();
                    readMarker(reader, marker);
                    settings.setSlot(4, marker);
                    // marker, spPr, pictureOptions and extLst are read through helpers, so
                    // continue bypasses the skipElement after the switch. The unknown-element
                    // default does the same.
                    continue;
                }
                case "spPr":
                {
                    ChartShapeProperties shape = new ChartShapeProperties();
                    readShapeProperties(reader, shape);
                    settings.setSlot(5, shape);
                    continue;
                }
                case "pictureOptions":
                    settings.setSlot(6, readPictureOptions(xml));
                    continue;
                case "extLst":
                    settings.setSlot(7, DrawingElementReader.read(reader));
                    continue;
                default:
                    unexpectedAttributeError(xml);
                    continue;
            }
            // Reached only by idx, explosion, invertIfNegative and bubble3D, which read attributes
            // alone.
            xml.skipElement();
        }
        points.add(point);
        return points;
    }

    /**
     * trendline: name, spPr, trendlineType, order, period, forward, backward, intercept,
     * dispRSqr, dispEq, trendlineLbl and extLst (the trend line options 5, 8, 10, 6, 7, 3, 0, 4,
     * 2, 1, 9, 11).
     */
    static Trendline readTrendline(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        Trendline trendline = new Trendline();

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "name":
                    // The name comes from readElementText and is not followed by skipElement,
                    // unlike the attribute-only cases below.
                    trendline.setName(xml.readElementText());
                    break;
                case "spPr":
                {
                    ChartShapeProperties shape = new ChartShapeProperties();
                    readShapeProperties(reader, shape);
                    trendline.getStore().setOption(8, shape);
                    break;
                }
                case "trendlineType":
                    trendline.setType(ChartEnumParser.parseTrendlineKind(xml.getAttribute("val", "")));
                    xml.skipElement();
                    break;
                case "order":
                    // An order or period element with no val attribute gives 2.
                    trendline.setOrder(xml.getIntAttribute("val", 2));
                    xml.skipElement();
                    break;
                case "period":
                    trendline.setPeriod(xml.getIntAttribute("val", 2));
                    xml.skipElement();
                    break;
                case "forward":
                    trendline.setForward(xml.getDoubleAttribute("val", 0));
                    xml.skipElement();
                    break;
                case "backward":
                    trendline.setBackward(xml.getDoubleAttribute("val", 0));
                    xml.skipElement();
                    break;
                case "intercept":
                    trendline.setIntercept(xml.getDoubleAttribute("val", 0));
                    xml.skipElement();
                    break;
                case "dispRSqr":
                    trendline.setDisplayRSquared(xml.getBooleanAttribute("val", true));
                    xml.skipElement();
                    break;
                case "dispEq":
                    trendline.setDisplayEquation(xml.getBooleanAttribute("val", true));
                    xml.skipElement();
                    break;
                case "trendlineLbl":
                    // The label is stored as trend line option 9; the shape properties above go to
                    // option 8.
                    trendline.getStore().setOption(9, readTrendlineLabel(reader));
                    break;
                case "extLst":
                    trendline.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return trendline;
    }

    /** trendlineLbl: layout, numFmt, spPr, tx, txPr and extLst. */
    private static TrendlineLabel readTrendlineLabel(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        TrendlineLabel label = new TrendlineLabel();

        // Walks children with the fixed name trendlineLbl, the only element readTrendline hands to
        // this method.
        while (xml.moveToNextChild("trendlineLbl"))
        {
            switch (xml.getLocalName())
            {
                case "layout":
                    label.setFormatting(readManualLayout(reader));
                    break;
                case "numFmt":
                    label.setSpacing(readNumberFormat(xml));
                    break;
                case "spPr":
                    readShapeProperties(reader, label.getDataFormat());
                    break;
                case "tx":
                    label.setTitle(readSeriesText(reader));
                    break;
                case "txPr":
                    readTextProperties(reader, label.getSource());
                    break;
                case "extLst":
                    label.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return label;
    }

    /** cx:valueColors: minColor, midColor and maxColor of a region map series. */
    static ValueColors readValueColors(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        ValueColors colors = new ValueColors();

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "minColor":
                    // Each colour is read by DmlColorParser from the current element with the
                    // import settings. A colour that does not appear is not set.
                    colors.setMinColor(DmlColorParser.parseColors(xml, reader.getImportSettings()));
                    break;
                case "midColor":
                    colors.setMidColor(DmlColorParser.parseColors(xml, reader.getImportSettings()));
                    break;
                case "maxColor":
                    colors.setMaxColor(DmlColorParser.parseColors(xml, reader.getImportSettings()));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return colors;
    }

    /**
     * cx:layoutPr: parentLabelLayout (0), regionLabelLayout (1), visibility (2 to 6),
     * aggregation (7), binning (8), statistics (10), subtotals (11) and extLst (12).
     */
    static void readLayoutProperties(AbstractDocumentReader reader, SeriesLayoutProperties properties) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "parentLabelLayout":
                    properties.set(0, ChartEnumParser.parseOverlapMode(xml.getAttribute("val", "")));
                    xml.skipElement();
                    break;
                case "regionLabelLayout":
                    properties.set(1, ChartEnumParser.parseLabelOverlapMode(xml.getAttribute("val", "")));
                    xml.skipElement();
                    break;
                case "visibility":
                    // Each visibility attribute that is present is stored as a boolean by
                    // setOption; absent ones leave their slot unchanged.
                    setOption(properties, 2, xml.getAttribute("connectorLines", null));
                    setOption(properties, 3, xml.getAttribute("meanLine", null));
                    setOption(properties, 4, xml.getAttribute("meanMarker", null));
                    setOption(properties, 5, xml.getAttribute("nonoutliers", null));
                    setOption(properties, 6, xml.getAttribute("outliers", null));
                    xml.skipElement();
                    break;
                case "aggregation":
                    // The presence of an aggregation element alone sets slot 7 to true; its
                    // attributes and content are not read.
                    properties.set(7, true);
                    xml.skipElement();
                    break;
                case "binning":
                    properties.set(8, readBinning(xml));
                    break;
                case "statistics":
                    // quartileMethod is stored in slot 10 even when absent, as whatever
                    // parseRangeBound returns for an empty string.
                    properties.set(10, ChartEnumParser.parseRangeBound(xml.getAttribute("quartileMethod", "")));
                    xml.skipElement();
                    break;
                case "subtotals":
                    properties.set(11, readSubtotals(xml));
                    break;
                case "extLst":
                    properties.set(12, DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
    }

    private static void setOption(SeriesLayoutProperties properties, int key, String value)
    {
        // Same rule as setFlag: "1" or "true" gives true, any other present value gives false, and
        // null leaves the slot alone.
        if (value != null)
            properties.set(key, "1".equals(value) || "true".equals(value));
    }

    /**
     * binning: the intervalClosed (2), underflow (3) and overflow (4) attributes, and binSize (0)
     * or binCount (1).
     */
    private static PropertyBag readBinning(XmlReader xml)
    {
        PropertyBag binning = new PropertyBag();
        String closed = xml.getAttribute("intervalClosed", null);
        // intervalClosed is set only when present. underflow and overflow are always set, to null
        // when their attribute is absent.
        if (closed != null)
            binning.set(2, ChartEnumParser.parseHorizontalSide(closed));
        binning.set(3, readOptionalBound(xml.getAttribute("underflow", null)));
        binning.set(4, readOptionalBound(xml.getAttribute("overflow", null)));

        while (xml.moveToNextChild("binning"))
        {
            switch (xml.getLocalName())
            {
                case "binSize":
                    // A binSize or binCount element with no val attribute gives 0.
                    binning.set(0, xml.getDoubleAttribute("val", 0));
                    break;
                case "binCount":
                    binning.set(1, xml.getIntAttribute("val", 0));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    // continue skips the skipElement call that follows, as for the unknown
                    // elements elsewhere in this class.
                    continue;
            }
            xml.skipElement();
        }
        return binning;
    }

    /** An underflow or overflow bound: null when absent, auto, or a number. */
    private static ScalarSetting readOptionalBound(String value)
    {
        // Example: null gives null; "auto" gives a setting of 0 marked as automatic; "3.5" gives
        // 3.5; "x" gives NaN.
        if (value == null)
            return null;
        if ("auto".equals(value))
        {
            ScalarSetting auto = ScalarSetting.ofValue(0);
            auto.isAuto(true);
            return auto;
        }
        ScalarSetting bound = ScalarSetting.ofValue(parseNumber(value));
        // A bound read from the file is not a fixed default: setValue clears the fixed flag.
        bound.setValue(bound.getValue());
        return bound;
    }

    /** subtotals: the idx values of its children. */
    private static ArrayList<Integer> readSubtotals(XmlReader xml)
    {
        ArrayList<Integer> subtotals = new ArrayList<Integer>();
        // The idx values are kept in document order, and duplicates are kept. Example: idx 0 then
        // idx 3 gives [0, 3].
        while (xml.moveToNextChild("subtotals"))
        {
            if ("idx".equals(xml.getLocalName()))
            {
                subtotals.add(xml.getIntAttribute("val", 0));
                xml.skipElement();
            }
            else
                unexpectedAttributeError(xml);
        }
        return subtotals;
    }

    //----------------------------------------------------------
    // Chart extensions (the reader stands on the ext element's content)
    //----------------------------------------------------------

    /**
     * The c15 data label extension: layout, spPr, txPr, showDataLabelsRange, showLeaderLines,
     * leaderLines and xForSave, as SfntReader.writeLabelVisibility writes them.
     */
    static DataLabelProperties readPicture(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        // Casting null to ChartGroupBase selects the constructor overload that takes a group.
        DataLabelProperties properties = new DataLabelProperties((ChartGroupBase) null);
        while (xml.moveToNextChild("ext"))
            readLabelField(reader, properties);
        return properties;
    }

    /**
     * c15:datalabelsRange: the formula (f) of the cells the labels take their text from, and their
     * cached values (dlblRangeCache). Null when the extension holds no range.
     */
    static TagTable readTagTable(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        TagTable range = null;
        while (xml.moveToNextChild("ext"))
        {
            if (!"datalabelsRange".equals(xml.getLocalName()))
            {
                unexpectedAttributeError(xml);
                continue;
            }
            // Each datalabelsRange builds a new TagTable, so with two of them only the last is
            // returned.
            range = new TagTable();
            // The range is marked as kind 1, the same kind a strRef gets, and its cache is read as
            // a kind-1 cache of a reference.
            range.setRefKind(1);
            while (xml.moveToNextChild("datalabelsRange"))
            {
                switch (xml.getLocalName())
                {
                    case "f":
                        range.setFormulaRef(readFormula(xml));
                        break;
                    case "dlblRangeCache":
                        range.setValueCache(readValueCache(reader, 1, true));
                        break;
                    default:
                        unexpectedAttributeError(xml);
                        break;
                }
            }
        }
        return range;
    }

    /** c16:uniqueId: the val attribute, a GUID in braces; ClassId.EMPTY when there is none. */
    static ClassId readClassId(AbstractDocumentReader reader)
    {
        XmlReader xml = reader.getNodeBuilder();
        ClassId id = ClassId.EMPTY;
        while (xml.moveToNextChild("ext"))
        {
            if ("uniqueId".equals(xml.getLocalName()))
            {
                String value = xml.getAttribute("val", "");
                // An empty or missing val keeps ClassId.EMPTY.
                if (value.length() != 0)
                    id = new ClassId(value);
            }
            else
                unexpectedTagOrAttrError(xml);
            // skipElement runs after every child, including an unknown one that has already been
            // reported.
            xml.skipElement();
        }
        return id;
    }

    //----------------------------------------------------------

    /** A number as the chart XML writes it (invariant culture); NaN when it is not one. */
    private static double parseNumber(String text)
    {
        // Double.parseDouble does not depend on the locale. Example: " 2.5 " gives 2.5, "1e3"
        // gives 1000.0, and "1,5" gives NaN. A null text throws NullPointerException from trim,
        // which is not caught here, so callers check for null first.
        try
        {
            return Double.parseDouble(text.trim());
        }
        catch (NumberFormatException e)
        {
            return Double.NaN;
        }
    }
}
