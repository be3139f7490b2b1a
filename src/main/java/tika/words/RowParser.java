package tika.words;

import tika.words.internal.KeywordTable;

final class RowParser {

	static void parseRow(Element2 element, PropertyCollection rowProps)
			throws Exception {
		PropertyCollection collection = 
				(PropertyCollection) rowProps.deepClone();

		Row row = new Row(element.getDocument(), collection);

		element.enterNode(row);

		XmlReader reader;
		String localName = (reader = element.getNodeWriter()).getLocalName();
		while (reader.moveToNextChild(localName)) {
			parseRowChild(element, collection);
		}

		element.leaveNode(6);

		if (!element.getLoadOptions().isFormattingIgnored()) {
			CellReader.finishRow(row, element.tables);
		}
	}

	private static void parseRowChild(Element2 element, PropertyCollection rowProps)
			throws Exception {
		XmlReader reader = element.getNodeWriter();

		if (element.isCustomXml()) {
			element.reportWarning(1, 13,
					"Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");
			return;
		}

		switch (tagIndex.indexOf(reader.getLocalName())) {
		case 0:
			TablePropertiesReader2.readTablePropertiesExtra(rowProps, element);
			return;
		case 1:
			TableRowPropertiesParser.parseTableRowProps(rowProps, element);
			return;
		case 2:
			WordReaders.getTextHandler().read(element);
			return;
		case 3:
			AnnotationReader.readMarkup(element);
			return;
		case 4:
			NodeUtils.readPermStart(element);
			return;
		case 5:
			NodeUtils.readPermEnd(element);
			return;
		}

		// unknown wrapper element: descend into its children
		String localName = reader.getLocalName();
		while (reader.moveToNextChild(localName)) {
			parseRowChild(element, rowProps);
		}
	}

	private static final KeywordTable tagIndex = new KeywordTable("", "", "", "annotation",
			"permStart", "permEnd");
}
