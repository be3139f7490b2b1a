package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.TextEncoding;

final class TextCodec
{
	// Reads a string; the last two bytes are the terminator.
	static String readString(StreamReader reader, int byteCount) throws Exception
	{
		if (byteCount == 0)
			return "";

		byte[] textBytes = reader.readBytes(byteCount);
		// byteCount includes the two terminator bytes, which are dropped. A count of 0 reads
		// nothing.
		return charset.getString(textBytes, 0, byteCount - 2);
	}

	// Writes a string with two bytes per character plus a terminator.
	static int writeEncoded(String text, StreamWriter writer) throws Exception
	{
		// One extra character slot stays zero as the terminator, so "ab" writes 6 bytes.
		byte[] textBytes = new byte[(text.length() + 1) << 1];
		charset.getBytes(text, 0, text.length(), textBytes, 0);
		writer.write(textBytes);
		// Returns the number of bytes written.
		return textBytes.length;
	}

	private static TextEncoding charset = TextEncoding.getUnicode();
}
