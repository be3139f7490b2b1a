/*
 * Parses a style element into a StyleProperties. readStyle walks the element's children and hands
 * each known reference element to a reader that takes its idx attribute and then any colour
 * children. The parser instance only carries the shared reader and relationships between these
 * calls.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class StyleParser extends ShapeXmlHelper
{
	private XmlReader reader;
	private DocumentCompliance relationships;
	
	private StyleParser(XmlReader reader, DocumentCompliance relationships)
	{
		this.reader = reader;
		this.relationships = relationships;
	}
	
	static StyleProperties readStyle(XmlReader reader, DocumentCompliance relationships)
	{
		// Any other current element yields null rather than an empty style.
		if (!"style".equals(reader.getLocalName())) {
			return null;
		}

		StyleParser styleParser = new StyleParser(reader, relationships);
		StyleProperties shapeStyle = new StyleProperties();
		while (reader.moveToNextChild("style")) {
			// The position in refNames picks the reference kind; names outside the table go to
			// unexpectedAttributeError.
			switch (StyleParser.refNames.indexOf(reader.getLocalName())) {
			case 0:
				shapeStyle.setEffectRef(styleParser.readEffectRef());
				break;
				
			case 1:
				shapeStyle.setFillRef(styleParser.readFillRef());
				break;
				
			case 2:
				shapeStyle.setFontRef(styleParser.readFontRef());
				break;
				
			case 3:
				shapeStyle.setLineRef(styleParser.readLineRef());
				break;
				
			default:
				unexpectedAttributeError(reader);
				break;
			}
		}

		return shapeStyle;
	}
	
	private LineStyleRef readLineRef()
	{
		// idx defaults to 0 when absent and is read before readChildren moves the reader off this
		// element; the fill and effect readers follow the same order.
		LineStyleRef lineRef;
		(lineRef = new LineStyleRef()).setIndex(this.reader.getIntAttribute("idx", 0));
		this.readChildren(lineRef);
		return lineRef;
	}

	private IndexedNode readFontRef()
	{
		IndexedNode indexedNode = new IndexedNode();
		// The font index is parsed from the raw attribute string, "" when absent, through
		// ValueParser.parseIndex instead of an integer read.
		indexedNode.setIndex(ValueParser.parseIndex(this.reader.getAttribute("idx", "")));
		this.readChildren(indexedNode);
		return indexedNode;
	}

	private FillReference readFillRef()
	{
		FillReference fillReference;
		(fillReference = new FillReference()).setFillIndex(this.reader.getIntAttribute("idx", 0));
		this.readChildren(fillReference);
		return fillReference;
	}

	private EffectStyleRef readEffectRef()
	{
		EffectStyleRef effectStyleRef;
		(effectStyleRef = new EffectStyleRef()).setStyleIndex(this.reader.getIntAttribute("idx", 0));
		this.readChildren(effectStyleRef);
		return effectStyleRef;
	}
	
	private void readChildren(CopyableElement shapeFormat)
	{
		// The name is captured first so moveToNextChild stops at the end of this reference element
		// and not at the end of the enclosing style.
		String localName = this.reader.getLocalName();
		while (this.reader.moveToNextChild(localName))
		{
			DmlColor color;
			// Children that do not parse to a colour are skipped; each parsed colour is passed to
			// setFormatData in document order.
			if ((color = DmlColorParser.parseColor(this.reader, this.relationships)) != null)
			{
				shapeFormat.setFormatData(color);
			}
		}
	}
	
	private static final KeywordTable refNames;
	
	static
	{
		refNames = new KeywordTable("effectRef", "fillRef", "fontRef", "lnRef");
	}
}
