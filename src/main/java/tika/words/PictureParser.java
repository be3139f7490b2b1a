/*
 * Parses a pic element into a Shape whose linked ImageFillHolder receives the picture fill, shape
 * properties, style, non-visual properties and extensions. parse builds a one-off parser.
 * parseChildren walks the element's children, dispatching on each name's index in KEYWORDS, and
 * descends into AlternateContent and its Fallback, where only a picture fill is read. Any
 * exception makes parse return null.
 */
package tika.words;

final class PictureParser extends ShapeTagUtil
{
	private PictureParser(DocumentReaderBase reader)
	{
		this.reader = reader;
	}

	static Shape parse(DocumentReaderBase reader)
	{
		PictureParser parser = new PictureParser(reader);
		return parser.parseShape();
	}

	private Shape parseShape()
	{
		// Returns null when the reader is not on a pic element, and also when parsing throws,
		// which discards the partly built shape.
		try
		{
			if (!"pic".equals(this.reader.getXmlReader().getLocalName()))
				return null;
			parseChildren();
			return this.shape;
		}
		catch (Exception ex)
		{
		}
		return null;
	}

	// Reads the children of a pic element into a new shape.
	private void parseChildren() throws Exception
	{
		this.shape = new Shape(this.reader.getDocument(), (byte)0);
		// The shape is entered on the reader before its children are read; leaveNode after the
		// loop closes it.
		this.reader.enterNode(this.shape);

		ImageFillHolder shape = new ImageFillHolder();
		this.shape.setTextBoxLink(shape);

		String subtree = this.reader.getXmlReader().getLocalName();
		while (this.reader.getXmlReader().isAt(subtree))
		{
			// Case numbers follow the KEYWORDS order, from blipFill as 0 to Fallback as 7. Choice
			// and Fallback found outside AlternateContent fall through to reportUnexpectedTag.
			switch (KEYWORDS.lookup(this.reader.getXmlReader().getLocalName()))
			{
				case 0:
					shape.setImageFill((PictureFill)FillParser.parseFill(this.reader));
					continue;
				case 1:
					DrawingParser.parseShapeProps(this.reader, shape);
					continue;
				case 2:
					shape.setNumberingProperties(StyleParser.parseStyles(this.reader.getXmlReader(), this.reader.getCompliancePolicy()));
					continue;
				case 3:
					shape.setDocProps(new SlotKind3());
					DrawingParser.parseShapeReference(shape.getDocProps(), this.reader);
					continue;
				case 4:
					shape.setExtensions(ExtensionReader.read(this.reader));
					continue;
				case 5:
					parseAlternate(shape);
					continue;
			}
			reportUnexpectedTag(this.reader.getXmlReader());
		}
		this.reader.leaveNode(18);
	}

	private void parseAlternate(AbstractDmlShape shape) throws Exception
	{
		while (this.reader.getXmlReader().isAt("AlternateContent"))
		{
			switch (KEYWORDS.lookup(this.reader.getXmlReader().getLocalName()))
			{
				// Choice branches are only reported as unsupported, so the Fallback content is
				// what gets used.
				case 6:
					reportUnsupportedTag(this.reader.getXmlReader());
					continue;
				case 7:
					parseFallback(shape);
					continue;
			}
			reportUnexpectedTag(this.reader.getXmlReader());
		}
	}

	private void parseFallback(AbstractDmlShape shape) throws Exception
	{
		while (this.reader.getXmlReader().isAt("Fallback"))
		{
			switch (KEYWORDS.lookup(this.reader.getXmlReader().getLocalName()))
			{
				case 0:
					((ImageFillHolder)shape).setImageFill((PictureFill)FillParser.parseFill(this.reader));
					continue;
			}
			reportUnexpectedTag(this.reader.getXmlReader());
		}
	}

	private Shape shape;

	private static final tika.words.internal.KeywordTable KEYWORDS = new tika.words.internal.KeywordTable("blipFill", "spPr", "style", "nvPicPr", "extLst", "AlternateContent", "Choice", "Fallback");

	private DocumentReaderBase reader;
}
