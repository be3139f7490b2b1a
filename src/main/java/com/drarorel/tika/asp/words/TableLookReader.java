/*
 * Builds a table-look bit mask from the attributes of the element the reader is on. It starts from
 * a default mask, replaces it with the converted hex `val` attribute if one is given, and then
 * lets each named flag attribute set or clear its own bit.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/// <summary>
/// Helper class that parses the flags within w:tblLook tag.
/// </summary>
final class TableLookReader {
	static int readTableLook(XmlReader reader, DocumentCompliance compliance) {
		// The default 672 equals 512 + 128 + 32, which are the bits written for noHBand
		// (inverted), firstColumn and firstRow.
		int mask = 672;
		String val = reader.getAttribute("val", null);
		if (StringUtil2.isNotEmpty(val))
			mask = PropertyCollection.convertTableLook(SdtLockMode.parseHexInt(val));

		while (reader.moveToNextAttribute()) {
			// Each index is a position in elementNames. For example, "lastRow" is index 3 and sets
			// bit 64. Unlisted attributes, including `val`, fall to default and are skipped.
			switch (elementNames.indexOf(reader.getLocalName())) {
			default:
				continue;
			case 0:
				compliance.ensureBasicCompliance();
				mask = NodeUtils.setFlag(mask, 32, reader.getValueAsBoolean());
				break;
			case 1:
				compliance.ensureBasicCompliance();
				mask = NodeUtils.setFlag(mask, 128, reader.getValueAsBoolean());
				break;
			case 2:
				compliance.ensureBasicCompliance();
				mask = NodeUtils.setFlag(mask, 256, reader.getValueAsBoolean());
				break;
			case 3:
				compliance.ensureBasicCompliance();
				mask = NodeUtils.setFlag(mask, 64, reader.getValueAsBoolean());
				break;
			case 4:
				compliance.ensureBasicCompliance();
				// The two no-band attributes are inverted. noHBand="1" clears bit 512, and
				// noHBand="0" sets it.
				mask = NodeUtils.setFlag(mask, 512, !reader.getValueAsBoolean());
				break;
			case 5:
				compliance.ensureBasicCompliance();
				mask = NodeUtils.setFlag(mask, 1024, !reader.getValueAsBoolean());
				break;
			}
		}
		return mask;
	}

	/**
	 * The order of these names must match the case numbers above.
	 */
	private static final KeywordTable elementNames = new KeywordTable("firstRow", "firstColumn", "lastColumn", "lastRow",
			"noHBand", "noVBand");

}
