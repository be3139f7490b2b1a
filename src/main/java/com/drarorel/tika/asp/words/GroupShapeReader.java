/*
 * Reads group-like drawing elements (groups, canvases, shape trees and graphic frames) from XML
 * into GroupShape nodes. A static entry point checks the current element's name. readGroupShape
 * then creates the GroupShape, pushes it onto the reader's node stack, picks the shape-data class
 * from the tag id, and lets a fresh instance walk the child elements. Each child name is looked up
 * in one keyword table and dispatched by its index to the matching parser, and nested groups
 * recurse through the same path. A name that is not allowed for the current shape kind goes to
 * unexpectedAttributeError.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class GroupShapeReader extends ShapeXmlHelper {
    /**
     * This reader is shared with every nested parser, and its node builder's position is the parse
     * cursor.
     */
    private AbstractDocumentReader reader;

    private GroupShapeReader(AbstractDocumentReader dumRed) {
        this.reader = dumRed;
    }

    static GroupShape parseCanvasGroup(AbstractDocumentReader xmlRed) throws Exception {
        // Returns null when the current element is not lockedCanvas or wpc, so callers must check
        // the result.
        GroupShape result = null;
        String element = xmlRed.getNodeBuilder().getLocalName();
        if ("lockedCanvas".equals(element) || "wpc".equals(element)) {
            result = readGroupShape(xmlRed, element);
        }
        return result;
    }

    static GroupShape parseGroup(AbstractDocumentReader xmlRed) throws Exception {
        GroupShape result = null;
        String element = xmlRed.getNodeBuilder().getLocalName();
        if ("grpSp".equals(element) || "wgp".equals(element)
                || "spTree".equals(element)) {
            result = readGroupShape(xmlRed, element);
            // A group whose shape data has kind 9 turns on version-14 mode in the reader's import
            // settings.
            if (result.getShapeData().getShapeKind() == 9) {
                xmlRed.getImportSettings().setVersion14Mode(true);
            }
        }
        return result;
    }

    private void parseChildren(GroupShape dum) throws Exception {
        // The parent element's name bounds moveToNextChild, so the loop ends at the close of this
        // element.
        String element = reader.getNodeBuilder().getLocalName();
        // The kind is read once. Cases 12 and 13 accept only kind 10, and cases 16 to 18 accept
        // only kind 12.
        int type = dum.getShapeData().getShapeKind();
        while (reader.getNodeBuilder().moveToNextChild(element)) {
            // The index is the name's position in elementNames. For example, "pic" is 6 and goes
            // to PictureShapeReader, while "ln" is 20, which has no case here and so falls to
            // default.
            switch (elementNames.indexOf(reader.getNodeBuilder()
                    .getLocalName())) {
            case 0:
                ShapeXmlReader.readGroupShapeProperties(reader,
                        (AbstractShapeContainer) dum.getShapeData());
                break;
            case 1:
            case 2:
            case 3:
                // Child shapes are handed to reader.addShape rather than being attached to dum in
                // this method.
                Shape alpha = DmlShapeParser.parse(reader);
                reader.addShape(alpha);
                break;
            case 4:
            case 5:
                // A nested group goes back through parseGroup, which pushes and pops its own node.
                GroupShapeReader.parseGroup(reader);
                break;
            case 6:
                PictureShapeReader.readShape(reader);
                break;
            case 7:
                // txSp is valid only when the shape data is CustomShapeProperties; any other shape
                // data is reported as an error.
                if (dum.getShapeData() instanceof CustomShapeProperties) {
                    ((CustomShapeProperties) dum.getShapeData())
                            .setTxBody(ColorParser.parse(reader));
                } else {
                    unexpectedAttributeError(reader.getNodeBuilder());
                }
                break;
            case 8:
                // Creates an GroupShapeNonVisualProps detail only if none exists yet. Case 19 always replaces
                // the detail instead.
                if (dum.getShapeData().getDetail() == null) {
                    dum.getShapeData().setDetail(new GroupShapeNonVisualProps());
                }
                ShapeXmlReader.readNonVisualProperties(
                        dum.getShapeData().getDetail(), reader);
                break;
            case 9:
                // cNvPr is read as non-visual drawing properties into the detail, which is created
                // first if it is missing.
                parseLineFormat(dum.getShapeData());
                break;
            case 10:
            case 11:
                // cNvFrPr and cNvGrpSpPr are both read as non-visual shape properties.
                parseFillFormat(dum.getShapeData());
                break;
            case 12:
                // bg is accepted only on kind 10, and its fill is stored through setChild, as the
                // result of "whole" is in case 13.
                if (type == 10) {
                    ((CanvasContainer) dum.getShapeData())
                            .setChild(parseBackground());
                } else {
                    unexpectedAttributeError(reader.getNodeBuilder());
                }
                break;
            case 13:
                if (type == 10) {
                    ((CanvasContainer) dum.getShapeData())
                            .setChild(parseWholeElement());
                } else {
                    unexpectedAttributeError(reader.getNodeBuilder());
                }
                break;
            case 14:
                // graphicFrame calls readGroupShape directly with its own name, so its tag id
                // picks the shape data, and the version-14 check in parseGroup is skipped.
                GroupShapeReader.readGroupShape(reader, reader.getNodeBuilder()
                        .getLocalName());
                break;
            case 15:
                ContentPartReader.readContentPart(reader);
                break;
            case 16:
                if (type == 12) {
                    // xfrm is parsed with the reader's import settings and replaces the shape
                    // data's transform.
                    dum.getShapeData().setTransform(
                            XfrmParser.parseTransform(reader.getNodeBuilder(),
                                    reader.getImportSettings()));
                } else {
                    unexpectedAttributeError(reader.getNodeBuilder());
                }
                break;
            case 17:
                if (type == 12) {
                    GraphicParser.parse(reader);
                } else {
                    unexpectedAttributeError(reader.getNodeBuilder());
                }
                break;
            case 18:
                if (type == 12) {
                    ((CustomShapeProperties) dum.getShapeData())
                            .setExtensions(DrawingElementReader.read(reader));
                } else {
                    unexpectedAttributeError(reader.getNodeBuilder());
                }
                break;
            case 19:
                dum.getShapeData().setDetail(new GraphicFrameNonVisualProps());
                ShapeXmlReader.readNonVisualProperties(
                        dum.getShapeData().getDetail(), reader);
                break;
            default:
                unexpectedAttributeError(reader.getNodeBuilder());
                break;
            }
        }
    }

    private void parseLineFormat(ShapeWrapper alpha) throws Exception {
        // Both format helpers need a detail object before they can set a part on it, so each
        // creates one first.
        ensurePropertiesInitialized(alpha);
        alpha.getDetail().setNonVisualDrawingProps(
                ShapeXmlReader.readNonVisualDrawingProps(reader));
    }

    private void parseFillFormat(ShapeWrapper alpha) throws Exception {
        ensurePropertiesInitialized(alpha);
        alpha.getDetail().setNonVisualShapeProps(
                ShapeXmlReader.readNonVisualShape(reader));
    }

    // Creates the detail object on demand; kind 12 uses the other detail type.
    private static void ensurePropertiesInitialized(ShapeWrapper option) {
        // For example, kind 12 with no detail gets GraphicFrameNonVisualProps, and kind 9 gets
        // GroupShapeNonVisualProps. An existing detail is kept whatever its type.
        boolean unpacked = option.getShapeKind() == 12;
        if (option.getDetail() == null) {
            option.setDetail(unpacked ? new GraphicFrameNonVisualProps()
                    : new GroupShapeNonVisualProps());
        }
    }

    private static GroupShape readGroupShape(AbstractDocumentReader xmlRed,
                                             String element) throws Exception {
        GroupShape dum = new GroupShape(xmlRed.getDocument(), (byte) 0);
        int type = ShapeXmlHelper.getShapeTagId(element);
        // Tag ids 10 and 5 give a CanvasContainer, and every other id gives CustomShapeProperties.
        boolean unpacked = type == 10 || type == 5;
        // The node is pushed before its children are read, and its shape data is set before
        // parseChildren, which reads the kind in its first steps.
        xmlRed.pushCompositeNode(dum);
        dum.setShapeData(unpacked ? new CanvasContainer(type)
                : new CustomShapeProperties(type));
        GroupShapeReader grasRed = new GroupShapeReader(xmlRed);
        grasRed.parseChildren(dum);
        // This pops the node pushed above. It runs only after all children are read, so nested
        // groups have already popped their own nodes.
        xmlRed.popNodeOfType(17);
        return dum;
    }

    private LineFormat parseWholeElement() throws Exception {
        LineFormat lineStyle = null;
        // Only "ln" is accepted inside "whole". If several appear, the last one wins, and with
        // none the result is null.
        while (reader.getNodeBuilder().moveToNextChild("whole")) {
            switch (elementNames.indexOf(reader.getNodeBuilder()
                    .getLocalName())) {
            case 20:
                lineStyle = LineStyleParser.parseLine(reader);
                break;
            default:
                unexpectedAttributeError(reader.getNodeBuilder());
                break;
            }
        }
        return lineStyle;
    }

    private FormatSource parseBackground() throws Exception {
        FormatSource alpha = null;
        // Any of the six fill elements is parsed, and a later fill overwrites an earlier one. With
        // no fill the result is null.
        while (reader.getNodeBuilder().moveToNextChild("bg")) {
            switch (elementNames.indexOf(reader.getNodeBuilder()
                    .getLocalName())) {
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                alpha = FillParser.parseFill(reader);
                break;
            default:
                unexpectedAttributeError(reader.getNodeBuilder());
                break;
            }
        }
        return alpha;
    }

    /**
     * A name's position in this table is the case number used by the switches above, so inserting
     * a name shifts every later case.
     */
    private static final KeywordTable elementNames = new KeywordTable(
            "grpSpPr", "sp", "cxnSp", "wsp", "grpSp", "wgp", "pic", "txSp",
            "nvGrpSpPr", "cNvPr", "cNvFrPr", "cNvGrpSpPr", "bg", "whole",
            "graphicFrame", "contentPart", "xfrm", "graphic", "extLst",
            "nvGraphicFramePr", "ln", "blipFill", "gradFill", "grpFill",
            "noFill", "pattFill", "solidFill");
}
