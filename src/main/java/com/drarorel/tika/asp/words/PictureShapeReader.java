/*
 * Reads a "pic" element into a new Shape whose data is a BlipFill, dispatching each child element
 * by its position in elementNames. A non-"pic" element or any exception gives null. The shape is
 * pushed as a composite node before the children are read and popped by type afterwards.
 */
package com.drarorel.tika.asp.words;

final class PictureShapeReader extends ShapeXmlHelper {
	private PictureShapeReader(AbstractDocumentReader dxr) {
		super();
		reader = dxr;
	}

	static Shape readShape(AbstractDocumentReader dxr) {
		PictureShapeReader helper = new PictureShapeReader(dxr);
		return helper.parseShape();
	}

	private Shape parseShape() {
		try {
			// The check uses the local name only, so any namespace prefix on "pic" is ignored.
			if (!("pic".equals(reader.getNodeBuilder().getLocalName()))) {
				return null;
			}
			parseChildren();
		} catch (Exception e) {
			return null;
		}
		return shape;
	}

	private void parseChildren() throws Exception {
		shape = new Shape(reader.getDocument(), (byte) 0);
		reader.pushCompositeNode(shape);
		BlipFill blipFill = new BlipFill();
		shape.setShapeData(blipFill);

		String eleName = reader.getNodeBuilder().getLocalName();
		// Iterates the children of the current element; eleName is captured before the loop moves
		// the reader.
		while (this.reader.getNodeBuilder().moveToNextChild(eleName)) {
			// The case numbers are positions in elementNames: 0 is blipFill, 5 is
			// AlternateContent.
			switch (elementNames.indexOf(this.reader.getNodeBuilder().getLocalName())) {
			case 0:
				blipFill.setPictureData((DecorationFormat) FillParser.parseFill(reader));
				break;
			case 1:
				ShapeXmlReader.readShapeProperties(reader, blipFill);
				break;
			case 2:
				blipFill.setShapeStyle(StyleParser.readStyle(reader.getNodeBuilder(), reader.getImportSettings()));
				break;
			case 3:
				blipFill.setDetail(new PictureNonVisualProps());
				ShapeXmlReader.readNonVisualProperties(blipFill.getDetail(), reader);
				break;
			case 4:
				blipFill.setExtensions(DrawingElementReader.read(reader));
				break;
			case 5:
				// Picture data from a Fallback replaces any set by an earlier blipFill child, and
				// the reverse holds for a later one.
				parseAlternateContent(blipFill);
				break;
			default:
				unexpectedAttributeError(this.reader.getNodeBuilder());
				break;
			}
		}
		this.reader.popNodeOfType(NodeType.SHAPE);
	}

	private void parseAlternateContent(ShapeProperties w) throws Exception {
		while (this.reader.getNodeBuilder().moveToNextChild("AlternateContent")) {
			switch (elementNames.indexOf(this.reader.getNodeBuilder().getLocalName())) {
			case 6:
				// A Choice is passed to unexpectedTagError, so only the Fallback branch supplies
				// picture data.
				unexpectedTagError(this.reader.getNodeBuilder());
				break;
			case 7:
				parseFallback(w);
				break;
			default:
				unexpectedAttributeError(this.reader.getNodeBuilder());
				break;
			}
		}
	}

	private void parseFallback(ShapeProperties w) throws Exception {
		while (this.reader.getNodeBuilder().moveToNextChild("Fallback")) {
			switch (elementNames.indexOf(this.reader.getNodeBuilder().getLocalName())) {
			case 0:
				((BlipFill) w).setPictureData((DecorationFormat) FillParser.parseFill(reader));
				break;
			default:
				unexpectedAttributeError(this.reader.getNodeBuilder());
				break;
			}
		}
	}

	private Shape shape;
	private AbstractDocumentReader reader;
	/**
	 * Order matters: the switch cases above depend on each name's index.
	 */
	private static final com.drarorel.tika.asp.words.internal.KeywordTable elementNames = new com.drarorel.tika.asp.words.internal.KeywordTable("blipFill", "spPr", "style", "nvPicPr", "extLst",
			"AlternateContent", "Choice", "Fallback");
}
