/*
 * Reads nine 32-bit integers and keeps the version, width, height and depth. It then reads and
 * discards a UTF-16 string sized from the header size.
 */
package com.drarorel.tika.asp.words;

final class BinaryHeader {
	BinaryHeader(com.drarorel.tika.asp.words.internal.BinaryReader reader) throws Exception {
		int headerSize = reader.readInt32();
		version = reader.readInt32();
		reader.readInt32();
		width = reader.readInt32();
		height = reader.readInt32();
		depth = reader.readInt32();
		reader.readInt32();
		reader.readInt32();
		reader.readInt32();
		Utf16Strings.readString(reader, headerSize - 32);
	}

	int version, width, height, depth;
}
