package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Reads a table row (w:tr) into a new Row: its property exceptions (tblPrEx), its row properties
 * (trPr), its cells (tc), and bookmarks, comments and permissions met between them.
 */
final class RowReader {

	/**
	 * The row starts from a copy of the table's row properties (what tblPr gave), so tblPrEx and
	 * trPr change this row only. Once read, the row's cell widths are fitted to the table grid.
	 */
	static void readRow(XmlDocumentReaderBase element, PropertyCollection rowProps)
			throws Exception {
		PropertyCollection collection = (PropertyCollection) rowProps.deepClone();

		Row row = new Row(element.getDocument(), collection);

		element.pushCompositeNode(row);

		XmlReader reader;
		String localName = (reader = element.getNodeBuilder()).getLocalName();
		while (reader.moveToNextChild(localName)) {
			readRowChild(element, collection);
		}

		element.popNodeOfType(NodeType.ROW);

		if (!element.getLoadOptions().hasDocumentMode()) {
			CellReader.updateRowGrid(row, element.pendingTables);
		}
	}

	static void readRowChild(XmlDocumentReaderBase element, PropertyCollection rowProps)
			throws Exception {
		XmlReader reader = element.getNodeBuilder();

		if (element.isAtStoryEnd()) {
			element.emitWarning(WarningType.DATA_LOSS, WarningSource.WORD_ML,
					"Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");
			return;
		}

		switch (tagIndex.indexOf(reader.getLocalName())) {
		case 0: // tblPrEx
			TablePropertiesReader.readTablePrEx(rowProps, element);
			return;
		case 1: // trPr
			RowPropertiesReader.read(element, rowProps);
			return;
		case 2: // tc
			DocumentReaderFactory.getSectionReader().read(element);
			return;
		case 3:
			AnnotationDispatcher.readBookmarkOrComment(element);
			return;
		case 4:
			NodeUtils.readPermStart(element);
			return;
		case 5:
			NodeUtils.readPermEnd(element);
			return;
		// Content controls and custom XML around cells.
		case 6:
			DocumentReaderFactory.newTypeFourNode(rowProps).readTag(element);
			return;
		case 7:
			DocumentReaderFactory.newTypeFourFactory(rowProps).readCustomXml(element);
			return;
		// Range marks between cells.
		case 8:
			NodeUtils.readBookmarkStart(element);
			return;
		case 9:
			NodeUtils.readBookmarkEnd(element);
			return;
		case 10:
			CommentsReader.readCommentRangeStart(element);
			return;
		case 11:
			CommentsReader.readCommentRangeEnd(element);
			return;
		}

		// An unknown wrapper element: its children are read as row children.
		String localName = reader.getLocalName();
		while (reader.moveToNextChild(localName)) {
			readRowChild(element, rowProps);
		}
	}

	private static final KeywordTable tagIndex = new KeywordTable("tblPrEx", "trPr", "tc", "annotation",
			"permStart", "permEnd", "sdt", "customXml", "bookmarkStart", "bookmarkEnd",
			"commentRangeStart", "commentRangeEnd");
}
