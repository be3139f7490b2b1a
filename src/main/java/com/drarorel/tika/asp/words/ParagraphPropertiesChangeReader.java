/*
 * Extends ChangeReader for paragraph revision markup. A pPrChange child element is passed to the
 * TrackedChangesHandler, and the "ins" and "numberingChange" identifiers go to static
 * TrackedChangesHandler helpers. Both methods return false for any other identifier. The
 * dispatcher must be set through handleChangeElement before a pPrChange is read;
 * DocumentReaderFactory does this in its static initializer.
 */
package com.drarorel.tika.asp.words;

final class ParagraphPropertiesChangeReader extends ChangeReader
{
	ParagraphPropertiesChangeReader(RunPropertiesReader sharedContext, SectionReader readerRegistry)
	{
		super(sharedContext, readerRegistry);
	}

	@Override
	protected final boolean processChangeElement(String identifier, XmlDocumentReaderBase builder, ParagraphAttrCollection paragraphProperties, RunAttrCollection sourceRunProps) throws Exception
	{
		// Only index 0 (pPrChange) is handled here.
		switch (tagNames.indexOf(identifier))
		{
			case 0:
				elementDispatcher.processParagraphPropChange(builder, paragraphProperties, sourceRunProps);
				return true;
			default:
				return false;
		}
	}

	@Override
	protected final boolean processChangeAttribute(String identifier, XmlReader reader, ParagraphAttrCollection runProperties)
	{
		// Indices 1 and 2 map to the two paragraph-mark helpers.
		switch (tagNames.indexOf(identifier))
		{
			case 1:
				TrackedChangesHandler.applyDeletedParagraphMark(reader, runProperties);
				return true;
			case 2:
				TrackedChangesHandler.applyInsertedParagraphMark(reader, runProperties);
				return true;
			default:
				return false;
		}
	}

	final void handleChangeElement(TrackedChangesHandler elementDispatcher)
	{
		this.elementDispatcher = elementDispatcher;
	}

	private TrackedChangesHandler elementDispatcher;
	private static final com.drarorel.tika.asp.words.internal.KeywordTable tagNames = new com.drarorel.tika.asp.words.internal.KeywordTable("pPrChange", "ins", "numberingChange");
}
