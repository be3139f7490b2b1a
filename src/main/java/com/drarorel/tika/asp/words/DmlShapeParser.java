/*
 * Builds a Shape carrying DmlShape data from the shape element the reader is on, dispatching each
 * child element by its index in a name table. The new shape is pushed as the reader's current
 * composite before the children are read, and popped as a SHAPE once they are done. A text body
 * and body properties share one TextFormat, created by whichever of txBody or bodyPr comes first,
 * unless txSp replaces it. Text box ids go into the shape's offsets.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads a DrawingML shape element (a:sp, a:cxnSp or the WordprocessingML shape wps:wsp) into a
 * Shape whose shape data is a DmlShape: the non-visual properties, the shape properties, the style
 * references, the text (a text body, or the paragraphs of a wps:txbx text box) and the text body
 * properties. The caller positions the shape (its anchor or group).
 */
final class DmlShapeParser extends ShapeXmlHelper
{
	private DmlShapeParser(AbstractDocumentReader reader)
	{
		this.reader = reader;
	}

	static Shape parse(AbstractDocumentReader reader) throws Exception
	{
		return new DmlShapeParser(reader).parseShape();
	}

	private Shape parseShape() throws Exception
	{
		XmlReader xml = reader.getNodeBuilder();
		String tag = xml.getLocalName();
		// Shape kinds: 1 a connector, 8 a WordprocessingML shape, 0 any other DrawingML shape.
		int kind = "cxnSp".equals(tag) ? 1 : "wsp".equals(tag) ? 8 : 0;

		Shape shape = new Shape(reader.getDocument(), (byte) 0);
		// Pushed before any child is read and popped only after the loop, so it stays the current
		// composite for the whole element.
		reader.pushCompositeNode(shape);
		DmlShape data = new DmlShape(kind);
		shape.setShapeData(data);
		// Non-visual kinds: 0 a connector, 4 a shape.
		data.setDetail(kind == 1 ? new ConnectorNonVisualProps() : new ShapeNonVisualProps());

		// tag is the shape element's own name, so the loop walks only that element's direct
		// children.
		while (xml.moveToNextChild(tag))
		{
			switch (elementNames.indexOf(xml.getLocalName()))
			{
				case 0: // nvSpPr
				case 1: // nvCxnSpPr
					ShapeXmlReader.readNonVisualProperties(data.getDetail(), reader);
					break;
				case 2: // cNvPr, directly under wps:wsp
					data.getDetail().setNonVisualDrawingProps(ShapeXmlReader.readNonVisualDrawingProps(reader));
					break;
				case 3: // cNvSpPr
				case 4: // cNvCnPr
					data.getDetail().setNonVisualShapeProps(ShapeXmlReader.readNonVisualShape(reader));
					break;
				case 5: // spPr
					ShapeXmlReader.readShapeProperties(reader, data);
					break;
				case 6: // style
					data.setShapeStyle(StyleParser.readStyle(xml, reader.getImportSettings()));
					break;
				case 7: // txSp
					// Replaces any text body built so far, including paragraph or body properties
					// set by an earlier txBody or bodyPr.
					data.setTxBody(ColorParser.parse(reader));
					break;
				case 8: // txBody
					// ensureTextBody keeps any existing text body, so txBody and bodyPr both fill
					// the same TextFormat whatever their order.
					ColorParser.parse(reader, ensureTextBody(data).getParaProps(), "txBody");
					break;
				case 9: // txbx
					readTextBox(shape);
					break;
				case 10: // bodyPr
					ColorParser.parseLayout(reader, ensureTextBody(data).getParaProps().getSectionProperties(),
							reader.getImportSettings());
					break;
				case 11: // extLst
					data.setExtensions(DrawingElementReader.read(reader));
					break;
				case 12: // linkedTxbx: the chain's id and this box's place in it; the text stays
					// with the first box of the chain
					shape.setOffsetY(xml.getIntAttribute("id", 0));
					shape.setOffsetZ(xml.getIntAttribute("seq", 0));
					// Both values are read from attributes, and the element's content is then
					// skipped over.
					xml.skipElement();
					break;
				default:
					unexpectedAttributeError(xml);
					break;
			}
		}

		reader.popNodeOfType(NodeType.SHAPE);
		return shape;
	}

	private static TextFormat ensureTextBody(DmlShape data)
	{
		// Creates the text body on first need, so shapes without txBody or bodyPr keep a null text
		// body.
		if (data.getTxBody() == null)
			data.setTxBody(new TextFormat());
		return data.getTxBody();
	}

	/**
	 * wps:txbx: its id (the chain id of linked boxes) is kept as the shape's x offset, and the
	 * paragraphs of w:txbxContent become the children of the shape.
	 */
	private void readTextBox(Shape shape) throws Exception
	{
		XmlReader xml = reader.getNodeBuilder();
		// Read before moving into children, since the id belongs to txbx itself. Children other
		// than txbxContent contribute nothing.
		shape.setOffsetX(xml.getIntAttribute("id", 0));
		while (xml.moveToNextChild("txbx"))
		{
			if ("txbxContent".equals(xml.getLocalName()))
				reader.runWithComposite(shape);
			else
				xml.skipElement();
		}
	}

	private final AbstractDocumentReader reader;

	/**
	 * The order of these names fixes the case numbers above.
	 */
	private static final com.drarorel.tika.asp.words.internal.KeywordTable elementNames = new com.drarorel.tika.asp.words.internal.KeywordTable(
			"nvSpPr", "nvCxnSpPr", "cNvPr", "cNvSpPr", "cNvCnPr", "spPr", "style", "txSp", "txBody", "txbx", "bodyPr",
			"extLst", "linkedTxbx");
}
