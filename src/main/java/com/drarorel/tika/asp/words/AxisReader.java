/*
 * Parses one chart axis element into a ChartAxis. readAxis uses the XmlReader shared through the
 * document reader and builds the axis with a type chosen from the element name. It reads the id
 * and hidden attributes only for one namespace, then walks the child elements. Each child is
 * routed by its position in elementNames to a setter on the axis, a numbered entry of its
 * AxisProperties, or a helper in ChartReaders. readTickLabels and readGridlines repeat the same
 * child loop for their own elements, and after the loop the text settings are copied to the title
 * and the units label.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Reads chart axis elements and their display properties.
 *
 */
final class AxisReader extends ShapeXmlHelper
{
    /**
     * The document reader whose XmlReader readGridlines moves through; only readGridlines needs an
     * instance, which is why readAxis creates one.
     */
    private AbstractDocumentReader reader;

    private AxisReader(AbstractDocumentReader reader)
    {
        this.reader = reader;
    }

    //----------------------------------------------------------
    // Reads c:catAx, c:dateAx, c:serAx and c:valAx elements.
    //----------------------------------------------------------
    public static ChartAxis readAxis(AbstractDocumentReader reader, ChartGroupBase group) throws Exception
    {
        AxisReader axisReader = new AxisReader(reader);
        
        XmlReader xml = reader.getNodeBuilder();
        String axisTag = xml.getLocalName();
        
        // axisTypeOf throws IllegalArgumentException for any name other than catAx, dateAx, serAx,
        // valAx and axis, so an unknown element fails before anything else is read.
        ChartAxis a = new ChartAxis(axisTypeOf(axisTag), group);
        
        if (a.isCategoryAxis())
        {
            // Property 2 is true only for dateAx, which otherwise maps to the same type 0 as
            // catAx.
            a.getProperties().setProperty(2, "dateAx".equals(axisTag));
        }
        
        if (MessageFormatter.areEqual(xml.getNamespaceURI(), OoxmlNamespaces.lookupNamespace(28, false)))
        {
            while (xml.moveToNextAttribute())
            {
                // Attribute names are looked up in the same table as child names: id is index 0
                // and hidden is index 1, and any other attribute goes to unexpectedTagOrAttrError.
                switch (elementNames.indexOf(xml.getLocalName()))
                {
                    case 0:
                        // The id attribute both sets the label index and registers it with the
                        // group, unlike the axId child, which only sets the index.
                        a.setLabelIndex(xml.getIntValue());
                        group.addAxis(a.getLabelIndex());
                        break;
                    case 1:
                        a.setHidden(xml.getValueAsBoolean());
                        break;
                    default:
                        unexpectedTagOrAttrError(xml);
                        break;
                }
            }
            // For this namespace, tick labels start hidden and are turned back on only when a
            // tickLabels child follows.
            a.setTickLabelsShown(false);
        }
        
        xml.moveToContent();

        // Each pass reads one child until the axisTag element ends; the case numbers are positions
        // in elementNames, so indices 0, 1 and 38 to 42 fall to the default error.
        while (xml.moveToNextChild(axisTag))
        {
            switch (elementNames.indexOf(xml.getLocalName()))
            {
                case 2:
                    a.setLabelIndex(xml.getIntAttribute("val", 0));
                    break;
                case 8:
                    a.setMajorGridlines(axisReader.readGridlines("majorGridlines"));
                    break;
                case 9:
                    a.setMinorGridlines(axisReader.readGridlines("minorGridlines"));
                    break;
                case 17:
                    a.setTickLabelPosition(ChartEnumParser.parseTickLabelPosition(xml.getAttribute("val", "")));
                    break;
                // dispUnits and units are read by the same routine.
                case 26:
                case 27:
                    a.setDisplayUnit(ChartReaders.readDisplayUnit(a, reader));
                    break;
                case 16:
                    a.setTickLabelsShown(true);
                    readTickLabels(reader, a);
                    break;
                case 10:
                    a.setTitle(ChartReaders.readTitle(a, reader));
                    break;
                // minorTickMarks is index 15 and fills properties 17 and 30; majorTickMarks below
                // is index 14 and fills 16 and 29.
                case 15:
                    ChartReaders.readTickMarkProperties(reader, a.getProperties(),
                            17, 30);
                    break;
                case 14:
                    ChartReaders.readTickMarkProperties(reader, a.getProperties(),
                            16, 29);
                    break;
                case 11:
                    a.setFormat(ChartReaders.readNumberFormat(xml));
                    break;
                case 20:
                    a.setCrossAxisId(xml.getIntAttribute("val", 0));
                    break;
                // On the axis spPr fills the label format, while inside gridlines it fills the
                // borders.
                case 18:
                    ChartReaders.readShapeProperties(reader, a.getLabelFormat());
                    break;
                // A noMultiLvlLbl without val counts as true.
                case 33:
                    a.setDeleted(xml.getBooleanAttribute("val", true));
                    break;
                case 12:
                    a.setMajorTickMark(ChartEnumParser.parseTickMark(xml.getAttribute("val", "")));
                    break;
                case 13:
                    a.setMinorTickMark(ChartEnumParser.parseTickMark(xml.getAttribute("val", "")));
                    break;
                case 19:
                    ChartReaders.readTextProperties(reader, a.getTextProperties());
                    break;
                // delete also sets the hidden flag; as a child it is read after the hidden
                // attribute, so it overrides that attribute.
                case 6:
                    a.setHidden(xml.getBooleanAttribute("val", true));
                    break;
                case 7:
                    a.setAxisPosition(ChartEnumParser.parseSide(xml.getAttribute("val", "")));
                    break;
                // Only a true or missing val sets category type 0; a false val leaves the type
                // unchanged.
                case 28:
                    if (xml.getBooleanAttribute("val", true))
                    {
                        a.setCategoryType(0);
                    }
                    break;
                case 29:
                    a.setBaseIndex(ChartEnumParser.parseLabelAlignment(xml.getAttribute("val", "")));
                    break;
                case 21:
                    a.setCrosses(ChartEnumParser.parseCrosses(xml.getAttribute("val", "")));
                    break;
                // crossesAt also forces crosses to 3, so a crosses element read later replaces
                // that choice, while one read earlier is overwritten.
                case 22:
                    a.setCrossesAt(xml.getDoubleAttribute("val", 0));
                    a.setCrosses(3);
                    break;
                case 23:
                    a.setCrossBetween(ChartEnumParser.parseCrossBetween(xml.getAttribute("val", "")));
                    break;
                // Without val, the major unit is 1 and the minor unit below is 0.5, the same
                // values AxisProperties starts with.
                case 24:
                    a.getMajorUnitSetting().setValue(xml.getDoubleAttribute("val", 1));
                    break;
                // catScaling and valScaling override the type taken from the element name with 0
                // and 2; plain scaling leaves the type alone and is read through the document
                // reader rather than the XmlReader.
                case 3:
                    a.setType(0);
                    ChartReaders.readScaling(xml, a.getScaling());
                    break;
                case 5:
                    ChartReaders.readScaling(reader, a.getScaling());
                    break;
                case 30:
                    a.getProperties().setProperty(11, xml.getIntAttribute("val", 100));
                    break;
                // An explicit tickLblSkip stores the skip in property 25 and also marks label
                // spacing as not automatic; lblOffset and tickMarkSkip only store their values.
                case 31:
                    a.getProperties().setProperty(25, xml.getIntAttribute("val", 1));
                    a.setTickLabelSpacingIsAuto(false);
                    break;
                case 25:
                    a.getMinorUnitSetting().setValue(xml.getDoubleAttribute("val", 0.5));
                    break;
                case 4:
                    a.setType(2);
                    ChartReaders.readValueScaling(xml, a);
                    break;
                case 32:
                    a.getProperties().setProperty(28, xml.getIntAttribute("val", 1));
                    break;
                case 34:
                    a.setBaseTimeUnit(ChartEnumParser.parseTimeUnit(xml.getAttribute("val", "")));
                    break;
                case 35:
                    a.setMajorUnitScale(ChartEnumParser.parseTimeUnit(xml.getAttribute("val", "")));
                    break;
                case 36:
                    a.setMinorUnitScale(ChartEnumParser.parseTimeUnit(xml.getAttribute("val", "")));
                    break;
                case 37:
                    a.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
        
        // Both run after all children, so the title, display unit and txPr settings are already in
        // place, and the -1000 check sees any txPr that was read.
        applyTextProperties(a);

        resetDefaultMinimum(a);
        
        return a;
    }
    
    /**
     * tickLabels accepts only extLst, which is kept as the axis's auxiliary items.
     */
    private static void readTickLabels(AbstractDocumentReader reader, ChartAxis axis) throws Exception
    {
        XmlReader xml = reader.getNodeBuilder();
        
        while (xml.moveToNextChild("tickLabels"))
        {
            switch (elementNames.indexOf(xml.getLocalName()))
            {
                case 37:
                    axis.setAuxiliaryItems(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(xml);
                    break;
            }
        }
    }
    
    /**
     * Copies the text settings to the title and the display unit label. For side aligned axes
     * the settings carry a -90 degree angle.
     */
    static void applyTextProperties(ChartAxis axis)
    {
        // One settings object is built per call and copied into both the title and the units
        // label, so both get the same settings.
        SectionProperties sectionProps = new SectionProperties();
        
        if (axis.isSideAligned()) 
           sectionProps.setPreferredWidth(Angle.fromDegrees(-90));

        if (axis.getTitle() != null) 
            axis.getTitle().getFill().getActiveFormat().copyPropertiesFrom(sectionProps);

        if (axis.getDisplayUnit().getUnitsLabel() != null)
            axis.getDisplayUnit().getUnitsLabel().getFill().getActiveFormat().copyPropertiesFrom(sectionProps);
    }
    
    /**
     * When the text format holds the -1000 marker value, removes that setting and turns on auto fit.
     */
    private static void resetDefaultMinimum(ChartAxis axis)
    {
        if (DoubleUtil.areEqual(axis.getTextProperties().getActiveFormat().getPreferredWidth().getDegrees(), -1000.0))
        {
            axis.getTextProperties().getActiveFormat().remove(8);

            axis.getTextProperties().getActiveFormat().setAutoFit(true);
        }
    }
    
    //----------------------------------------------------------
    // Reads c:majorGridlines and c:minorGridlines.
    //----------------------------------------------------------
    private AxisLabelFormat readGridlines(String parentName) throws Exception
    {
        // An element with no children still returns an empty format rather than null.
        AxisLabelFormat gridlines = new AxisLabelFormat();

        while (reader.getNodeBuilder().moveToNextChild(parentName))
        {
            switch (elementNames.indexOf(reader.getNodeBuilder().getLocalName()))
            {
                case 18:
                    ChartReaders.readShapeProperties(reader, gridlines.getBorders());
                    break;
                case 37:
                    gridlines.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(reader.getNodeBuilder());
                    break;
            }
        }
        
        return gridlines;
    }
    
    //----------------------------------------------------------
    // Maps an axis element name to its axis type.
    //----------------------------------------------------------
    private static int axisTypeOf(String axisElementName)
    {
        // catAx and dateAx give 0, serAx gives 1, and valAx and axis give 2.
        switch (elementNames.indexOf(axisElementName))
        {
            case 38:
                return 0;
            case 39:
                return 0;
            case 40:
                return 1;
            case 41:
                return 2;
            case 42:
                return 2;
            default:
                throw new IllegalArgumentException("Unexpected axis type.");
        }
    }
    
    /**
     * Every switch in this class matches on positions in this list, which holds attribute names,
     * child names and axis element names together, so inserting, removing or reordering a name
     * changes which case each element reaches.
     */
    private static final KeywordTable elementNames = new KeywordTable(
            "id",
            "hidden",
            "axId",
            "catScaling",
            "valScaling",
            "scaling",
            "delete",
            "axPos", 
            "majorGridlines",
            "minorGridlines",
            "title",
            "numFmt",
            "majorTickMark",
            "minorTickMark",
            "majorTickMarks",
            "minorTickMarks",
            "tickLabels",
            "tickLblPos",
            "spPr",
            "txPr",
            "crossAx",
            "crosses",
            "crossesAt",
            "crossBetween",
            "majorUnit",
            "minorUnit",
            "dispUnits",
            "units",
            "auto",
            "lblAlgn",
            "lblOffset",
            "tickLblSkip",
            "tickMarkSkip",
            "noMultiLvlLbl",
            "baseTimeUnit",
            "majorTimeUnit",
            "minorTimeUnit",
            "extLst",
            "catAx",
            "dateAx",
            "serAx",
            "valAx",
            "axis");
}
