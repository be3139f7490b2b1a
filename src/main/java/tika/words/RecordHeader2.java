/*
 * Reads and writes a fixed 24-byte header that carries a width and a height.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class RecordHeader2
{
	final void write(final StreamWriter writer) throws Exception	{
		writer.writeByte((byte)0x56);
		writer.writeByte((byte)0);
		writer.writeShort((short)width);
		writer.writeShort((short)height);
		// After the two dimensions come a 0xFFFF short and four zero ints; the reader skips these
		// fields.
		writer.writeShort((short)0xFFFF);
		writer.writeInt(0);
		writer.writeInt(0);
		writer.writeInt(0);
		writer.writeInt(0);
	}
	RecordHeader2() {
		
	}
	RecordHeader2(StreamReader reader) throws Exception {
		reader.readByte();
		reader.readByte();
		// Masking keeps values in 0 to 65535, so a width of 65535, written as short -1, reads back
		// as 65535.
		width = reader.readShort() & 0xFFFF;
		height = reader.readShort() & 0xFFFF;
		reader.readShort();
		reader.readInt();
		reader.readInt();
		reader.readInt();
		reader.readInt();
	}
	int width;
	int height;
}
