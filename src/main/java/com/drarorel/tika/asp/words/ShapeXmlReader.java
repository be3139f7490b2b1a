/*
 * Reads DrawingML shape property markup from the XmlReader returned by
 * AbstractDocumentReader.getNodeBuilder and stores what it finds through setters on a target
 * object. Each method expects the reader to be on the element it reads. It loops with
 * moveToNextChild until that element closes, looks up each child's local name in elementNames and
 * hands the child to a specialised parser; unexpected names go to error helpers inherited from
 * ShapeXmlHelper. readNonVisualProperties dispatches to readNonVisualShape and
 * readNonVisualDrawingProps, and readNonVisualShape in turn uses createShapeType, readLocks with
 * readLockFlags, and readConnectionSite. The only shared state is the constant name table.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Static class to read shape and 3D properties.
 */
final class ShapeXmlReader extends ShapeXmlHelper
{
    /**
     * Reads group shape properties.
     */
    static void readGroupShapeProperties(AbstractDocumentReader reader, AbstractShapeContainer shape) throws Exception
    {
        final XmlReader r = reader.getNodeBuilder();
        // The compliance settings come from the document reader and are passed on to the transform
        // and scene3d parsers.
        final DocumentCompliance compliance = reader.getImportSettings();
        // Only shape kinds 9 and 3 take bwMode, and they are cast to CustomShapeProperties to
        // store it; when the attribute is absent, the string "auto" is parsed instead.
        if (shape.getShapeKind() == 9 || shape.getShapeKind() == 3)
            ((CustomShapeProperties)shape).setBlackWhiteMode(ValueParser.parseBlackWhiteMode(r.getAttribute("bwMode", "auto")));
        // The loop is bounded by the literal grpSpPr, so this method must be entered while the
        // reader is on that element.
        while (r.moveToNextChild("grpSpPr"))
        {
            // The case numbers are positions in elementNames (0 is xfrm, 10 is extLst), so
            // inserting or reordering names in that table shifts every case in this class.
            switch (ShapeXmlReader.elementNames.indexOf(r.getLocalName())) {
                case 0:
                    // Group transforms are read with parseBounds, while readShapeProperties reads
                    // the same xfrm element with parseTransform.
                    shape.setTransform(XfrmParser.parseBounds(r, compliance));
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    // All six fill element names (positions 1 to 6) go to the same
                    // FillParser.parseFill call.
                    shape.setFillFormat(FillParser.parseFill(reader));
                    break;
                case 7:
                    shape.setEffectList(EffectParser.parseEffectList(reader, false, false));
                    break;
                case 8:
                    // effectDag differs from effectLst only in the third argument, which is true
                    // here instead of false.
                    shape.setEffectList(EffectParser.parseEffectList(reader, false, true));
                    break;
                case 9:
                    shape.setScene3D(Scene3DReader.parseScene3d(reader, compliance));
                    break;
                case 10:
                    shape.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(r);
                    break;
            }
        }
    }

    /**
     * Reads shape's properties.
     */
    static void readShapeProperties(AbstractDocumentReader reader, ShapePropertiesHolder properties) throws Exception
    {
        final XmlReader r = reader.getNodeBuilder();
        final DocumentCompliance compliance = reader.getImportSettings();
        //
        // Attributes
        //
        while (r.moveToNextAttribute())
        {
            // bwMode is the only accepted attribute; any other attribute name goes to
            // unexpectedTagOrAttrError.
            switch (ShapeXmlReader.elementNames.indexOf(r.getLocalName())) {
                case 11: // bwMode
                    properties.setBlackWhiteMode(ValueParser.parseBlackWhiteMode(r.getValue()));
                    break;
                default:
                    unexpectedTagOrAttrError(r);
                    break;
            }
        }

        //
        // Child elements
        //
        while (r.moveToNextChild("spPr"))
        {
            // This switch accepts more names than readGroupShapeProperties: it adds geometry (12
            // and 13), ln (14) and sp3d (15).
            switch (ShapeXmlReader.elementNames.indexOf(r.getLocalName())) {
                case 0: // xfrm
                    properties.setTransform(XfrmParser.parseTransform(r, compliance));
                    break;
                case 1: // blipFill
                case 2: // gradFill
                case 3: // grpFill
                case 4: // noFill
                case 5: // pattFill
                case 6: // solidFill
                    ((HeaderFooterHolder)properties).setFillFormat(FillParser.parseFill(reader));
                    break;
                case 7: // effectLst
                    properties.setEffectList(EffectParser.parseEffectList(reader, false, false));
                    break;
                case 8: // effectDag
                    properties.setEffectList(EffectParser.parseEffectList(reader, false, true));
                    break;
                case 9: // scene3d
                    properties.setScene3D(Scene3DReader.parseScene3d(reader, compliance));
                    break;
                case 10: // extLst
                    // Extensions under spPr are stored with setPropertyExtensions rather than
                    // setExtensions.
                    properties.setPropertyExtensions(DrawingElementReader.read(reader));
                    break;
                case 12: // custGeom
                case 13: // prstGeom
                    // custGeom and prstGeom share one GeometryParser.parse call, which takes the
                    // raw XmlReader rather than the document reader.
                    properties.setGeometry(GeometryParser.parse(r, compliance));
                    break;
                case 14: // ln
                    ((HeaderFooterHolder)properties).setLineFormat(LineStyleParser.parseLine(reader));
                    break;
                case 15: // sp3d
                    properties.setShape3D(Scene3DReader.parseShape3d(reader, compliance));
                    break;
                default:
                    unexpectedAttributeError(r);
                    break;
            }
        }
    }

    /**
     * Reads non-visual properties from reader.
     *
     * @param option object to store read data.
     */
    static void readNonVisualProperties(NonVisualPropsBase option, AbstractDocumentReader reader) throws Exception
    {
        final XmlReader r = reader.getNodeBuilder();
        // The parent name is captured before the loop, so the same code serves any non-visual
        // container and stops when that element closes.
        final String currentElement = r.getLocalName();

        while (r.moveToNextChild(currentElement))
        {
            switch (ShapeXmlReader.elementNames.indexOf(r.getLocalName())) {
                case 16: // cNvCxnSpPr
                case 17: // cNvGraphicFramePr
                case 18: // cNvGrpSpPr
                case 19: // cNvPicPr
                case 20: // cNvSpPr
                case 21: // cNvContentPartPr
                    // Each of the six shape-specific property elements is read by
                    // readNonVisualShape, which picks the concrete class from the element name.
                    option.setNonVisualShapeProps(readNonVisualShape(reader));
                    break;
                case 22: // cNvPr
                    option.setNonVisualDrawingProps(readNonVisualDrawingProps(reader));
                    break;
                default:
                    unexpectedAttributeError(r);
                    break;
            }
        }
    }

    static KindNonVisualDrawingPropsBase readNonVisualShape(AbstractDocumentReader reader) throws Exception
    {
        final XmlReader r = reader.getNodeBuilder();
        // createShapeType throws IllegalArgumentException for any name it does not list, so this
        // must be called on one of its known elements.
        final KindNonVisualDrawingPropsBase result = createShapeType(r.getLocalName());

        // The getType number decides which attribute, if any, is read for that kind; each read has
        // a fallback for an absent attribute (txBox false, preferRelativeResize true, isComment
        // true).
        if (result.getType() == 4)
            ((ShapeNonVisualDrawingProps)result).setRotateWithShape(r.getBooleanAttribute("txBox", false));
        if (result.getType() == 3)
            r.getBooleanAttribute("preferRelativeResize", true);
        if (result.getType() == 5)
            ((ContentPartNonVisualDrawingProps)result).setVisible(r.getBooleanAttribute("isComment", true));

        // Returns the reader to the element itself after the attribute reads, so getLocalName
        // yields the element name that bounds the child loop.
        r.moveToElement();

        final String currentElement = r.getLocalName();

        while (r.moveToNextChild(currentElement))
        {
            switch (ShapeXmlReader.elementNames.indexOf(r.getLocalName())) {
                case 10:
                    result.setExtensions(DrawingElementReader.read(reader));
                    break;
                case 23: // cxnSpLocks
                case 24: // graphicFrameLocks
                case 25: // grpSpLocks
                case 26: // picLocks
                case 27: // spLocks
                case 28: // cpLocks
                    // All six lock element kinds go to readLocks, which fills the ObjectLocks
                    // returned by result.getExtensionList().
                    readLocks(result.getExtensionList(), reader);
                    break;
                // stCxn and endCxn cast result to ConnectorNonVisualDrawingProps, so they can be
                // stored only when createShapeType built that class; with any other kind the cast
                // throws ClassCastException.
                case 29: // stCxn
                    ((ConnectorNonVisualDrawingProps)result).setStartConnection(readConnectionSite(r));
                    break;
                case 30: // endCxn
                    ((ConnectorNonVisualDrawingProps)result).setEndConnection(readConnectionSite(r));
                    break;
                default:
                    unexpectedAttributeError(r);
                    break;
            }
        }

        return result;
    }

    static NonVisualDrawingProps readNonVisualDrawingProps(AbstractDocumentReader reader) throws Exception
    {
        final NonVisualDrawingProps result = new NonVisualDrawingProps();
        final XmlReader r = reader.getNodeBuilder();

        // Absent attributes fall back to an empty string for descr, name and title, false for
        // hidden and 0 for id; all of them are read before the child loop starts.
        result.setDescription(r.getAttribute("descr", ""));
        result.setName(r.getAttribute("name", ""));
        result.setTitle(r.getAttribute("title", ""));
        result.setHidden(r.getBooleanAttribute("hidden", false));
        result.setId(r.getIntAttribute("id", 0));

        while (r.moveToNextChild("cNvPr"))
        {
            // Only extLst and hlinkClick are stored on the result; hlinkHover and any other child
            // name go to the error helpers.
            switch (ShapeXmlReader.elementNames.indexOf(r.getLocalName())) {
                case 10: // extLst
                    result.setExtensions(DrawingElementReader.read(reader));
                    break;
                case 33: // hlinkClick
                    result.setHyperlinkClick(HyperlinkParser.parse(reader));
                    break;
                case 34: // hlinkHover
                    unexpectedTagError(r);
                    break;
                default:
                    unexpectedAttributeError(r);
                    break;
            }
        }

        return result;
    }

    private static IndexedEntry readConnectionSite(XmlReader r)
    {
        // The stCxn or endCxn element must be current on entry; id and idx each fall back to 0
        // when absent.
        final IndexedEntry result = new IndexedEntry();

        result.setId(r.getIntAttribute("id", 0));
        result.setIndex(r.getIntAttribute("idx", 0));

        r.moveToElement();
        // After both attributes are taken, the element is skipped without reading any child
        // content.
        r.skip();

        return result;
    }

    private static KindNonVisualDrawingPropsBase createShapeType(String name)
    {
        // The connector and graphic-frame classes each accept two element names (16 or 31, 17 or
        // 32); every other listed name maps to exactly one class.
        switch (ShapeXmlReader.elementNames.indexOf(name)) {
            case 16: // cNvCxnSpPr
            case 31: // cNvCnPr
                return new ConnectorNonVisualDrawingProps();
            case 17: // cNvGraphicFramePr
            case 32: // cNvFrPr
                return new GraphicFrameNonVisualDrawingProps();
            case 18: // cNvGrpSpPr
                return new GroupShapeNonVisualDrawingProps();
            case 19: // cNvPicPr
                return new PictureNonVisualDrawingProps();
            case 20: // cNvSpPr
                return new ShapeNonVisualDrawingProps();
            case 21: // cNvContentPartPr
                return new ContentPartNonVisualDrawingProps();
            default:
                // Any other name ends reading with this exception.
                throw new IllegalArgumentException("Unexpected connector properties type.");
        }
    }

    private static void readLocks(ObjectLocks list, AbstractDocumentReader reader) throws Exception
    {
        final XmlReader r = reader.getNodeBuilder();

        // Attributes are read first, because readLockFlags walks them with moveToNextAttribute;
        // moveToElement then puts the reader back on the lock element before its children are
        // read.
        readLockFlags(list, r);
        r.moveToElement();
        final String currentElement = r.getLocalName();

        while (r.moveToNextChild(currentElement))
        {
            switch (ShapeXmlReader.elementNames.indexOf(r.getLocalName())) {
                case 10: // extLst
                    list.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(r);
                    break;
            }
        }
    }

    private static void readLockFlags(ObjectLocks list, XmlReader r)
    {
        while (r.moveToNextAttribute())
        {
            // Each no* attribute maps to a fixed flag index in ObjectLocks that does not follow
            // the table order; for example, noGrp (position 40) sets flag 0 and noSelect (position
            // 45) sets flag 1.
            switch (ShapeXmlReader.elementNames.indexOf(r.getLocalName())) {
                case 35: // noAdjustHandles
                    list.setFlag(7, r.getValueAsBoolean());
                    break;
                case 36: // noChangeArrowheads
                    list.setFlag(8, r.getValueAsBoolean());
                    break;
                case 37: // noChangeAspect
                    list.setFlag(3, r.getValueAsBoolean());
                    break;
                case 38: // noChangeShapeType
                    list.setFlag(9, r.getValueAsBoolean());
                    break;
                case 39: // noEditPoints
                    list.setFlag(6, r.getValueAsBoolean());
                    break;
                case 40: // noGrp
                    list.setFlag(0, r.getValueAsBoolean());
                    break;
                case 41: // noUngrp
                    list.setFlag(11, r.getValueAsBoolean());
                    break;
                case 42: // noMove
                    list.setFlag(4, r.getValueAsBoolean());
                    break;
                case 43: // noResize
                    list.setFlag(5, r.getValueAsBoolean());
                    break;
                case 44: // noRot
                    list.setFlag(2, r.getValueAsBoolean());
                    break;
                case 45: // noSelect
                    list.setFlag(1, r.getValueAsBoolean());
                    break;
                case 46: // noCrop
                    list.setFlag(12, r.getValueAsBoolean());
                    break;
                case 47: // noTextEdit
                    list.setFlag(13, r.getValueAsBoolean());
                    break;
                case 48: // noDrilldown
                    list.setFlag(10, r.getValueAsBoolean());
                    break;
                default:
                    // An unrecognised attribute on a lock element is passed to
                    // unexpectedTagOrAttrError rather than skipped silently.
                    unexpectedTagOrAttrError(r);
                    break;
            }
        }
    }

    /**
     * Element and attribute names recognized by this reader.
     */
    private static final KeywordTable elementNames = new KeywordTable("xfrm", "blipFill", "gradFill", "grpFill", "noFill", "pattFill",
            "solidFill", "effectLst", "effectDag", "scene3d", "extLst", "bwMode", "custGeom", "prstGeom", "ln", "sp3d",
            "cNvCxnSpPr", "cNvGraphicFramePr", "cNvGrpSpPr", "cNvPicPr", "cNvSpPr", "cNvContentPartPr", "cNvPr",
            "cxnSpLocks", "graphicFrameLocks", "grpSpLocks", "picLocks", "spLocks", "cpLocks", "stCxn", "endCxn",
            "cNvCnPr", "cNvFrPr", "hlinkClick", "hlinkHover", "noAdjustHandles", "noChangeArrowheads", "noChangeAspect",
            "noChangeShapeType", "noEditPoints", "noGrp", "noUngrp", "noMove", "noResize", "noRot", "noSelect", "noCrop",
            "noTextEdit", "noDrilldown");
}
