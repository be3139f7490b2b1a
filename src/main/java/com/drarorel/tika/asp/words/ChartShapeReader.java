/*
 * Walks the chart XML through the document reader's XmlReader. Each method stands on its element
 * and consumes the children with moveToNextChild until that element ends, so every branch must
 * read or skip its child completely. readChart pushes the shape as the current composite node, and
 * pushes a reader for the related part when there is one, undoing both afterwards. Chart-group
 * settings are stored into numbered ChartProperties slots. Axes are collected while the plot area
 * is read and matched to groups only after all of it is read, because the match uses the axis ids
 * each group lists.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IndexedList;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;

/**
 * Reads a c:chart inside a:graphicData: its r:id names the chart part, whose c:chartSpace is read
 * into a chart space shape (DmlChartSpace, shape kind 6) and its DmlChart. The elements read are the
 * ones NodeUtils.writeShapeLink writes back: the chart with its title, 3D view, walls, plot area
 * (manual layout, chart groups with their series, axes, spPr), legend and blanks mode, then the
 * chart space's spPr and txPr. Parts the model does not keep (external data, print settings, user
 * shapes, style and colour overrides) are skipped.
 */
final class ChartShapeReader extends ShapeXmlHelper
{
    /**
     * Only static methods are used; the class is never instantiated.
     */
    private ChartShapeReader()
    {
    }

    /**
     * Returns null without reading anything when the current element is not chart. The shape is
     * attached to the reader before the chart part is read; a missing or external part leaves an
     * empty chart.
     */
    static Shape readChart(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        // Checked before anything is pushed, so a non-chart element leaves the reader's state
        // untouched.
        if (!"chart".equals(xml.getLocalName()))
            return null;

        // An absent attribute gives the empty string, which skips reading the part.
        String relId = xml.getAttribute("id", "");

        Shape shape = new Shape(reader.getDocument(), (byte) 0);
        // Pushed before the part is read, so nodes built while reading have this shape as the
        // current composite. popNodeOfType removes it afterwards.
        reader.pushCompositeNode(shape);

        // The chart node is keyed by the shape id, as ChartShapeInserter builds it.
        DmlChartSpace chartSpace = new DmlChartSpace(Integer.toString(shape.getId()));
        // The owner is set here, so readChartSpaceChild finds a chart and does not create another.
        chartSpace.setOwner(new DmlChart());
        shape.setShapeData(chartSpace);

        // For example, an id that resolves to nothing, or one that names an external file, leaves
        // the chart space with its empty DmlChart.
        if (StringUtil2.isNotEmpty(relId)
                && StringUtil2.isNotEmpty(reader.resolveName(relId))
                && !reader.isExternalFile(relId))
        {
            // popReader in the finally block restores the document reader even when reading the
            // part throws.
            reader.pushReader(relId);
            try
            {
                XmlReader part = reader.getNodeBuilder();
                // Moves to the part's root element before its name is tested.
                part.moveToContent();
                if ("chartSpace".equals(part.getLocalName()))
                {
                    // moveToNextChild returns false at the end of chartSpace. Each call below must
                    // consume the child it stands on.
                    while (part.moveToNextChild("chartSpace"))
                        readChartSpaceChild(reader, chartSpace);
                }
            }
            finally
            {
                reader.popReader();
            }
        }

        reader.popNodeOfType(18);
        return shape;
    }

    /**
     * One child of c:chartSpace (or of a chart type template, which holds the same children) into
     * the chart space node. The reader stands on the child and reads it to its end.
     */
    static void readChartSpaceChild(AbstractDocumentReader reader, DmlChartSpace node) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        switch (xml.getLocalName())
        {
            case "chart":
                // A template node (ChartShapeInserter) has no chart yet.
                if (node.getOwner() == null)
                    node.setOwner(new DmlChart());
                readChartElement(reader, node.getOwner());
                break;
            case "spPr":
                // Reads into the properties object the node already holds rather than a new one.
                ChartReaders.readShapeProperties(reader, node.getProperties());
                break;
            case "txPr":
            {
                // A new ChartDataSource is set each time, so a second txPr replaces the first.
                ChartDataSource textStyle = new ChartDataSource();
                ChartReaders.readTextProperties(reader, textStyle);
                node.setTextStyle(textStyle);
                break;
            }
            default:
                // date1904, lang, roundedCorners, style, clrMapOvr, pivotSource, protection,
                // externalData, printSettings, userShapes, AlternateContent and extLst are not
                // kept in the model.
                xml.skipElement();
                break;
        }
    }

    /** c:chart: title, autoTitleDeleted, view3D, floor and walls, plotArea, legend, dispBlanksAs,
     * showDLblsOverMax. */
    private static void readChartElement(AbstractDocumentReader reader, DmlChart chart) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        // Children are handled in document order. A repeated child, such as a second floor,
        // replaces the earlier value.
        while (xml.moveToNextChild("chart"))
        {
            switch (xml.getLocalName())
            {
                case "title":
                    chart.setTitle(ChartReaders.readTitleBody(new ChartTitle(chart), reader));
                    break;
                case "autoTitleDeleted":
                    // An autoTitleDeleted without val counts as true. The other boolean val
                    // attributes in this reader default the same way.
                    chart.setTitleDeleted(xml.getBooleanAttribute("val", true));
                    break;
                case "view3D":
                    chart.setTextFormat(readView3D(reader));
                    break;
                case "floor":
                    chart.setFloor(readWall(reader));
                    break;
                case "sideWall":
                    chart.setSideWall(readWall(reader));
                    break;
                case "backWall":
                    chart.setBackWall(readWall(reader));
                    break;
                case "plotArea":
                    // Reads into the chart's existing plot from getContainer rather than a new
                    // one.
                    readPlotArea(reader, chart.getContainer());
                    break;
                case "legend":
                    chart.setLegend(readLegend(reader));
                    break;
                case "dispBlanksAs":
                    // A dispBlanksAs without val is parsed as zero.
                    chart.setDisplayBlanksAs(ChartEnumParser.parseBlanksAs(xml.getAttribute("val", "zero")));
                    break;
                case "showDLblsOverMax":
                    chart.setShowDataLabelsOverMax(xml.getBooleanAttribute("val", true));
                    break;
                default:
                    // pivotFmts, plotVisOnly and extLst are not kept.
                    xml.skipElement();
                    break;
            }
        }
    }

    /** c:view3D into the chart's 3D view (Perspective3D), as SfntReader.writeView3D writes it. */
    private static Perspective3D readView3D(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        Perspective3D view = new Perspective3D();
        while (xml.moveToNextChild("view3D"))
        {
            switch (xml.getLocalName())
            {
                case "rotX":
                    view.setRotationX(xml.getIntAttribute("val", 0));
                    break;
                case "hPercent":
                    view.setHeightPercent(xml.getIntAttribute("val", 100));
                    break;
                case "rotY":
                    view.setRotationY(xml.getIntAttribute("val", 0));
                    break;
                case "depthPercent":
                    view.setDepthPercent(xml.getIntAttribute("val", 100));
                    break;
                case "rAngAx":
                    view.setRightAngleAxes(xml.getBooleanAttribute("val", true));
                    break;
                case "perspective":
                    // The perspective value is stored through setGapDepth, and defaults to 30 when
                    // val is absent.
                    view.setGapDepth(xml.getIntAttribute("val", 30));
                    break;
                case "extLst":
                    view.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    // Unknown children here go to unexpectedAttributeError rather than
                    // skipElement, unlike in readChartElement and readChartSpaceChild. The same
                    // holds in the other nested readers.
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return view;
    }

    /** c:floor, c:sideWall or c:backWall, as SfntReader.writeLineElement writes them. */
    private static ElementProperties readWall(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        // The tag comes from the current element, so one method serves floor, sideWall and
        // backWall. moveToNextChild needs the tag to know where the element ends.
        String tag = xml.getLocalName();
        ElementProperties wall = new ElementProperties();
        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "thickness":
                    // thickness is stored through setIndex and defaults to 0.
                    wall.setIndex(xml.getIntAttribute("val", 0));
                    break;
                case "spPr":
                    ChartReaders.readShapeProperties(reader, wall.getLayoutInfo());
                    break;
                case "pictureOptions":
                    wall.setShapeData(ChartReaders.readPictureOptions(xml));
                    break;
                case "extLst":
                    wall.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return wall;
    }

    /** c:legend, as SfntReader.writeLegend writes its c form. A legend without legendPos is at the right. */
    private static ChartLegend readLegend(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        ChartLegend legend = new ChartLegend();
        // A later legendPos replaces this default, and a legendPos without val also gives r.
        legend.setPosition(ChartEnumParser.parseLegendPosition("r"));
        while (xml.moveToNextChild("legend"))
        {
            switch (xml.getLocalName())
            {
                case "legendPos":
                    legend.setPosition(ChartEnumParser.parseLegendPosition(xml.getAttribute("val", "r")));
                    break;
                case "legendEntry":
                    legend.setEntry(readLegendEntry(reader));
                    break;
                case "layout":
                    legend.setFormat(ChartReaders.readManualLayout(reader));
                    break;
                case "overlay":
                    legend.setOverlay(xml.getBooleanAttribute("val", true));
                    break;
                case "spPr":
                    ChartReaders.readShapeProperties(reader, legend.getBorder());
                    break;
                case "txPr":
                    ChartReaders.readTextProperties(reader, legend.getFill());
                    break;
                case "extLst":
                    legend.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return legend;
    }

    private static LegendEntry readLegendEntry(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        LegendEntry entry = new LegendEntry();
        while (xml.moveToNextChild("legendEntry"))
        {
            switch (xml.getLocalName())
            {
                case "idx":
                    entry.setIndex(xml.getIntAttribute("val", 0));
                    break;
                case "delete":
                    entry.setHidden(xml.getBooleanAttribute("val", true));
                    break;
                case "txPr":
                    ChartReaders.readTextProperties(reader, entry.getFormat());
                    break;
                case "extLst":
                    entry.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return entry;
    }

    /**
     * c:plotArea: the manual layout, the chart groups, then the axes. Each axis is given to the
     * group that lists its id (the first group when none does) and added to the plot by its id.
     */
    private static void readPlotArea(AbstractDocumentReader reader, ChartPlot plot) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        // Axes wait here until every group in the plot area has been read.
        ArrayList<ChartAxis> axes = new ArrayList<ChartAxis>();
        while (xml.moveToNextChild("plotArea"))
        {
            String name = xml.getLocalName();
            switch (name)
            {
                case "layout":
                    plot.setLayout(ChartReaders.readManualLayout(reader));
                    break;
                case "catAx":
                case "dateAx":
                case "serAx":
                case "valAx":
                    // Every axis is read against the first group, even one that a later group
                    // lists. The right group is chosen after the loop.
                    if (plot.getFirstChartGroup() == null)
                    {
                        // An axis without any chart group has nothing to belong to.
                        xml.skipElement();
                        break;
                    }
                    axes.add(AxisReader.readAxis(reader, plot.getFirstChartGroup()));
                    break;
                case "spPr":
                    ChartReaders.readShapeProperties(reader, plot.getFormatting());
                    break;
                default:
                {
                    ChartGroupBase group = createGroup(name);
                    // Null means the name is not a chart type, such as dTable or extLst.
                    if (group == null)
                    {
                        // dTable and extLst are not kept.
                        xml.skipElement();
                        break;
                    }
                    // The group is added to the plot before its children are read.
                    plot.addChartGroup(group);
                    readChartGroup(reader, group);
                    break;
                }
            }
        }

        // For example, with group A listing ids 10 and 20 and group B listing 30, an axis whose
        // label index is 30 gets group B. One whose index is 99 is not reassigned. Every axis is
        // added to the plot either way.
        for (ChartAxis axis : axes)
        {
            for (ChartGroupBase group : plot.getChartGroups())
            {
                if (usesAxis(group, axis.getLabelIndex()))
                {
                    axis.setChart(group);
                    break;
                }
            }
            plot.addAxis(axis);
        }
    }

    private static boolean usesAxis(ChartGroupBase group, int axisId)
    {
        // Checks the first three ChartProperties slots and reads each non-null value as an Integer
        // id.
        for (int slot = 0; slot < 3; slot++)
        {
            Object id = group.getChartData().getValue(slot);
            if (id != null && ((Integer) id).intValue() == axisId)
                return true;
        }
        return false;
    }

    /**
     * The group class for a chart type element; the type numbers are those of
     * OoxmlPartWriter.chartTypeName. Null for a name that is not a chart type.
     */
    private static ChartGroupBase createGroup(String name)
    {
        switch (name)
        {
            case "areaChart":
                return new AreaChartGroup();
            case "area3DChart":
                return new Area3DChartGroup();
            case "lineChart":
                return new LineChartGroup();
            case "line3DChart":
                return new Line3DChartGroup();
            case "stockChart":
                return new StockChartGroup();
            case "radarChart":
                return new RadarChartGroup();
            case "scatterChart":
                return new ScatterChartGroup();
            case "pieChart":
                return new PieChartGroup();
            case "pie3DChart":
                return new Pie3DChartGroup();
            case "doughnutChart":
                return new DoughnutChartGroup();
            case "barChart":
                return new BarChartGroup();
            case "bar3DChart":
                return new Bar3DChartGroup();
            case "ofPieChart":
                return new OfPieChartGroup();
            case "surfaceChart":
                return new SurfaceChartGroup();
            case "surface3DChart":
                return new Surface3DChartGroup();
            case "bubbleChart":
                return new BubbleChartGroup();
            default:
                return null;
        }
    }

    /**
     * The children of a chart type element into the group's property slots, as
     * OoxmlPartWriter.writeChartContents writes them back.
     */
    private static void readChartGroup(AbstractDocumentReader reader, ChartGroupBase group) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        // Every setting below goes into a fixed numbered slot of the group's ChartProperties.
        ChartProperties data = group.getChartData();
        // One list per group, passed to every readSeries call made for this group.
        IndexedList<ChartSeries> deferredSeries = new IndexedList<ChartSeries>();

        while (xml.moveToNextChild(tag))
        {
            switch (xml.getLocalName())
            {
                case "barDir":
                    // A barDir without val is parsed as col.
                    data.setValue(15, ChartEnumParser.parseBarDirection(xml.getAttribute("val", "col")));
                    break;
                case "ofPieType":
                    data.setValue(28, ChartEnumParser.parseChartKind(xml.getAttribute("val", "pie")));
                    break;
                case "radarStyle":
                    data.setValue(32, ChartEnumParser.parseRadarStyle(xml.getAttribute("val", "standard")));
                    break;
                case "scatterStyle":
                    data.setValue(33, ChartEnumParser.parseLineStyle(xml.getAttribute("val", "marker")));
                    break;
                case "wireframe":
                    data.setValue(35, xml.getBooleanAttribute("val", true));
                    break;
                case "grouping":
                    data.setValue(12, ChartEnumParser.parseBarGrouping(xml.getAttribute("val", "clustered")));
                    break;
                case "varyColors":
                    data.setValue(14, xml.getBooleanAttribute("val", true));
                    break;
                case "ser":
                    group.addSeries(ChartSeriesReader.readSeries(reader, group, deferredSeries));
                    break;
                case "dLbls":
                    // null is passed as the third argument of readDataLabels for chart-group
                    // labels.
                    data.setValue(3, ChartReaders.readDataLabels(reader, group, null));
                    break;
                // A line element keeps its spPr in one slot and, in the next, that it was
                // present: the writer writes an empty one back only with that flag.
                case "dropLines":
                    readLineSlot(reader, data, 4);
                    break;
                case "hiLowLines":
                    readLineSlot(reader, data, 6);
                    break;
                case "serLines":
                    readLineSlot(reader, data, 8);
                    break;
                case "gapWidth":
                    // Both gapWidth and gapDepth default to 150 when val is absent.
                    data.setValue(11, xml.getIntAttribute("val", 150));
                    break;
                case "gapDepth":
                    data.setValue(10, xml.getIntAttribute("val", 150));
                    break;
                case "shape":
                    data.setValue(16, ChartEnumParser.parseShape3D(xml.getAttribute("val", "box")));
                    break;
                case "overlap":
                    data.setValue(17, xml.getIntAttribute("val", 0));
                    break;
                case "splitType":
                    data.setValue(31, ChartEnumParser.parseLabelValueSource(xml.getAttribute("val", "auto")));
                    break;
                case "splitPos":
                    data.setValue(30, xml.getDoubleAttribute("val", 0));
                    break;
                case "custSplit":
                    data.setValue(27, readCustomSplit(xml));
                    break;
                case "secondPieSize":
                    data.setValue(29, xml.getIntAttribute("val", 75));
                    break;
                case "bubble3D":
                    data.setValue(18, xml.getBooleanAttribute("val", true));
                    break;
                case "bubbleScale":
                    data.setValue(19, xml.getIntAttribute("val", 100));
                    break;
                case "showNegBubbles":
                    data.setValue(20, xml.getBooleanAttribute("val", true));
                    break;
                case "sizeRepresents":
                    data.setValue(21, ChartEnumParser.parseAreaOrWall(xml.getAttribute("val", "area")));
                    break;
                case "firstSliceAng":
                    data.setValue(22, xml.getIntAttribute("val", 0));
                    break;
                case "holeSize":
                    // A holeSize without val gives 10.
                    data.setValue(23, xml.getIntAttribute("val", 10));
                    break;
                case "upDownBars":
                    data.setValue(26, readUpDownBars(reader));
                    break;
                case "marker":
                    data.setValue(24, xml.getBooleanAttribute("val", true));
                    break;
                case "smooth":
                    data.setValue(25, xml.getBooleanAttribute("val", true));
                    break;
                case "axId":
                    // Each axId is handed to addAxis in document order.
                    group.addAxis(xml.getIntAttribute("val", 0));
                    break;
                case "extLst":
                    // The extension list is kept in its own slot.
                    data.setValue(36, DrawingElementReader.read(reader));
                    break;
                default:
                    // bandFmts is not read.
                    xml.skipElement();
                    break;
            }
        }
    }

    /**
     * For example, a dropLines element stores its properties in slot 4 and true in slot 5. An
     * empty dropLines still sets both, with properties that read nothing.
     */
    private static void readLineSlot(AbstractDocumentReader reader, ChartProperties data, int slot) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        ChartShapeProperties properties = new ChartShapeProperties();
        while (xml.moveToNextChild(tag))
        {
            if ("spPr".equals(xml.getLocalName()))
                ChartReaders.readShapeProperties(reader, properties);
            else
                unexpectedAttributeError(xml);
        }
        data.setValue(slot, properties);
        data.setValue(slot + 1, true);
    }

    /** c:custSplit: the val of each secondPiePt. */
    private static int[] readCustomSplit(XmlReader xml)
    {
        // For example, secondPiePt values 4, 5 and 7 give {4, 5, 7}. An empty custSplit gives an
        // empty array, and a secondPiePt without val counts as 0.
        ArrayList<Integer> points = new ArrayList<Integer>();
        while (xml.moveToNextChild("custSplit"))
        {
            if ("secondPiePt".equals(xml.getLocalName()))
                points.add(xml.getIntAttribute("val", 0));
            else
                unexpectedAttributeError(xml);
        }
        int[] result = new int[points.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = points.get(i);
        return result;
    }

    /** c:upDownBars, as SfntReader.writeUpDownBars writes it: upBars and downBars set their flags. */
    private static ChartGroupOptions readUpDownBars(AbstractDocumentReader reader) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        ChartGroupOptions options = new ChartGroupOptions();
        // isVisible(true) is called as soon as the element is seen, whatever its children are.
        options.isVisible(true);
        while (xml.moveToNextChild("upDownBars"))
        {
            switch (xml.getLocalName())
            {
                case "gapWidth":
                    options.setGapWidth(xml.getIntAttribute("val", 150));
                    break;
                case "upBars":
                    // upBars sets its flag through setShowNegative and reads its spPr into
                    // getLineFormat(). downBars uses setShowLeader and getFillFormat().
                    options.setShowNegative(true);
                    readBarFormat(reader, options.getLineFormat());
                    break;
                case "downBars":
                    options.setShowLeader(true);
                    readBarFormat(reader, options.getFillFormat());
                    break;
                case "extLst":
                    options.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        return options;
    }

    /**
     * Reads only spPr children into the given properties. Without an spPr, the flag set by the
     * caller still records that the bar element was present.
     */
    private static void readBarFormat(AbstractDocumentReader reader, ChartShapeProperties properties) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        String tag = xml.getLocalName();
        while (xml.moveToNextChild(tag))
        {
            if ("spPr".equals(xml.getLocalName()))
                ChartReaders.readShapeProperties(reader, properties);
            else
                unexpectedAttributeError(xml);
        }
    }
}
