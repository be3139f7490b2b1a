/*
 * Reads DrawingML group and canvas elements from a document reader into GroupShape objects.
 * readGroupShape and readCanvasGroup check the current element's local name and pass it to
 * createGroup, which opens a node on the reader, attaches a Canvas or GroupProperties chosen by
 * the tag id, and runs parseChildren before closing the node. parseChildren sends each child tag
 * to another parser, recursing for nested groups, and reports tags that the group's kind does not
 * allow. A parser instance carries the reader through one group only.
 */
package tika.words;

import tika.words.internal.KeywordTable;

/** DrawingML group shape parsing. */
final class GroupShapeParser extends ShapeTagUtil {

    /**
     * Shared by all instance helpers; createGroup makes a new parser for each group it reads.
     */
    private DocumentReaderBase reader;

    private GroupShapeParser(DocumentReaderBase reader) {
        this.reader = reader;
    }

    static GroupShape readCanvasGroup(DocumentReaderBase reader) throws Exception {
        String name = reader.getCurrentElement().getLocalName();
        // Any other element name returns null without consuming anything, and readGroupShape
        // behaves the same way for its names.
        if ("lockedCanvas".equals(name) || "wpc".equals(name)) {
            return createGroup(reader, name);
        } else
            return null;
    }

    static GroupShape readGroupShape(DocumentReaderBase reader) throws Exception {
        GroupShape shape;
        String name = reader.getCurrentElement().getLocalName();
        if ("grpSp".equals(name) || "wgp".equals(name) || "spTree".equals(name)) {
            shape = (createGroup(reader, name));
            // The text box link is already set by createGroup, so its kind is known here; kind 9
            // sets the root group flag on the reader's context.
            if (shape.getTextBoxLink().getKind() == 9)
                reader.getContext().setRootGroup(true);
            return shape;
        } else
            return null;
    }

    private void parseChildren(GroupShape shape) throws Exception {
        Shape child;
        String elementName = reader.getCurrentElement().getLocalName();
        // Read once because the link does not change during parsing; tags 12, 13, 16, 17 and 18
        // are accepted only for kind 10 or kind 12.
        int kind = shape.getTextBoxLink().getKind();
        // The loop advances only when the called parser or reportUnexpectedTag moves the reader,
        // so every branch must consume the current element.
        while (reader.getCurrentElement().isElement(elementName)) {
            // The case numbers match positions in elementNames, for example 1 for "sp", 7 for
            // "txSp" and 19 for "nvGraphicFramePr".
            switch (elementNames.lookup(reader.getCurrentElement().getLocalName())) {
                case 2:
                case 3:
                case 1:
                    child = ShapeParser.parse(reader);
                    reader.addShape(child);
                    break;
                case 6:
                    PictureParser.parse(reader);
                    break;
                case 7:
                    // Only GroupProperties links store the fill; on a Canvas link the tag is
                    // reported instead.
                    if (shape.getTextBoxLink() instanceof GroupProperties)
                        ((GroupProperties) shape.getTextBoxLink()).setFill(FillReader.read(reader));
                    else
                        this.reportUnexpectedTag(reader.getCurrentElement());
                    break;
                case 10:
                case 11:
                    this.parseEffectProperties(shape.getTextBoxLink());
                    break;
                case 0:
                    DrawingParser.parseGroupShape(reader, (ContainerShapeBase) shape.getTextBoxLink());
                    break;
                case 9:
                    this.parseFillProperties(shape.getTextBoxLink());
                    break;
                case 15:
                    ContentPartParser.parse(reader);
                    break;
                case 5:
                case 4:
                    // A nested grpSp or wgp recurses through readGroupShape, which opens its own
                    // node and its own parser.
                    readGroupShape(reader);
                    break;
                case 19:
                    // This case always replaces the doc props with a new SlotKind1, whereas case 8
                    // keeps existing props and creates a SlotKind2 only when none exist.
                    shape.getTextBoxLink().setDocProps(new SlotKind1());
                    DrawingParser.parseShapeReference(shape.getTextBoxLink().getDocProps(), reader);
                    break;
                case 8:
                    if (shape.getTextBoxLink().getDocProps() == null)
                        shape.getTextBoxLink().setDocProps(new SlotKind2());
                    DrawingParser.parseShapeReference(shape.getTextBoxLink().getDocProps(), reader);
                    break;
                case 12:
                    // The cast holds because createGroup builds a Canvas whenever the tag id is
                    // 10.
                    if (kind == 10)
                        ((Canvas) shape.getTextBoxLink()).setBackground(this.parseBackground());
                    else
                        this.reportUnexpectedTag(reader.getCurrentElement());
                    break;
                case 17:
                    if (kind == 12)
                        ShapeParser2.parse(reader);
                    else
                        this.reportUnexpectedTag(reader.getCurrentElement());
                    break;
                case 18:
                    // Kind 12 is neither 10 nor 5, so createGroup made a GroupProperties link and
                    // the cast matches.
                    if (kind == 12)
                        ((GroupProperties) shape.getTextBoxLink()).setExtensions(ExtensionReader.read(reader));
                    else
                        this.reportUnexpectedTag(reader.getCurrentElement());
                    break;
                case 14:
                    // A graphicFrame is read as a group of its own, under its own begin and end
                    // node.
                    createGroup(reader, reader.getCurrentElement().getLocalName());
                    break;
                case 16:
                    if (kind == 12)
                        shape.getTextBoxLink().setPageSetup(XfrmParser.parseGroupTransform(reader.getCurrentElement(), reader.getContext()));
                    else
                        this.reportUnexpectedTag(reader.getCurrentElement());
                    break;
                case 13:
                    if (kind == 10)
                        ((Canvas) shape.getTextBoxLink()).setShapeRef(this.parseWholeShape());
                    else
                        this.reportUnexpectedTag(reader.getCurrentElement());
                    break;
                default:
                    reportUnexpectedTag(reader.getCurrentElement());
                    break;
            }
        }
    }

    private void parseFillProperties(ShapeWrapper2 shape) throws Exception {
        ensureProperties(shape);
        shape.getDocProps().setPointFormat(DrawingParser.parseNonVisualProps(reader));
    }

    private void parseEffectProperties(ShapeWrapper2 shape) throws Exception {
        ensureProperties(shape);
        shape.getDocProps().setFillFormat(DrawingParser.parseConnector(reader));
    }

    private static void ensureProperties(ShapeWrapper2 shape) {
        // Kind 12 gets a SlotKind1 and every other kind a SlotKind2; existing props are left
        // alone, so the fill and effect helpers share one props object whichever of them runs
        // first.
        int kind = (shape.getKind() == 12) ? 1 : 0;
        if (shape.getDocProps() == null)
            shape.setDocProps((kind != 0) ? new SlotKind1() : new SlotKind2());
    }

    private static GroupShape createGroup(DocumentReaderBase reader, String name) throws Exception {
        GroupShape shape = new GroupShape(reader.getDocument(), (byte) 0);
        int kind = getTagId(name);
        // Tag ids 10 and 5 get a Canvas link and all other ids a GroupProperties link.
        boolean isCanvas = kind == 10 || kind == 5;
        // The node opens before the link is set and the children are parsed, and endNode(17)
        // closes it only after parseChildren returns.
        reader.beginNode(shape);
        shape.setTextBoxLink(isCanvas ? new Canvas(kind) : new GroupProperties(kind));
        GroupShapeParser parser = new GroupShapeParser(reader);
        parser.parseChildren(shape);
        reader.endNode(17);
        return shape;
    }

    private LineFormat parseWholeShape() throws Exception {
        LineFormat ln = null;
        // Only "ln" is accepted inside "whole"; a later ln replaces an earlier one, and the result
        // is null if none appears.
        while (reader.getCurrentElement().isElement("whole")) {
            switch (elementNames.lookup(reader.getCurrentElement().getLocalName())) {
                case 20:
                    ln = LineReader.readLine(reader);
                    break;
                default:
                    reportUnexpectedTag(reader.getCurrentElement());
                    break;
            }
        }
        return ln;
    }

    private Fill2 parseBackground() throws Exception {
        Fill2 fill = null;
        while (reader.getCurrentElement().isElement("bg")) {
            switch (elementNames.lookup(reader.getCurrentElement().getLocalName())) {
                // Any of the six fill tags, ids 21 to 26, is read; the last one wins, and the
                // result is null if there are none.
                case 26:
                case 24:
                case 22:
                case 23:
                case 25:
                case 21:
                    fill = FillParser.parseFill(reader);
                    break;
                default:
                    reportUnexpectedTag(reader.getCurrentElement());
                    break;
            }
        }
        return fill;
    }

    /**
     * The order of the names fixes the lookup ids used in the switch statements, so inserting or
     * reordering a name shifts every later case.
     */
    private static final KeywordTable elementNames = new KeywordTable(
            "grpSpPr", "sp", "cxnSp", "wsp", "grpSp", "wgp", "pic",
            "txSp", "nvGrpSpPr", "cNvPr", "cNvFrPr", "cNvGrpSpPr",
            "bg", "whole", "graphicFrame", "contentPart", "xfrm",
            "graphic", "extLst", "nvGraphicFramePr", "ln", "blipFill",
            "gradFill", "grpFill", "noFill", "pattFill", "solidFill");
}
