/*
 * Parses one directory entry: a length-prefixed name decoded with the default text encoding, then
 * a local flag, an offset and a length, all stored as variable-length integers.
 */
package tika.words;

final class ChmDirectoryEntry
{
	private String name;
	private boolean isLocal;
	private long offset;
	private long length;

	private ChmDirectoryEntry(String name, boolean isLocal, long offset, long length)
	{
		this.name = name;
		this.isLocal = isLocal;
		this.offset = offset;
		this.length = length;
	}

	static ChmDirectoryEntry read(tika.words.internal.StreamReader reader) throws Exception
	{
		long nameLength;
		// A name length larger than an int can hold is rejected as malformed before any name bytes
		// are read.
		if ((nameLength = readEncodedLong(reader)) > 2147483647L)
			throw new IllegalStateException("Directory entry has malformed data.");
		byte[] nameBytes = reader.readBytes((int)nameLength);
		String str;
		// One leading slash is stripped from the name.
		if ((str = tika.words.internal.StringUtil.normalize(tika.words.internal.TextEncoding.getDefault().getString(nameBytes))).startsWith("/"))
			str = str.substring(1);
		// Only an encoded value of exactly 1 marks the entry as local.
		boolean local = readEncodedLong(reader) == 1L;
		long entryOffset = readEncodedLong(reader);
		long entryLength = readEncodedLong(reader);
		return new ChmDirectoryEntry(str, local, entryOffset, entryLength);
	}

	final String getName()
	{
		return name;
	}

	final boolean isLocal()
	{
		return isLocal;
	}

	final long getOffset()
	{
		return offset;
	}

	final long getLength()
	{
		return length;
	}

	// variable-length big-endian integer, 7 bits per byte, high bit marks continuation
	private static long readEncodedLong(tika.words.internal.StreamReader reader) throws Exception
	{
		long value = 0L;
		byte b = reader.readByte();
		int count = 1;
		while (b < 0)
		{
			// At most nine bytes are accepted; a ninth byte that still has its high bit set
			// throws.
			if (count == 9)
				throw new IllegalStateException("Directory entry has malformed data.");
			value = (value << 7) + (b & 0x7F);
			b = reader.readByte();
			count++;
		}
		// The last byte has a clear high bit, so it is added unmasked; e.g. bytes 0x81 0x05 give
		// (1<<7)+5 = 133.
		return (value << 7) + b;
	}
}
