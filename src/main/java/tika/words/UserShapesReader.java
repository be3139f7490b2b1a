/*
 * Reads user shapes from a part of the given content type. It pushes that part's reader, reads
 * each anchor element found while the reader is at userShapes, then pops the reader. For each
 * anchor it reads the from point and the to or ext point, each as two floats packed into a long,
 * and parses the contained shape with the matching parser. The packed points and an anchor type
 * are then stored on that shape; a group shape left with no children is removed instead.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.NumberParser;
import tika.words.internal.PackedPoint;

final class UserShapesReader extends ShapeTagUtil
{
	private UserShapesReader(DocumentReaderBase reader)
	{
		this.reader = reader;
	}
	
	private DocumentReaderBase reader;
	
	static void readUserShapes(DocumentReaderBase reader, String contentType) throws Exception
	{
        // The pushed reader is popped after reading, so the caller's reader becomes current again.
        reader.pushReader(contentType);
        readShapes(reader);
        reader.popReader();
	}

	private static void readShapes(DocumentReaderBase reader) throws Exception
	{
		// A single instance serves every anchor; it holds only the reader.
		UserShapesReader cur = new UserShapesReader(reader);
		// Each pass reads one anchor element.
		while (reader.getElementReader().atElement("userShapes"))
			cur.readUserShape();
	}
	
	private void readUserShape() throws Exception
	{
		// Scan child elements.
		String tagCaller = this.reader.getElementReader().getLocalName();

		// If several shape elements appear, only the last parsed shape receives the anchor data.
		ShapeBase relShape = null;
		long fromValue  = 0;
		long toValue    = 0;

		while (this.reader.getElementReader().atElement(tagCaller))
		{
			switch (UserShapesReader.tagNames.lookup(this.reader.getElementReader().getLocalName()))
			{
				case 0: // "from":
					// to and ext both set the second point, so whichever appears later wins.
					fromValue = this.readAnchorPoint();
					break;
				case 1: //"to":
				case 2://"ext":
					toValue = this.readAnchorPoint();
					break;
				case 3://"cxnSp":
					relShape = ShapeParser.parse(this.reader);
					break;
				case 4://"sp":
					relShape = ShapeParser.parse(this.reader);
					break;
				case 5://"grpSp":
					relShape = GroupShapeParser.readGroupShape(this.reader);
					break;
				case 6://"pic":
					relShape = PictureParser.parse(this.reader);
					break;
				case 7://"graphicFrame":
					// graphicFrame is reported as unsupported and not parsed, so relShape keeps
					// its previous value.
					reportUnsupportedTag(this.reader.getElementReader());
					break;
				default:
					reportUnexpectedTag(this.reader.getElementReader());
			}
		}

		// A group shape without children is removed.
		if (relShape != null)
		{
			// A group with no child nodes is removed instead of receiving the anchor values.
			if (relShape.isGroup() && !relShape.hasChildNodes())
				relShape.remove();
			else
			{
				// Store the anchor values on the shape.
				relShape.setCachedScaleX(fromValue);
				// The layout index records the anchor element: 0 for absSizeAnchor and 1 for any
				// other name.
				relShape.setCachedScaleY(toValue);
				// Remember anchor type.
				relShape.setLayoutIndex(anchorTypeOf(tagCaller));
			}
		}
	}
	
	private long readAnchorPoint()
	{
		String tagCaller = this.reader.getElementReader().getLocalName();

		// The cx and cy attributes give starting values, 0 when absent, and child elements x, cx,
		// y and cy override them. Example: an element with cx="2.5" and cy="1" packs 2.5 and 1,
		// while a child x holding 0.3 would replace 2.5 with 0.3.
		float x = (float)this.reader.getElementReader().getDoubleAttr("cx", 0);
		float y = (float)this.reader.getElementReader().getDoubleAttr("cy", 0);

		// Scan child elements.
		while (this.reader.getElementReader().atElement(tagCaller))
		{
			switch (UserShapesReader.tagNames.lookup(this.reader.getElementReader().getLocalName()))
			{
				case 8: //"x":
				case 9:// "cx":
					x = (float)NumberParser.parseDouble(this.reader.getElementReader().getRawValue());
					break;
				case 10: //"y":
				case 11:// "cy":
					y = (float)NumberParser.parseDouble(this.reader.getElementReader().getRawValue());
					break;
				default:
					reportUnexpectedTag(this.reader.getElementReader());
			}
		}

        // Both coordinates are narrowed to float so that together they fit in one long.
        return PackedPoint.packFloats(x, y);
	}

	private static int anchorTypeOf(String anchorName)
	{
		switch (UserShapesReader.tagNames.lookup(anchorName))
		{
			case 12: //"absSizeAnchor":
				return 0;
			// Any name other than absSizeAnchor maps to 1, not only relSizeAnchor.
			default:// "relSizeAnchor":
				return 1;
		}
	}

	/**
	 * Case numbers are indexes into this list. from through graphicFrame are anchor children, x
	 * through cy are point children, and the last two are anchor element names.
	 */
	private static final KeywordTable tagNames = new KeywordTable
	(
	    "from",
		"to",
		"ext",
		"cxnSp",
		"sp",
		"grpSp",
		"pic",
		"graphicFrame",
		"x",
		"cx",
		"y",
		"cy",
		"absSizeAnchor",
		"relSizeAnchor"
	);
}
