/*
 * Reads the "contents" stream. It skips a leading int and an unsigned short, then reads a flag
 * word. A PropertyReader reads a fixed series of int, string and blob fields, each tied to a flag
 * bit and a numeric id.
 */
package tika.words;

import tika.words.internal.ContentSource;
import tika.words.internal.StreamReader;

final class DocumentProperties extends Forms2OleControl {
	DocumentProperties(ContentSource source) throws Exception {
		this(new StreamReader(source.openStream("contents")));
	}

	DocumentProperties(StreamReader reader) throws Exception {
		reader.readInt();
		reader.readUShort();
		int flags = (int) reader.readUInt();
		PropertyReader props = new PropertyReader(reader, FontNameCollector);
		props.flagBits = flags;
		props.readInt(1, 4, 31000);
		props.readInt(2, 4, 31005);
		props.readInt(4, 4, 31010);
		// Kept because it is the length given to readString below, so it must be read before the
		// string.
		int lengthValue = props.readInt(8, 4, 31999);
		props.readInt(16, 4, 31040);
		props.readInt(64, 1, 31045);
		props.readInt(128, 4, 31050);
		props.readInt(256, 2, 31020);
		props.readInt(512, 2, 31055);
		props.readInt(1024, 2, 31060);
		props.readInt(2048, 2, 31065);
		props.readInt(4096, 2, 31070);
		props.readString(flags & 8, lengthValue, 31015);
		props.readBlob(flags & 32, 8, 31025);
	}

	@Override
	final int getFormatVersion() {
		return 1;
	}
}
