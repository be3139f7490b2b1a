/*
 * Reads a style element into a StyleRefs. Each child is dispatched by local name to the effect,
 * fill, font or line reference parser. Each of those reads the idx attribute and then hands its
 * color children to ColorParser, storing every color found on the reference. It returns null when
 * the reader is not positioned on a style element.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class StyleParser extends ShapeTagUtil
{
	private ElementReader2 reader;
	private SaveCompliance context;

	private StyleParser(ElementReader2 reader, SaveCompliance context)
	{
		this.reader = reader;
		this.context = context;
	}

	/**
	 * The order of these names fixes the switch cases below: 0 is effect, 1 is fill, 2 is font and
	 * 3 is line.
	 */
	private static final KeywordTable STYLE_REF_NAMES = new KeywordTable("effectRef", "fillRef", "fontRef", "lnRef");

	static StyleRefs parseStyles(ElementReader2 reader, SaveCompliance context)
	{
		if (!"style".equals(reader.getLocalName()))
			return null;

		StyleParser parser = new StyleParser(reader, context);
		StyleRefs refs = new StyleRefs();

		while (reader.isAtElement("style"))
		{
			switch (STYLE_REF_NAMES.indexOf(reader.getLocalName()))
			{
				case 0:
					refs.setEffectRef(parser.parseEffectRef());
					break;
				case 1:
					refs.setFillRef(parser.parseFillRef());
					break;
				case 2:
					refs.setFontRef(parser.parseFontRef());
					break;
				case 3:
					refs.setLineRef(parser.parseLineRef());
					break;
				default:
					// An unknown child is reported and parsing continues with the next element.
					reportUnexpectedTag(reader);
					break;
			}
		}

		return refs;
	}

	private LineStyleReference parseLineRef()
	{
		LineStyleReference lineRef = new LineStyleReference();
		lineRef.setLineStyleIndex(reader.readInt("idx", 0));
		parseRefChildren(lineRef);
		return lineRef;
	}

	private IndexedItem parseFontRef()
	{
		IndexedItem indexed = new IndexedItem();
		// Unlike the other references, the font index is read as a string, default empty, and
		// converted by BwModeParser.parseIndex.
		indexed.setIndex(BwModeParser.parseIndex(reader.readString("idx", "")));
		parseRefChildren(indexed);
		return indexed;
	}

	private FillReference parseFillRef()
	{
		FillReference fillRef = new FillReference();
		fillRef.setFillIndex(reader.readInt("idx", 0));
		parseRefChildren(fillRef);
		return fillRef;
	}

	private EffectStyleReference parseEffectRef()
	{
		EffectStyleReference effectRef = new EffectStyleReference();
		effectRef.setEffectIndex(reader.readInt("idx", 0));
		parseRefChildren(effectRef);
		return effectRef;
	}

	private void parseRefChildren(CopyableState target)
	{
		String localName = reader.getLocalName();
		while (reader.isAtElement(localName))
		{
			AbstractColor color;
			// Children for which ColorParser returns null are skipped without touching the target.
			if ((color = ColorParser.parseElement(reader, context)) != null)
				target.setState(color);
		}
	}
}
