/*
 * Reads and writes strings through the Unicode codec with a two-byte tail: writeString leaves two
 * trailing zero bytes and returns the total count, and readString decodes all but the last two
 * bytes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class Utf16Strings
{
	/**
	 * 从二进制流读取字符串
	 */
	static String readString(BinaryReader reader, int byteCount) throws Exception
	{
		if (byteCount == 0) return "";
		
		byte[] bytes = reader.readBytes(byteCount);
		return codec.getString(bytes, 0, byteCount - 2);
	}

	/**
	 * 写入字符串
	 */
	static int writeString(String text, LittleEndianWriter writer) throws Exception
	{
		byte[] bytes;
		// Shift binds looser than addition, so "ab" allocates (2 + 1) << 1 = 6 bytes, leaving the
		// last two at zero.
		codec.getBytes(text, 0, text.length(), bytes = new byte[text.length() + 1 << 1], 0);
		writer.writeBytes(bytes);
		return bytes.length;
	}

	/**
	 * UTF16格式编码器
	 */
	private static Encodings codec = Encodings.getUnicode();
}
