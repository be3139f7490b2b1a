/*
 * Parses a binary table of strings and groups them by integer id for later lookup. Each entry is
 * four prefixed ints and two prefixed strings. Only entries whose third int is 0 are kept, keyed
 * by the second int and holding the first string. Entries come in runs of descending ids, and each
 * new run goes to the next of seven buckets, so getString takes both a bucket and an id.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.IdMap2;

final class HyperlinkTable {
	HyperlinkTable(byte[] data) throws Exception {
		BinaryReader reader;
		int id;
		int marker;
		String name;
		// Starting at MAX_VALUE keeps the first id from bumping the bucket, so the first group
		// lands in bucket 0.
		int previousId = Integer.MAX_VALUE;
		int bucket = 0;
		reader = new BinaryReader(new ByteBuffer2(data));
		// The header counts six fields per entry (four ints, two strings), hence the division.
		for (int strCount = reader.readInt32() / 6, i = 0; i < strCount; ++i) {
			readSkippedInt(reader);
			id = readSkippedInt(reader);
			marker = readSkippedInt(reader);
			readSkippedInt(reader);
			name = readString(reader);
			readString(reader);
			// Skipped entries are still fully read so the reader stays aligned on the next entry.
			if (marker != 0) continue;
			// A non-descending id starts the next bucket.
			if (id >= previousId) {
				// Example: ids 5, 3, 1, 4, 2 put 5, 3 and 1 in bucket 0. Then 4 starts bucket 1,
				// which also takes 2. An equal id starts a new bucket too.
				++bucket;
			}
			IdMap2 ids;
			// A seventh restart would index past the seven slots and throw
			// ArrayIndexOutOfBoundsException.
			if ((ids = (IdMap2)this.buckets[bucket]) == null) {
				ids = new IdMap2();
				this.buckets[bucket] = ids;
			}
			ids.set(id, (Object)name);
			previousId = id;

		}
	}
	
	/**
	 * Returns null for a bucket that received no strings; bucket must be 0 to 6.
	 */
	final String getString(int bucket, int idx) {
		IdMap2 ids;
		if ((ids = (IdMap2)this.buckets[bucket]) != null) {
			return (String)ids.get(idx);
		}
		else {
			return null;
		}
	}
	
	private static int readSkippedInt(BinaryReader reader) throws Exception {
		// Each field is preceded by two 16-bit values, which are read and discarded.
		reader.readInt16();
		reader.readInt16();
		int value;
		value = reader.readInt32();
		return value;
	}
	
	private static String readString(BinaryReader reader) throws Exception {
		reader.readInt16();
		reader.readInt16();
		int len = reader.readInt32();
		// The length is in two-byte units; an odd count is followed by 2 padding bytes, e.g.
		// length 3 reads 6 bytes and skips 2.
		byte[] b = reader.readBytes(len << 1);
		if ((len % 2) != 0) {
			reader.getBaseStream().setPosition(reader.getBaseStream().position() + 2L);
		}
		// The last unit is dropped, so the length must be at least 1.
		return Encodings.getUnicode().getString(b, 0, b.length - 2);
	}

	/**
	 * Seven slots, so ids may restart at most six times.
	 */
	private Object[] buckets = new Object[HyperlinkTable.BUCKET_COUNT];
	
	private static int BUCKET_COUNT = 7;
}
