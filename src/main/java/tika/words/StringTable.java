/*
 * Parses a byte block into up to seven maps from id to string. The leading int divided by 6 gives
 * the entry count. Each entry holds four padded ints and two length-prefixed Unicode strings, and
 * only the id, the flags and the first string are used. Entries with non-zero flags are skipped,
 * and a new table starts whenever a kept id does not descend from the one kept before.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.StreamReader;
import tika.words.internal.TextEncoding;

final class StringTable {
	StringTable(byte[] data) throws Exception {
		StreamReader reader = new StreamReader(new ByteBuffer2(data));
		int entries = reader.readInt() / 6;

		// Starting at MAX_VALUE keeps the first kept entry in table 0 unless its id is MAX_VALUE;
		// ids 5, 3, 1, 4 fill table 0 with 5, 3, 1 and start table 1 at 4.
		int previousId = Integer.MAX_VALUE;
		int index = 0;
		for (int i = 0; i < entries; i++) {
			StringTable.readInt(reader);
			int id = StringTable.readInt(reader);
			int flags = StringTable.readInt(reader);
			StringTable.readInt(reader);
			String str1 = StringTable.readString(reader, data.length);
			StringTable.readString(reader, data.length);
			if (flags != 0) {
				continue;
			}

			// A non-descending id starts the next table.
			if (id >= previousId)
				index++;

			// An eighth table throws instead of growing the array.
			if (index >= tables.length)
				throw new IllegalStateException("Too many string tables.");

			FloatArrayMap table = (FloatArrayMap) tables[index];
			if (table == null) {
				table = new FloatArrayMap<String>();
				tables[index] = table;
			}
			table.set(id, str1);

			previousId = id;
		}
	}

	final String lookup(int tableIndex, int id) {
		FloatArrayMap table = (FloatArrayMap) tables[tableIndex];
		// A table with no kept entries stays null and yields null; a tableIndex outside 0 to 6
		// throws.
		return table != null ? (String) table.get(id) : null;
	}

	/**
	 * Each int is preceded by two shorts that are read and dropped.
	 */
	private static int readInt(StreamReader reader) throws Exception {
		reader.readShort();
		reader.readShort();
		int result = reader.readInt();
		return result;
	}

	private static String readString(StreamReader reader) throws Exception {
		return StringTable.readString(reader, Integer.MAX_VALUE);
	}

	private static String readString(StreamReader reader, int maxBytes) throws Exception {
		byte[] buffer;
		String result;

		reader.readShort();
		reader.readShort();
		int length16 = reader.readInt();

		// The length counts 16-bit units; the long shift keeps the doubled size from overflowing,
		// and that size may not exceed the whole block.
		if (length16 < 1 || (long)length16 << 1 > maxBytes)
			throw new IllegalStateException("Invalid string length.");

		buffer = reader.readBytes(length16 << 1);
		if (buffer.length < 2)
			throw new IllegalStateException("Invalid string length.");

		// An odd unit count leaves the read two bytes short of a four-byte boundary, so two
		// padding bytes are skipped.
		if (length16 % 2 != 0) {
            reader.getStream().setPosition(
            	reader.getStream().getPosition() + 2L);
		}

		// The final two bytes are left out of the text; a length of 4 reads 8 bytes and decodes 6.
		result = TextEncoding.getUnicode().getString(buffer, 0, (buffer.length - 2));

		return result;
	}

	private Object[] tables = new Object[tableCount];

	private static int tableCount = 7;
}
