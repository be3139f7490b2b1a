/*
 * Static helpers for shape XML reading: they report warnings through the XmlReader, with the
 * current local name in the message, and map a shape element name to a numeric id.
 * unexpectedTagError and unexpectedAttributeError also call reader.skipElement() after warning, so
 * reading resumes after the offending element.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

class ShapeXmlHelper {

	protected static void unexpectedTagError(XmlReader reader) {
		unsupportedTagError(reader);
		reader.skipElement();
	}

	protected static void unexpectedAttributeError(XmlReader reader) {
		unexpectedTagOrAttrError(reader);
		reader.skipElement();
	}

	private static void unsupportedTagError(XmlReader reader) {
		reader
				.emitWarning(
						1,
						2,
						MessageFormatter.format(
								"Tag with name '{0}' is not supported.", reader
										.getLocalName()));
	}

	protected static void unexpectedTagOrAttrError(XmlReader reader) {
		reader.emitWarning(
				1 << 24,
				2,
				MessageFormatter.format(
						"Tag or attribute with name '{0}' is unexpected.",
						reader.getLocalName()));
	}

	/**
	 * Only warns, with the given name in the message; unlike the two skipping helpers above, it
	 * leaves the reader where it is.
	 */
	protected static void shapeIgnoredError(XmlReader reader,
			String shapeName) {
		reader.emitWarning(
				1 << 24,
				2,
				MessageFormatter.format("Shape is ignored due to: {0}",
						shapeName));
	}

	protected static int getShapeTagId(String localName) {
		// The name's position in SHAPE_TAG_NAMES picks the id; "pic" at position 10 returns 2, and
		// any position outside 0 to 11 throws.
		switch (SHAPE_TAG_NAMES.indexOf(localName)) {
		case 0:
			return 0;
		case 1:
			return 8;
		case 2:
			return 1;
		case 3:
			return 5;
		case 4:
			return 10;
		case 5:
			return 3;
		case 6:
			return 9;
		case 7:
			return 4;
		case 8:
			return 6;
		case 9:
			return 7;
		case 10:
			return 2;
		case 11:
			return 12;
		default:
			throw new IllegalArgumentException("Unexpected tag name");
		}
	}

	private final static KeywordTable SHAPE_TAG_NAMES = new KeywordTable("sp",
			"wsp", "cxnSp", "lockedCanvas", "wpc", "grpSp", "wgp", "spTree",
			"chart", "relIds", "pic", "graphicFrame");
}
