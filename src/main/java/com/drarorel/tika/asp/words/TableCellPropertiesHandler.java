/*
 * Handles tracked-change elements inside table cell properties. tcPrChange goes to
 * TrackedChangesHandler.processCellChange. cellIns and cellDel both go to processCellRevision,
 * with 0 and 1 respectively as the last argument.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class TableCellPropertiesHandler extends PropertiesHandlerBase
{
	TableCellPropertiesHandler(ParagraphReader propsHandler)
	{
		super(propsHandler);
	}

	@Override
	protected final boolean handleElement(String localName,
		XmlDocumentReaderBase reader, CellProperties props)
		throws Exception
	{
		switch (elementLookup.indexOf(localName))
		{
			case 0 /* tcPrChange */:
			{
				TrackedChangesHandler.processCellChange(reader, props);
				return true;
			}
			case 1 /* cellIns */:
			{
				TrackedChangesHandler.processCellRevision(reader, props, 0);
				return true;
			}
			case 2 /* cellDel */:
			{
				TrackedChangesHandler.processCellRevision(reader, props, 1);
				return true;
			}
		}

		// Returning false tells the caller this element is not handled here, so other handling can
		// take it.
		return false;
	}

	private static final KeywordTable elementLookup = new KeywordTable(
		"tcPrChange", "cellIns", "cellDel");
}
