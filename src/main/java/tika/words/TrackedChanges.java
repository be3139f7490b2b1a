/*
 * Reads an ODF tracked-changes section. Each changed-region becomes a StyleEntry3 registered in
 * the reader's active styles. Its target is either a ChildrenHolder of deleted content or a
 * BaseStyle2 from an insertion, each carrying change-info. applyRevisionAttr separately takes the
 * last entry in the reader's style cache and attaches an insert/delete revision to an inline's run
 * properties.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.KeywordTable;
import tika.words.internal.NumberParser;

final class TrackedChanges
{
	static void readTrackedChanges(OdtReader reader) throws Exception
	{
		ElementReader xml = reader.getXmlReader();
		// Defaults to true when the track-changes attribute is absent, and any value other than
		// the exact string true turns tracking off.
		reader.getDocument().getSettings().trackChanges = "true".equals(xml.getAttributeOrDefault("track-changes", "true"));
		while (xml.nextChildNamed("tracked-changes"))
		{
			if ("changed-region".equals(xml.getLocalName()))
			{
				readChangedRegion(reader);
			}
			else
			{
				xml.skip();
			}
		}
	}

	private static void readChangedRegion(OdtReader reader) throws Exception
	{
		ElementReader xml = reader.getXmlReader();
		StyleEntry3 entry = new StyleEntry3();
		while (xml.nextAttribute())
		{
			// An id with either the text or the xml prefix names the entry. If both are present,
			// the one that comes later in attribute order wins.
			if ("id".equals(xml.getLocalName()))
			{
				if ("text".equals(xml.getPrefix()))
				{
					entry.setName(xml.getValue());
				}
				if ("xml".equals(xml.getPrefix()))
				{
					entry.setName(xml.getValue());
				}
			}
		}
		while (xml.nextChildNamed("changed-region"))
		{
			// Cases are positions in elementNames: 0 deletion, 1 insertion, and 2 format-change,
			// which is reported as unsupported and then skipped.
			switch (elementNames.indexOf(xml.getLocalName()))
			{
				case 0:
					entry.setTarget(readDeletion(reader));
					break;

				case 1:
					entry.setTarget(readInsertion(xml));
					break;

				case 2:
					reader.warnUnsupportedNode(1, true, "changed-region");
					xml.skip();
					break;

				default:
					xml.skip();
					break;
			}
		}
		CollectionUtil.put(reader.getActiveStyles(), entry.getName(), entry);
	}

	private static BaseStyle2 readInsertion(ElementReader xml)
	{
		BaseStyle2 baseStyle = new BaseStyle2();
		while (xml.nextChildNamed("insertion"))
		{
			if ("change-info".equals(xml.getLocalName()))
			{
				readChangeInfo(xml, baseStyle);
			}
			else
			{
				xml.skip();
			}
		}
		return baseStyle;
	}

	private static ChildrenHolder readDeletion(OdtReader reader) throws Exception
	{
		ElementReader xml = reader.getXmlReader();
		ChildrenHolder holder = new ChildrenHolder();
		while (xml.nextChildNamed("deletion"))
		{
			String localName = xml.getLocalName();
			// Handled cases use continue because their readers consume the element themselves.
			// Indices 8 to 38 (numbered-paragraph through bibliography) are warned about and then
			// skipped. Any other name, including creator and date, is skipped without a warning.
			switch (elementNames.indexOf(xml.getLocalName()))
			{
				case 3:
					readChangeInfo(xml, holder);
					continue;

				case 4:
				case 5:
					readDeletedParagraph(reader, localName, holder);
					continue;

				case 6:
					// Index 6 is list, which is read through ListReader into a new Body.
					readDeletedBodyTable(reader, holder);
					continue;

				case 7:
					// Index 7 is table, which is read through TableConverter into a new Body.
					readDeletedBody(reader, holder);
					continue;

				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32:
				case 33:
				case 34:
				case 35:
				case 36:
				case 37:
				case 38:
					reader.warnUnsupportedNode(1, true, "text:deletion");
					break;
			}
			xml.skip();
		}
		return holder;
	}

	private static void readDeletedBody(OdtReader reader, ChildrenHolder holder) throws Exception
	{
		Body body = new Body(reader.getDocument());
		TableConverter.convertTable(reader, body);
		CollectionUtil.add(holder.getChildren(), (Object) body);
	}

	private static void readDeletedBodyTable(OdtReader reader, ChildrenHolder holder) throws Exception
	{
		Body body = new Body(reader.getDocument());
		ListReader.readList(reader, body, null);
		CollectionUtil.add(holder.getChildren(), (Object) body);
	}

	private static void readDeletedParagraph(OdtReader reader, String name, ChildrenHolder holder) throws Exception
	{
		Paragraph paragraph = new Paragraph(reader.getDocument());
		// Heading attributes are read before conversion. The paragraph style is looked up from the
		// reader's current style name and heading state, so its borders (or null when no style is
		// found) reach the converter. The same style is then applied to the finished paragraph.
		OdfParagraphConverter.readHeadingAttributes(reader, paragraph);
		ParagraphStyle2 paragraphStyle;
		OdfParagraphConverter.convertSpanOrParagraph(reader, paragraph, name,
				(paragraphStyle = (ParagraphStyle2) reader.getStyleSheet().get(reader.getStyleName(), "paragraph", reader.isInHeading(), true)) == null ? null : paragraphStyle.getBorders(), null);
		OdfParagraphConverter.applyParagraphProperties(reader, paragraphStyle, paragraph);
		OdfParagraphConverter.alignCellParagraph(paragraph);
		CollectionUtil.add(holder.getChildren(), (Object) paragraph);
	}

	/**
	 * Replaces any earlier StyleTarget on the holder. It then sets the name from creator (index
	 * 39) and the font from the date text parsed by NumberParser (index 40).
	 */
	private static void readChangeInfo(ElementReader xml, StyleHolder2 holder)
	{
		holder.setStyle(new StyleTarget());
		while (xml.nextChildNamed("change-info"))
		{
			switch (elementNames.indexOf(xml.getLocalName()))
			{
				case 39:
					holder.getStyle().setName(xml.readText());
					break;

				case 40:
					holder.getStyle().setFont(NumberParser.parse(xml.readText()));
					break;

				default:
					xml.skip();
					break;
			}
		}
	}

	/**
	 * Does nothing if the style cache is empty or its last entry is null.
	 */
	static void applyRevisionAttr(OdtReader reader, InlineContext inline)
	{
		FloatArrayMap styleCache;
		if ((styleCache = reader.getStyleCache()).getCount() <= 0)
		{
			return;
		}
		StyleEntry3 entry;
		if ((entry = (StyleEntry3) styleCache.get(styleCache.getCount() - 1)) == null)
		{
			return;
		}
		BaseStyle2 baseStyle;
		// The casts assume the last cache entry is a StyleEntry3 whose target is a BaseStyle2
		// holding a StyleTarget.
		StyleTarget target = (baseStyle = (BaseStyle2) entry.getTarget()).getStyle();
		WordAttrCollection runPr_IInline = inline.getRunPr_IInline();
		InsertDeleteRevision revision = new InsertDeleteRevision(0, target.getName(), target.getFont());
		PropertyCollection2 props = (PropertyCollection2) runPr_IInline;
		// The revision goes under attribute key 14 and carries the change-info name and font.
		runPr_IInline.setAttribute(14, revision);
	}

	/**
	 * Every switch in this class dispatches on indices into this table, so inserting or reordering
	 * names shifts the meaning of the case labels.
	 */
	private static final KeywordTable elementNames = new KeywordTable("deletion",
			"insertion", "format-change", "change-info", "p", "h", "list", "table", "numbered-paragraph",
			"soft-page-break", "regular-polygon", "page-thumbnail", "measure", "scene", "change", "change-end",
			"change-start", "section", "a", "caption", "circle", "connector", "control", "custom-shape", "ellipse",
			"frame", "g", "line", "path", "polygon", "polyline", "rect", "alphabetical-index", "table-of-content",
			"illustration-index", "table-index", "object-index", "user-index", "bibliography", "creator", "date");
}
