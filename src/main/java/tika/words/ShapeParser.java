/*
 * Reads one drawing shape element from the XML stream into a Shape node in the document being
 * built. run dispatches on the current element name: only sp, wsp and cxnSp start a shape, and any
 * other name yields null. parseShape enters the new Shape as the reader's current node, walks the
 * child elements to fill a DmlTypedShape, and then leaves the node; parseTextBoxes handles txbx
 * content while that node is still open. If any step throws, run reports the element, leaves the
 * node and removes it, and returns null instead of passing the exception on.
 */
package tika.words;

final class ShapeParser extends ShapeTagUtil
{
    private ShapeParser(DocumentReaderBase reader)
    {
        this.reader = reader;
    }
    static Shape parse(DocumentReaderBase reader) throws Exception
    {
        return new ShapeParser(reader).run();
    }
    private Shape run() throws Exception
    {
        try
        {
            // Indices follow the order of elementNames, so 0 to 2 are sp, wsp and cxnSp.
            switch(elementNames.indexOf(this.reader.getXmlReader().getLocalName()))
            {
                case 0:
                case 1:
                case 2:
                    parseShape();
                    return this.shape;
                default:
                    return null;
            }
        }
        catch (Exception exc)
        {
            // The current node is captured before leaveNode(18) moves the reader off it. It is
            // then removed, so the partly built node is not kept.
            reportIgnoredShape(this.reader.getXmlReader(), exc.getMessage());
            CompositeNode node = this.reader.getCurrentNode();
            this.reader.leaveNode(18);
            node.remove();
            return null;
        }
    }
    private void parseShape() throws Exception
    {
        String parentTag = this.reader.getXmlReader().getLocalName();
        // The Shape has to be entered before children are read, because parseTextBoxes visits text
        // box content using the reader's current node.
        this.shape = new Shape(this.reader.getDocument(), (byte) 0);
        this.reader.enterNode(this.shape);
        DmlTypedShape typedShape = new DmlTypedShape(getTagId(parentTag));
        this.shape.setTypedShape(typedShape);
        // Kind 8 sets a flag on the importer as soon as the shape is seen, before any children are
        // read.
        if (typedShape.getKind() == 8)
        {
            this.reader.getImporter().setFlag(true);
        }
        typedShape.setNormalEastAsianFlow(this.reader.getXmlReader().getBooleanAttr("normalEastAsianFlow", false));
        // Missing attributes fall back to false and to an empty string.
        typedShape.setModelId(EnumParser.parse(this.reader.getXmlReader().getStringAttr("modelId", "")));
        // Loops until the closing tag of the element that opened the shape. Unknown children are
        // reported, and the loop continues.
        while (this.reader.getXmlReader().hasNextChild(parentTag))
        {
            switch(elementNames.indexOf(this.reader.getXmlReader().getLocalName()))
            {
                case 3:
                    DrawingParser.parseShapeProps(this.reader, typedShape);
                    break;
                case 4:
                    typedShape.setStyleRefs(StyleParser.parseStyles(this.reader.getXmlReader(), this.reader.getImporter()));
                    break;
                case 5:
                    parseTextBoxes();
                    break;
                // For linkedTxbx, the id and seq attributes go to the top offset and the depth
                // index; each is 0 when absent.
                case 6:
                    this.shape.setTopOffset(this.reader.getXmlReader().getIntAttr("id", 0));
                    this.shape.setDepthIndex(this.reader.getXmlReader().getIntAttr("seq", 0));
                    break;
                case 7:
                    typedShape.setGeometry(FillReader.readFill(this.reader));
                    break;
                // txBody, bodyPr and txXfrm all write into the geometry, so each first creates an
                // empty StyleProperties when none is set yet. A txSp element read later replaces
                // whatever they filled.
                case 8:
                    if (typedShape.getGeometry() == null)
                    {
                        typedShape.setGeometry(new StyleProperties());
                    }
                    FillReader.readInto(this.reader, typedShape.getGeometry().getNumberingProperties(), "txBody");
                    break;
                case 9:
                    if (typedShape.getGeometry() == null)
                    {
                        typedShape.setGeometry(new StyleProperties());
                    }
                    FillReader.readInto(this.reader, typedShape.getGeometry().getNumberingProperties().getTextInfo(), this.reader.getImporter());
                    break;
                case 10:
                    if (typedShape.getGeometry() == null)
                    {
                        typedShape.setGeometry(new StyleProperties());
                    }
                    typedShape.getGeometry().setParagraphProperties(XfrmParser.parseGroupTransform(this.reader.getXmlReader(), this.reader.getImporter()));
                    break;
                // Whichever of nvSpPr, nvCxnSpPr, cNvPr, cNvSpPr or cNvCnPr comes first decides
                // the doc-props type, and later elements reuse that object. nvSpPr and cNvSpPr
                // give SlotKind4, nvCxnSpPr and cNvCnPr give SlotKind0, and cNvPr gives SlotKind0
                // only when the kind is 1.
                case 11:
                    if (typedShape.getDocProps() == null)
                    {
                        typedShape.setDocProps(new SlotKind4());
                    }
                    DrawingParser.parseShapeReference(typedShape.getDocProps(), this.reader);
                    break;
                case 12:
                    if (typedShape.getDocProps() == null)
                    {
                        typedShape.setDocProps(new SlotKind0());
                    }
                    DrawingParser.parseShapeReference(typedShape.getDocProps(), this.reader);
                    break;
                case 13:
                    if (typedShape.getDocProps() == null)
                    {
                        if (typedShape.getKind() == 1)
                        {
                            typedShape.setDocProps(new SlotKind0());
                        }
                        else
                        {
                            typedShape.setDocProps(new SlotKind4());
                        }
                    }
                    typedShape.getDocProps().setPointFormat(DrawingParser.parseNonVisualProps(this.reader));
                    break;
                case 14:
                    if (typedShape.getDocProps() == null)
                    {
                        typedShape.setDocProps(new SlotKind4());
                    }
                    typedShape.getDocProps().setFillFormat(DrawingParser.parseConnector(this.reader));
                    break;
                case 15:
                    if (typedShape.getDocProps() == null)
                    {
                        typedShape.setDocProps(new SlotKind0());
                    }
                    typedShape.getDocProps().setFillFormat(DrawingParser.parseConnector(this.reader));
                    break;
                default:
                    reportUnexpectedTag(this.reader.getXmlReader());
                    break;
            }
        }
        // Pairs with the enterNode call above; the failure path in run uses the same id, 18.
        this.reader.leaveNode(18);
    }
    private void parseTextBoxes() throws Exception
    {
        // The txbx id goes to the left offset, and it is 0 when absent.
        this.shape.setLeftOffset(this.reader.getXmlReader().getIntAttr("id", 0));
        while (this.reader.getXmlReader().hasNextChild("txbx"))
        {
            switch(elementNames.indexOf(this.reader.getXmlReader().getLocalName()))
            {
                case 16:
                    ServiceLocator.getTableReader();
                    // txbxContent is read with the shape entered in parseShape as the current
                    // node.
                    this.reader.visitWithNode(this.reader.getCurrentNode());
                    break;
                default:
                    reportUnexpectedTag(this.reader.getXmlReader());
                    break;
            }
        }
    }
    private DocumentReaderBase reader;
    private Shape shape;
    private static final tika.words.internal.KeywordTable elementNames = new tika.words.internal.KeywordTable("sp", "wsp", "cxnSp", "spPr", "style", "txbx", "linkedTxbx", "txSp", "txBody", "bodyPr", "txXfrm", "nvSpPr", "nvCxnSpPr", "cNvPr", "cNvSpPr", "cNvCnPr", "txbxContent");
}
