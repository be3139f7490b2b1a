/*
 * Reads a table-row properties element into a PropertyCollection, mapping each child's local name
 * through a keyword table to a setter or numeric key, and reads row height attributes in a helper.
 * Unknown children are skipped, and ignored formatting finishes the element with nothing read.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class TableRowPropertiesParser {

	static void parseTableRowProps(PropertyCollection rowProps, Element2 element) {
		XmlReader reader = element.getNodeWriter();

		if (element.getLoadOptions().isFormattingIgnored()) {
			reader.finishSimple();
			return;
		}

		String localName = reader.getLocalName();
		// The loop keeps going while children remain under the element whose local name was
		// captured before the loop.
		while (reader.moveToNextChild(localName)) {
			switch (tagIndex.indexOf(reader.getLocalName())) {
			case 0:
				reader.finishSimple();
				continue;
			case 1:
				rowProps.setProperty(5015, reader.readIntVal());
				continue;
			case 2:
				// The wBefore width is stored twice, as width-before and as property 4251.
				int height = reader.readIntWidth(null);
				rowProps.setWidthBefore(height);
				rowProps.setProperty(4251, height);
				continue;
			case 3:
				rowProps.setWidthAfter(reader.readIntWidth(null));
				continue;
			case 4:
				rowProps.setProperty(5104, reader.readIntVal());
				continue;
			case 5:
				reader.skip();
				continue;
			case 6:
				// The stored value is the inverse of the on/off flag, so an on cantSplit stores
				// false.
				rowProps.setProperty(4360,
						!reader.readOnOffVal());
				continue;
			case 7:
				parseRowHeight(rowProps, reader);
				continue;
			case 8:
				rowProps.setProperty(4040,
						reader.readOnOffVal());
				continue;
			case 9:
				PreferredWidth width;
				if ((width = reader.readOptionalWidth(null)) != null)
					rowProps.setProperty(4290, width);
				continue;
			case 10:
				rowProps.setAlignment(AlignmentParser.toRowAlignment(
						reader.getAttribute("val", null), null));
				continue;
			case 11:
				AnnotationReader.readChangesUnflagged(element, rowProps);
				continue;
			default:
				reader.skip();
			}
		}
	}

	private static void parseRowHeight(PropertyCollection rowProps, XmlReader reader) {
		// flag marks a height seen and flag2 a rule seen; a trHeight with only val sets the height
		// and then rule 0, while one with only h-rule leaves the height untouched.
		boolean flag = false;
		boolean flag2 = false;
		while (reader.moveToNextAttribute()) {
			switch (tagIndex.indexOf(reader.getLocalName())) {
			case 12:
				rowProps.setHeightRule(AlignmentParser.toHeightRule(reader
						.getValue()));
				flag2 = true;
				continue;
			case 13:
				rowProps.setHeight(reader.getIntValue());
				flag = true;
				continue;
			default:
				reader.warn(16777216, 13,
						MessageFormatter.format(
								"Tag or attribute with name '{0}' is unexpected.",
								reader.getLocalName()));
			}
		}

		// a height without an explicit rule resets the rule
		if (flag && !flag2) {
			rowProps.setHeightRule(0);
		}
	}

	private static final KeywordTable tagIndex = new KeywordTable("cnfStyle", "divId", "wBefore",
			"wAfter", "gridBefore", "gridAfter", "cantSplit",
			"trHeight", "tblHeader", "tblCellSpacing", "",
			"annotation", "h-rule", "val");
}
