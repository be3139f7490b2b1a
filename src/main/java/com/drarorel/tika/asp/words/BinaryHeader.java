package com.drarorel.tika.asp.words;

final class BinaryHeader {
	BinaryHeader(com.drarorel.tika.asp.words.internal.BinaryReader reader) throws Exception {
		int headerSize = reader.readInt();
		version = reader.readInt();
		reader.readInt();
		width = reader.readInt();
		height = reader.readInt();
		depth = reader.readInt();
		reader.readInt();
		reader.readInt();
		reader.readInt();
		// The eight ints already read take 32 bytes; the rest of the header is read and discarded.
		Utf16Strings.readString(reader, headerSize - 32);
	}

	int version, width, height, depth;
}
