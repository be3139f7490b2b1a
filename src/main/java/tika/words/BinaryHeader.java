package tika.words;

import tika.words.internal.StreamReader;

final class BinaryHeader {
	/**
	 * A headerSize below 32 is rejected. The trailing headerSize - 32 part is read as a string and
	 * discarded.
	 */
	BinaryHeader(StreamReader reader) throws Exception {
		int headerSize = reader.readInt();
		if (headerSize < 32) {
			throw new IllegalStateException("Unexpected header size.");
		}
		this.version = reader.readInt();
		reader.readInt();
		this.width = reader.readInt();
		this.height = reader.readInt();
		this.depth = reader.readInt();
		reader.readInt();
		reader.readInt();
		reader.readInt();
		TextCodec.readString(reader, headerSize - 32);
	}

	int version;
	int width;
	int height;
	int depth;
}
