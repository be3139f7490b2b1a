/*
 * Reads shape property elements from an XML reader into model objects through static methods that
 * all work on the reader exposed by DocumentReaderBase. Each method consumes the current element:
 * it reads attributes first, then loops over the child elements, sends each one to a branch by its
 * position in the shared elementNames table, and hands known children to specialised parsers for
 * transforms, fills, effects, 3D, geometry, lines and extensions. parseShapeReference feeds
 * parseConnector and parseNonVisualProps, and parseConnector in turn uses createConnector,
 * parseGeometryEffects and parseConnection. Unknown child elements are reported through
 * reportUnexpectedTag, unknown attributes through addUnexpectedTagError, and parsing continues in
 * both cases.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class DrawingParser extends ShapeTagUtil
{

    /**
     * Reads group shape properties.
     */
    static void parseGroupShape(DocumentReaderBase reader, ContainerShapeBase group) throws Exception
    {
        ElementReader2 xmlReader = reader.getXmlReader();
        SaveCompliance compliance = reader.getCompliance();

        // Only shape kinds 9 and 3 carry a black-and-white mode, and the cast to BwModeContainer
        // relies on those kinds implementing it; a missing bwMode attribute is parsed as "auto".
        if (group.getShapeKind() == 9 || group.getShapeKind() == 3)
        {
            ((BwModeContainer)group).setBlackWhiteMode(BwModeParser.parseBwMode(xmlReader.getStringAttribute("bwMode", "auto")));
        }

        // Visits each child of grpSpPr; the case labels are positions in elementNames, so
        // reordering that list changes which branch a name takes.
        while (xmlReader.readNextChild("grpSpPr"))
        {
            switch (elementNames.indexOf(xmlReader.getLocalName()))
            {
                case 0:
                    group.setTransform(XfrmParser.parseTransform(xmlReader, compliance));
                    continue;
                // All six fill elements share one path; FillParser.parseFill receives the reader
                // still positioned on the child, so the element kind is available to it.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    group.setFill(FillParser.parseFill(reader));
                    continue;
                // effectLst and effectDag both set the effects and differ only in the third
                // argument, false for effectLst and true for effectDag.
                case 7:
                    group.setEffects(EffectParser.parse(reader, false, false));
                    continue;
                case 8:
                    group.setEffects(EffectParser.parse(reader, false, true));
                    continue;
                case 9:
                    group.setScene3D(Scene3DParser.readScene3D(reader, compliance));
                    continue;
                case 10:
                    group.setExtensions(ExtensionReader.read(reader));
                    continue;
                // An unknown child is reported, and the loop moves on to the next child instead of
                // failing.
                default:
                    reportUnexpectedTag(xmlReader);
                    continue;
            }

        }

    }

    /**
     * Reads shape properties.
     */
    static void parseShapeProps(DocumentReaderBase reader, DocumentSettings2 result) throws Exception
    {
        ElementReader2 xmlReader = reader.getXmlReader();
        SaveCompliance compliance = reader.getCompliance();
        // Attributes of spPr are read before its children; the only recognised one is bwMode
        // (index 11), whose parsed mode is stored through setPageCount, and any other attribute is
        // recorded via addUnexpectedTagError.
        while (xmlReader.moveToNextAttribute())
        {
            switch (elementNames.indexOf(xmlReader.getLocalName()))
            {
                case 11:
                    result.setPageCount(BwModeParser.parseBwMode(xmlReader.getValue()));
                    continue;
                default:
                    addUnexpectedTagError(xmlReader);
                    continue;
            }
        }
        // This loop mirrors parseGroupShape for indexes 0 to 10, but it uses parseGroupTransform
        // for xfrm and sends extLst to setNotes.
        while (xmlReader.readNextChild("spPr"))
        {
            switch (elementNames.indexOf(xmlReader.getLocalName()))
            {
                case 0:
                    result.setTransform(XfrmParser.parseGroupTransform(xmlReader, compliance));
                    continue;
                // Fill and line are set through the FillLineFormat view of result, so result must
                // be a FillLineFormat at run time for these casts to succeed.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    ((FillLineFormat)result).setFill(FillParser.parseFill(reader));
                    continue;
                case 7:
                    result.setEffects(EffectParser.parse(reader, false, false));
                    continue;
                case 8:
                    result.setEffects(EffectParser.parse(reader, false, true));
                    continue;
                case 9:
                    result.setScene3D(Scene3DParser.readScene3D(reader, compliance));
                    continue;
                case 10:
                    result.setNotes(ExtensionReader.read(reader));
                    continue;
                // custGeom (12) and prstGeom (13) go through the same call; GeometryParser.parse
                // sees the reader on the child, so it can tell which kind it has.
                case 12:
                    result.setGeometry(GeometryParser.parse(xmlReader, compliance));
                    continue;
                case 13:
                    result.setGeometry(GeometryParser.parse(xmlReader, compliance));
                    continue;
                case 14:
                    ((FillLineFormat)result).setLine(LineReader.readLine(reader));
                    continue;
                case 15:
                    result.setShape3D(Scene3DParser.readShape3D(reader, compliance));
                    continue;
                default:
                    reportUnexpectedTag(xmlReader);
                    continue;
            }
        }
    }

    /**
     * Reads the non-visual properties of a drawing element.
     */
    static void parseShapeReference(CloneableFormat result, DocumentReaderBase reader) throws Exception
    {
        ElementReader2 xmlReader;
        // The end name is taken from whatever element the reader sits on at entry, so the method
        // serves any wrapper element that holds these children.
        String localName = (xmlReader = reader.getXmlReader()).getLocalName();

        while (xmlReader.readNextChild(localName))
        {
            switch (elementNames.indexOf(xmlReader.getLocalName()))
            {
                // Indexes 16 to 21 are the six element-specific non-visual property elements,
                // cNvCxnSpPr through cNvContentPartPr, and parseConnector turns each one into a
                // ColorFillBase.
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                    result.setFillFormat(DrawingParser.parseConnector(reader));
                    continue;
                // cNvPr carries the common id, name, title and description data, which
                // parseNonVisualProps reads.
                case 22:
                    result.setPointFormat(parseNonVisualProps(reader));
                    continue;
                default:
                    reportUnexpectedTag(xmlReader);
                    continue;
            }
        }
    }

    /**
     * Reads the element-specific non-visual properties, including locks and connections.
     */
    static ColorFillBase parseConnector(DocumentReaderBase reader) throws Exception
    {
        ElementReader2 xmlReader;
        ColorFillBase fill;

        // createConnector picks the properties class from the element name; objects of type 4 then
        // take the txBox attribute, which defaults to false.
        if ((fill = DrawingParser.createConnector((xmlReader = reader.getXmlReader()).getLocalName())).getPropertiesType() == 4)
        {
            ((FlaggedFill)fill).setFlag(xmlReader.getBoolAttribute("txBox", false));
        }

        if (fill.getPropertiesType() == 3)
        {
            xmlReader.getBoolAttribute("preferRelativeResize", true);
        }

        // Objects of type 5 take isComment, which defaults to true when the attribute is absent.
        if (fill.getPropertiesType() == 5)
        {
            ((FillType5)fill).setEnabled(xmlReader.getBoolAttribute("isComment", true));
        }

        // During attribute reads getLocalName returns the attribute's name, as the attribute
        // switch in parseShapeProps shows; moveToElement comes first so that localName is the
        // element's own name and the child loop ends on the right element.
        xmlReader.moveToElement();

        String localName = xmlReader.getLocalName();

        while (xmlReader.readNextChild(localName))
        {
            switch (elementNames.indexOf(xmlReader.getLocalName()))
            {
                case 10:
                    fill.setExtensions(ExtensionReader.read(reader));
                    continue;
                // The six lock elements all go to parseGeometryEffects and write into the
                // extension list of this fill object, so their flags share one set of slots.
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                    DrawingParser.parseGeometryEffects(fill.getExtensionList(), reader);
                    continue;
                // stCxn and endCxn cast fill to FillType0, the class that createConnector returns
                // for cNvCxnSpPr and cNvCnPr, so they are expected only under those two elements.
                case 29:
                    ((FillType0)fill).setFirst(DrawingParser.parseConnection(xmlReader));
                    continue;
                case 30:
                    ((FillType0)fill).setSecond(DrawingParser.parseConnection(xmlReader));
                    continue;
                default:
                    reportUnexpectedTag(xmlReader);
                    continue;
            }
        }
        return fill;
    }

    /**
     * Builds a Slot from the id and idx attributes of a connection element, each defaulting to 0,
     * then returns the reader to the element and lets finishSimple consume it, since no children
     * are read.
     */
    private static Slot parseConnection(ElementReader2 xmlReader)
    {
        Slot connection;
        (connection = new Slot()).setId(xmlReader.getIntAttribute("id", 0));
        connection.setIndex(xmlReader.getIntAttribute("idx", 0));
        xmlReader.moveToElement();
        xmlReader.finishSimple();
        return connection;
    }

    /**
     * Creates the properties object matching the given element name.
     */
    private static ColorFillBase createConnector(String localName)
    {
        // Two names map to each of FillType0 and FillType1 (cNvCxnSpPr or cNvCnPr, and
        // cNvGraphicFramePr or cNvFrPr); any name outside the eight listed throws
        // IllegalArgumentException, which parseConnector does not catch.
        switch (elementNames.indexOf(localName))
        {
            case 16:
            case 31:
                return new FillType0();
            case 32:
            case 17:
                return new FillType1();
            case 18:
                return new FillType2();
            case 19:
                return new FillType3();
            case 20:
                return new FlaggedFill();
            case 21:
                return new FillType5();
            default:
                throw new IllegalArgumentException("Unexpected connector properties type.");
        }
    }

    /**
     * Reads the common non-visual properties of a drawing element.
     */
    static DrawingProps parseNonVisualProps(DocumentReaderBase reader) throws Exception
    {
        DrawingProps result = new DrawingProps();

        ElementReader2 xmlReader = reader.getXmlReader();
        // A missing attribute falls back to its default: an empty string for descr, name and
        // title, false for hidden and 0 for id.
        result.setDescription(xmlReader.getStringAttribute("descr", ""));
        result.setName(xmlReader.getStringAttribute("name", ""));
        result.setTitle(xmlReader.getStringAttribute("title", ""));
        result.setHidden(xmlReader.getBoolAttribute("hidden", false));
        result.setId(xmlReader.getIntAttribute("id", 0));

        // Only extLst and hlinkClick are stored; hlinkHover is reported as unsupported, so this
        // method leaves the hover link of the result unset.
        while (xmlReader.readNextChild("cNvPr"))
        {
            switch (elementNames.indexOf(xmlReader.getLocalName()))
            {
                case 10:
                    result.setExtensions(ExtensionReader.read(reader));
                    continue;
                case 33:
                    result.setClickLink(HyperlinkParser.parse(reader));
                    continue;
                case 34:
                    reportUnsupportedTag(xmlReader);
                    continue;
                default:
                    reportUnexpectedTag(xmlReader);
                    continue;
            }
        }
        return result;
    }

    /**
     * Reads a locks element: its attributes and extensions.
     */
    private static void parseGeometryEffects(ExtensionList fill, DocumentReaderBase reader) throws Exception
    {
        ElementReader2 xmlReader;

        // Flags come from the attributes first; moveToElement then returns the reader to the lock
        // element, so its local name bounds the child loop, which accepts only extLst.
        DrawingParser.parseEffectList(fill, xmlReader = reader.getXmlReader());
        xmlReader.moveToElement();

        String localName = xmlReader.getLocalName();

        while (xmlReader.readNextChild(localName))
        {
            switch (elementNames.indexOf(xmlReader.getLocalName()))
            {
                case 10:
                    fill.setExtensions(ExtensionReader.read(reader));
                    continue;
                default:
                    reportUnexpectedTag(xmlReader);
                    continue;
            }
        }
    }

    /**
     * Reads the lock attributes into their flag slots.
     */
    private static void parseEffectList(ExtensionList fill, ElementReader2 xmlReader)
    {
        // Each lock attribute sets its own flag slot, for example noGrp sets slot 0 and
        // noChangeAspect sets slot 3; slot numbers don't follow the attribute order, so a new
        // attribute needs both a name in elementNames and its own case here.
        while (xmlReader.moveToNextAttribute())
        {
            switch (elementNames.indexOf(xmlReader.getLocalName()))
            {
                case 35:
                    fill.setFlag(7, xmlReader.getBoolValue());
                    continue;
                case 36:
                    fill.setFlag(8, xmlReader.getBoolValue());
                    continue;
                case 37:
                    fill.setFlag(3, xmlReader.getBoolValue());
                    continue;
                case 38:
                    fill.setFlag(9, xmlReader.getBoolValue());
                    continue;
                case 39:
                    fill.setFlag(6, xmlReader.getBoolValue());
                    continue;
                case 40:
                    fill.setFlag(0, xmlReader.getBoolValue());
                    continue;
                case 41:
                    fill.setFlag(11, xmlReader.getBoolValue());
                    continue;
                case 42:
                    fill.setFlag(4, xmlReader.getBoolValue());
                    continue;
                case 43:
                    fill.setFlag(5, xmlReader.getBoolValue());
                    continue;
                case 44:
                    fill.setFlag(2, xmlReader.getBoolValue());
                    continue;
                case 45:
                    fill.setFlag(1, xmlReader.getBoolValue());
                    continue;
                case 46:
                    fill.setFlag(12, xmlReader.getBoolValue());
                    continue;
                case 47:
                    fill.setFlag(13, xmlReader.getBoolValue());
                    continue;
                case 48:
                    fill.setFlag(10, xmlReader.getBoolValue());
                    continue;
                // An unrecognised attribute is recorded with addUnexpectedTagError rather than
                // reportUnexpectedTag, and reading continues with the next attribute.
                default:
                    addUnexpectedTagError(xmlReader);
                    continue;
            }
        }
    }

    /**
     * Shared lookup of element and attribute local names; every switch in this class compares
     * against a name's position in this list, so new names should be appended to keep the existing
     * cases valid.
     */
    private final static KeywordTable elementNames;

    static
    {
        elementNames = new KeywordTable("xfrm", "blipFill", "gradFill", "grpFill", "noFill", "pattFill", "solidFill", "effectLst", "effectDag", "scene3d", "extLst", "bwMode", "custGeom", "prstGeom", "ln", "sp3d", "cNvCxnSpPr", "cNvGraphicFramePr", "cNvGrpSpPr", "cNvPicPr", "cNvSpPr", "cNvContentPartPr", "cNvPr", "cxnSpLocks", "graphicFrameLocks", "grpSpLocks", "picLocks", "spLocks", "cpLocks", "stCxn", "endCxn", "cNvCnPr", "cNvFrPr", "hlinkClick", "hlinkHover", "noAdjustHandles", "noChangeArrowheads", "noChangeAspect", "noChangeShapeType", "noEditPoints", "noGrp", "noUngrp", "noMove", "noResize", "noRot", "noSelect", "noCrop", "noTextEdit", "noDrilldown");

    }

}
