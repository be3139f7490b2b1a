package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Handles the annotation element.
 */
final class AnnotationTagHandler extends ChangeReader {

	private static final KeywordTable tagIndex = new KeywordTable("annotation");

	/**
	 * setHandler must be called before a wx:annotation is read by processChangeElement.
	 * processChangeAttribute uses a static method and does not need it.
	 */
	private AnnotationDispatcher handler;

	AnnotationTagHandler(RunPropertiesReader runPropertiesReader, HeaderFooterParser headerFooters) {
		super(runPropertiesReader, headerFooters);
	}

	@Override
	protected final boolean processChangeElement(String localName, XmlDocumentReaderBase parentParser, ParagraphAttrCollection paragraphProperties1, RunAttrCollection runProperties1)

			throws Exception {
		// Other tags return false so that the caller handles them.
		switch (tagIndex.indexOf(localName)) {
		case 0: // wx:annotation
		{
			handler.readRevisionContent(parentParser, paragraphProperties1,
					runProperties1);
			return true;
		}

		default:
			return false;
		}
	}

	@Override
	protected final boolean processChangeAttribute(String localName, XmlReader nodeBuilder, ParagraphAttrCollection wordAttributes)
	{
		switch (tagIndex.indexOf(localName)) {
		case 0: // wx:annotation
			AnnotationDispatcher.readRevisionRun(wordAttributes, (KnownNamespaceElement) nodeBuilder);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Reads w:listPr, the 2003 form of w:numPr: w:ilvl is the list level and w:ilfo the list id
	 * (as ParagraphStyleWriter writes them). A wx:annotation child goes through
	 * processChangeAttribute like a numPr child; the list label details (wx:t, wx:font) are
	 * informative only and skipped.
	 */
	final void readListProperties(XmlReader reader, ParagraphAttrCollection pPr) throws Exception {
		while (reader.moveToNextChild("listPr")) {
			String name = reader.getLocalName();
			if (processChangeAttribute(name, reader, pPr))
				continue;
			switch (listTagIndex.indexOf(name)) {
			case 0: // w:ilvl
				pPr.setListLevel(reader.readIntValue());
				break;
			case 1: // w:ilfo
				pPr.setListId(reader.readIntValue());
				break;
			default:
				reader.skipElement();
				break;
			}
		}
	}

	private static final KeywordTable listTagIndex = new KeywordTable("ilvl", "ilfo");

	final void setHandler(AnnotationDispatcher handler) {
		this.handler = handler;
	}
}
