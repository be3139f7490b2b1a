package tika.words;

import tika.words.internal.CollectionUtil;

/**
 * Represents an OLE compound file header.
 */
final class OleHeader2 {
	private OleHeader2() {
	}

	/** Parses the header */
	static OleHeader2 parse(byte[] fileHeader) {
		OleHeader2 header = new OleHeader2();
		// Reads at byte offsets 0 and 4, which must lie within fileHeader.
		CollectionUtil.readInt(fileHeader, 0);
		CollectionUtil.readInt(fileHeader, 4);

		return header;
	}
}
