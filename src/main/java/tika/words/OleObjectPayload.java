/*
 * Reads a presentation payload and picks its subtype, which writes itself back through
 * writePayload. Fewer than eight bytes, format ID 0, or an unlisted format name give an empty
 * payload; any other ID except 5 throws.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

abstract class OleObjectPayload {
	abstract void writePayload(StreamWriter writer) throws Exception;

	static OleObjectPayload readPayload(StreamReader reader) throws Exception {
		// Eight bytes cover the two 32-bit reads before the format name.
		if (!CollectionUtil.hasBytes(reader, 8))
			return new OleEmptyPayload();
		// The first value is skipped
		reader.readInt32();

		int formatID = reader.readInt32();
		if (formatID == 0)
			return new OleEmptyPayload();
		else if (formatID != 5)
			throw new IllegalStateException(
					"Unexpected FormatID value, PresentationObject is corrupted.");

		String formatName = OleStreamUtil.readString(reader);
		switch (formatKeywords.indexOf(formatName)) {
		case 0:
			return new MetafileBlob(reader);
		default:
			return new OleEmptyPayload();
		}
	}

	private static final KeywordTable formatKeywords = new KeywordTable(
			"METAFILEPICT");

}
