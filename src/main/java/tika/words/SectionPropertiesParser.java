/*
 * Reads a section properties element into a SectionProperties attribute map, dispatching on child
 * and attribute names through one shared keyword table. The main method optionally reads
 * attributes when inside a comment, then reads each child element: simple values are stored
 * directly and compound ones (page size, margins, borders, line and page numbering, columns, grid)
 * go to helpers that read their attributes and, for borders and columns, their children. Paragraph
 * and table content found inside the element is handed to the paragraph and table readers, and
 * print-layout flags go to DivParser, which writes document-wide settings. Names not in the table
 * go to the subclass through parseOtherChild, along with whether props and headers existed before
 * parsing.
 */
package tika.words;

import tika.words.internal.KeywordTable;

/// <summary>Parser of section properties.</summary>
abstract class SectionPropertiesParser
{
	/**
	 * Counts are taken before any child is read, so hasProps and hasHeaders tell parseOtherChild
	 * what existed before this element. The ancestor is cast to Section, so a non-Section ancestor
	 * throws.
	 */
	final void parseSectionProperties(BaseDocumentBuilder element, SectionProperties sectionProps) throws Exception
	{
		ElementReader2 reader = element.getNodeWriter();
		SaveCompliance compliance = element.getImporter();
		boolean hasProps = sectionProps.getCount() > 0;
		Section s;
		final boolean hasHeaders = (s = (Section) element.getCurrentNode().getAncestor(2)).getHeadersFooters().getCount() > 0;
		// Attributes are read only inside a comment, and only rsidSect is used; other attribute
		// names are passed over without a warning.
		if (element.isInComment())
		{
			while (reader.readNextAttribute())
			{
				switch (tagNames.getIndex(reader.getLocalName()))
				{
					case 0:
					{
						int value;
						// Integer.MIN_VALUE marks a value that did not parse, so such a value is
						// not stored.
						if ((value = StyleValues.parseIntegerValue(reader.getValue())) != Integer.MIN_VALUE)
							sectionProps.setAttr(2250, value);
					}
					break;
				}
			}
		}

		String endTag = "sectPr";
		while (reader.readNextChild(endTag))
		{
			switch (tagNames.getIndex(reader.getLocalName()))
			{
				case 1:
				{
					ElementReader2 local = reader;
					sectionProps.setAttr(2030, HeaderFooterTypes.parseSectionStart(reader.getAttribute("val", null)));
				}
				break;

				case 2:
					parsePageSize(reader, sectionProps, compliance);
					break;

				case 3:
					parsePageMargins(reader, sectionProps, compliance);
					break;

				case 4:
					parseHeaderFooterDistances(reader, sectionProps);
					break;

				case 5:
					parsePageBorders(reader, sectionProps);
					break;

				case 6:
					parseLineNumbering(reader, sectionProps, compliance);
					break;

				case 7:
					parsePageNumbering(element, sectionProps);
					break;

				case 8:
					parseColumns(reader, sectionProps, compliance);
					break;

				case 9:
					// The stored value is the negation of the flag, so formProt true stores false.
					sectionProps.setAttr(2390, !reader.readBoolValue());
					break;

				case 10:
				{
					ElementReader2 local = reader;
					sectionProps.setAttr(2340, HeaderFooterTypes.parseVerticalAlignment(reader.getAttribute("val", null)));
				}
				break;

				case 11:
					sectionProps.setAttr(2100, reader.readBoolValue());
					break;

				case 12:
					sectionProps.setAttr(2040, reader.readBoolValue());
					break;

				case 13:
				{
					ElementReader2 local = reader;
					// textDirection and textFlow both set the same attribute and share the same
					// parsing.
					sectionProps.setAttr(2440, NodeUtils.toTextOrientation(RtfCodeLookup.parseTextFlow(reader.getAttribute("val", null), compliance)));
				}
				break;

				case 14:
				{
					ElementReader2 local = reader;
					sectionProps.setAttr(2440, NodeUtils.toTextOrientation(RtfCodeLookup.parseTextFlow(reader.getAttribute("val", null), compliance)));
				}
				break;

				case 15:
					sectionProps.setAttr(2450, reader.readBoolValue());
					break;

				case 16:
					sectionProps.setAttr(2410, reader.readBoolValue());
					break;

				case 17:
					parseSectionMisc(reader, sectionProps);
					break;

				case 18:
					// The break element is read with a fresh run-properties object, and its text
					// is appended to the reader's shared text buffer.
					reader.getTextBuffer().append(BodyElementReader.readTextProperty(reader, new RunProperties2()));
					break;

				case 19:
				{
					int value;
					// Only positive counts are stored, and only they mark the importer as needing
					// version 14 features; zero or a negative count changes nothing.
					if ((value = reader.readIntValue()) > 0)
					{
						sectionProps.setAttr(2540, value);
						compliance.setVersion14(true);
					}
				}
				break;

				case 20:
					parseEmbeddedXml(element);
					break;

				case 21:
					TableReader.readTable(element);
					break;

				case 22:
				case 23:
				case 24:
				case 25:
					// DivParser looks the name up again in its own table, where these four names
					// have the indices 2 to 5.
					DivParser.parseDivKind(element, element.getDocument().getDocumentSettings());
					break;

				default:
					// Gets the pre-parse flags captured at the start, not the state after earlier
					// children.
					parseOtherChild(reader.getLocalName(), element, sectionProps, hasProps, hasHeaders);
					break;
			}
		}
	}


	/**
	 * The dispatcher is built around the hyperlink handler, and the handler is given the
	 * dispatcher afterwards, so each can reach the other before the paragraph is read.
	 */
	private static void parseEmbeddedXml(BaseDocumentBuilder element) throws Exception
	{
		ObjectHyperlinkHandler hyperlink = new ObjectHyperlinkHandler();
		SmartTagReader smartTag = new SmartTagReader();
		ContentDispatcher dispatcher = new ContentDispatcher(hyperlink, smartTag);
		hyperlink.setContentDispatcher(dispatcher);
		ParagraphReader reader;
		(reader = new ParagraphReader(ServiceLocator.getParagraphChangeReader(), dispatcher)).read(element);
	}


	/** Parses an unsupported child element. */
	protected abstract void parseOtherChild(String localName, BaseDocumentBuilder element, SectionProperties sectionProps, boolean hasProps,
											boolean hasHeaders) throws Exception;


	/** Parses attributes of pgSz. */
	private static void parsePageSize(ElementReader2 reader, SectionProperties sectionProps, SaveCompliance compliance)
	{
		// Width and height are converted to twips with the importer's compliance settings, while
		// code is stored as a raw integer; unknown attributes raise a warning but do not stop
		// reading.
		while (reader.readNextAttribute())
		{
			switch (tagNames.getIndex(reader.getLocalName()))
			{
				case 26:
					sectionProps.setAttr(2260, reader.readTwipsInt(compliance));
					break;

				case 27:
					sectionProps.setAttr(2270, reader.readTwipsInt(compliance));
					break;

				case 28:
					sectionProps.setAttr(2210, HeaderFooterTypes.parseOrientation(reader.getValue()));
					break;

				case 29:
					sectionProps.setAttr(2090, reader.getValueAsInt());
					break;

				default:
					reader.warn(65536, 0, reader.getLocalName());
					break;
			}
		}
	}


	/** Parses attributes of pgMar. */
	private static void parsePageMargins(ElementReader2 reader, SectionProperties sectionProps, SaveCompliance compliance)
	{
		// Seven margin attributes map to distinct keys; the attribute names top, right, bottom and
		// left reuse the same table entries as the page border children.
		while (reader.readNextAttribute())
		{
			switch (tagNames.getIndex(reader.getLocalName()))
			{
				case 30:
					sectionProps.setAttr(2300, reader.readTwipsInt(compliance));
					break;

				case 31:
					sectionProps.setAttr(2290, reader.readTwipsInt(compliance));
					break;

				case 32:
					sectionProps.setAttr(2310, reader.readTwipsInt(compliance));
					break;

				case 33:
					sectionProps.setAttr(2280, reader.readTwipsInt(compliance));
					break;

				case 34:
					sectionProps.setAttr(2320, reader.readTwipsInt(compliance));
					break;

				case 35:
					sectionProps.setAttr(2330, reader.readTwipsInt(compliance));
					break;

				case 36:
					sectionProps.setAttr(2312, reader.readTwipsInt(compliance));
					break;

				default:
					reader.warn(65536, 0, reader.getLocalName());
					break;
			}
		}
	}


	/** Parses attributes of paperSrc. */
	private static void parseHeaderFooterDistances(ElementReader2 reader, SectionProperties sectionProps)
	{
		// Reads the attributes of paperSrc: first and other are stored as raw integers under two
		// separate keys.
		while (reader.readNextAttribute())
		{
			switch (tagNames.getIndex(reader.getLocalName()))
			{
				case 37:
					sectionProps.setAttr(2070, reader.getValueAsInt());
					break;

				case 38:
					sectionProps.setAttr(2080, reader.getValueAsInt());
					break;

				default:
					reader.warn(65536, 0, reader.getLocalName());
					break;
			}
		}
	}


	/** Parses attributes and child nodes of pgBorders. */
	private static void parsePageBorders(ElementReader2 reader, SectionProperties sectionProps)
	{
		// Each setting accepts two spellings, such as zOrder and z-order, through shared cases.
		while (reader.readNextAttribute())
		{
			switch (tagNames.getIndex(reader.getLocalName()))
			{
				case 39:
				case 40:
					// The attribute value, not its name, is looked up here: front stores true,
					// back stores false, and any other value is warned about using the value text.
					switch (tagNames.getIndex(reader.getValue()))
					{
						case 44:
							sectionProps.setAttr(2230, true);
							break;

						case 45:
							sectionProps.setAttr(2230, false);
							break;

						default:
							reader.warn(65536, 0, reader.getValue());
							break;
					}
					break;

				case 41:
					sectionProps.setAttr(2220, HeaderFooterTypes.parsePageBorderDisplay(reader.getValue()));
					break;

				case 42:
				case 43:
					sectionProps.setAttr(2240, HeaderFooterTypes.parsePageBorderOffset(reader.getValue()));
					break;

				default:
					reader.warn(65536, 0, reader.getLocalName());
					break;
			}
		}

		String endTag = "pgBorders";
		// After the attributes, each side border child is read; the keys are ordered top, left,
		// bottom, right rather than by the child order.
		while (reader.readNextChild(endTag))
		{
			switch (tagNames.getIndex(reader.getLocalName()))
			{
				case 30:
					sectionProps.setAttr(2130, reader.readBorder());
					break;

				case 31:
					sectionProps.setAttr(2160, reader.readBorder());
					break;

				case 32:
					sectionProps.setAttr(2150, reader.readBorder());
					break;

				case 33:
					sectionProps.setAttr(2140, reader.readBorder());
					break;

				default:
					reader.warn(65536, 0, reader.getLocalName());
					break;
			}
		}
	}


	/** Parses attributes of lnNumType. */
	private static void parseLineNumbering(ElementReader2 reader, SectionProperties sectionProps, SaveCompliance compliance)
	{
		while (reader.readNextAttribute())
		{
			switch (tagNames.getIndex(reader.getLocalName()))
			{
				case 46:
				case 47:
					sectionProps.setAttr(2120, reader.getValueAsInt());
					break;

				case 48:
					// The start value is stored plus one, so start="0" is stored as 1.
					sectionProps.setAttr(2180, reader.getValueAsInt() + 1);
					break;

				case 49:
					sectionProps.setAttr(2400, reader.readTwipsInt(compliance));
					break;

				case 50:
					sectionProps.setAttr(2110, HeaderFooterTypes.parseLineNumberRestart(reader.getValue()));
					break;

				default:
					reader.warn(65536, 0, reader.getLocalName());
					break;
			}
		}
	}


	/** Parses attributes of pgNumType. */
	private static void parsePageNumbering(BaseDocumentBuilder element, SectionProperties sectionProps)
	{
		ElementReader2 reader = element.getNodeWriter();
		while (reader.readNextAttribute())
		{
			switch (tagNames.getIndex(reader.getLocalName()))
			{
				case 48:
					// Any start attribute also turns on restart of page numbering, whatever its
					// number.
					sectionProps.setPageStartingNumber(reader.getValueAsInt());
					sectionProps.setRestartPageNumbering(true);
					break;

				case 51:
					// Number formats are parsed by a different parser inside comments than
					// elsewhere.
					sectionProps.setPageNumberStyle(element.isInComment() ? DateParser.parsePageNumberStyle(reader.getValue()) : NumberParser2.parsePageNumberStyle(reader
						.getValue()));
					break;

				case 52:
				case 53:
					sectionProps.setChapterStyleLevel(reader.getValueAsInt());
					break;

				case 54:
				case 55:
					sectionProps.setChapterSeparator(HeaderFooterTypes.parseChapterSeparator(reader.getValue()));
					break;

				default:
					// The warning's second argument also depends on whether the reader is inside a
					// comment: 9 there, 13 otherwise.
					reader.warn(65536, element.isInComment() ? 9 : 13, reader.getLocalName());
					break;
			}
		}
	}


	/** Parses attributes and child nodes of cols. */
	private static void parseColumns(ElementReader2 reader, SectionProperties sectionProps, SaveCompliance compliance)
	{
		while (reader.readNextAttribute())
		{
			switch (tagNames.getIndex(reader.getLocalName()))
			{
				case 56:
					sectionProps.setAttr(2350, reader.getValueAsInt());
					break;

				case 57:
					sectionProps.setAttr(2060, reader.getValueAsBool());
					break;

				case 58:
					sectionProps.setAttr(2370, reader.readTwipsInt(compliance));
					break;

				case 59:
					sectionProps.setAttr(2360, reader.getValueAsBool());
					break;

				default:
					reader.warn(65536, 0, reader.getLocalName());
					break;
			}
		}

		// Columns are collected first and stored only if at least one col child was read, so an
		// empty cols element leaves any earlier column list untouched.
		ColumnList columns = new ColumnList();
		String endTag = "cols";
		while (reader.readNextChild(endTag))
		{
			switch (tagNames.getIndex(reader.getLocalName()))
			{
				case 60:
					columns.addColumn(parseColumn(reader, compliance));
					break;

				default:
					reader.warn(65536, 0, reader.getLocalName());
					break;
			}
		}

		if (columns.getCount() > 0)
			sectionProps.setAttr(2380, columns);
	}


	/** Parses a section column. */
	private static TextColumn parseColumn(ElementReader2 reader, SaveCompliance compliance)
	{
		// Each col may set a width and the space after it, both in twips; an attribute left out
		// keeps whatever TextColumn starts with.
		TextColumn col = new TextColumn();
		while (reader.readNextAttribute())
		{
			switch (tagNames.getIndex(reader.getLocalName()))
			{
				case 26:
					col.setWidthTwips(reader.readTwipsInt(compliance));
					break;

				case 58:
					col.setSpaceAfterTwips(reader.readTwipsInt(compliance));
					break;

				default:
					reader.warn(65536, 0, reader.getLocalName());
					break;
			}
		}

		return col;
	}


	/** Parses attributes of docGrid. */
	private static void parseSectionMisc(ElementReader2 reader, SectionProperties sectionProps)
	{
		while (reader.readNextAttribute())
		{
			switch (tagNames.getIndex(reader.getLocalName()))
			{
				// Index 1 is the name type, here read as the docGrid grid type.
				case 1:
					sectionProps.setAttr(2430, HeaderFooterTypes.parseGridType(reader.getValue()));
					break;

				case 61:
				case 62:
					sectionProps.setAttr(2170, reader.getValueAsInt());
					break;

				case 63:
				case 64:
					sectionProps.setAttr(2420, reader.getValueAsInt());
					break;

				default:
					reader.warn(65536, 0, reader.getLocalName());
					break;
			}
		}
	}

	/** Keywords of all supported child elements. */
	private static final KeywordTable tagNames = new KeywordTable("rsidSect", "type", "pgSz", "pgMar", "paperSrc", "pgBorders",
		"lnNumType", "pgNumType", "cols", "formProt", "vAlign", "noEndnote", "titlePg", "textDirection", "textFlow", "bidi",
		"rtlGutter", "docGrid", "br", "footnoteColumns", "p", "tbl", "bookFoldPrinting", "bookFoldRevPrinting", "mirrorMargins",
		"printTwoOnOne", "w", "h", "orient", "code", "top", "right", "bottom", "left", "header", "footer", "gutter", "first", "other",
		"zOrder", "z-order", "display", "offsetFrom", "offset-from", "front", "back", "countBy", "count-by", "start", "distance",
		"restart", "fmt", "chapStyle", "chap-style", "chapSep", "chap-sep", "num", "sep", "space", "equalWidth", "col", "linePitch",
		"line-pitch", "charSpace", "char-space");
}
