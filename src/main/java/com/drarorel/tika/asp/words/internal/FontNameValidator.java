/*
 * Builds, once at class load, a two-way map between the byte codes 32 to 255 and the characters
 * the windows-1252 decoder gives them. It then uses that map to check text, decode bytes and write
 * code points as hex digits of a PDF string. The static initialiser fills both maps before any
 * method runs, so isDecodable, decode and isValid only read them, and writeRange looks up one code
 * point per call.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;

/**
 * The single-byte encoding of simple PDF fonts, WinAnsiEncoding: codes 32 to 255 as the Windows
 * Latin-1 code page assigns them. As a {@link ContentWriter} it writes text in that encoding as
 * hex strings and names the encoding in the font dictionary.
 */
public final class FontNameValidator extends ContentWriter
{
	/**
	 * Codes below this are control codes and get no character, so they never enter either map.
	 */
	private static final int FIRST_CHAR = 32;

	/** Code point of each byte; -1 for a byte the code page leaves unassigned or below 32. */
	private static final int[] codePoints = new int[256];

	/** Byte of each code point that has one. */
	private static final HashMap<Integer, Integer> bytes = new HashMap<Integer, Integer>();

	static
	{
		// REPORT makes an unassigned byte throw instead of decoding quietly, and the catch below
		// then leaves that byte at -1.
		CharsetDecoder decoder = Charset.forName("windows-1252").newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		for (int i = 0; i < 256; i++) {
			// Every slot starts at -1, so bytes below 32 and failed decodes both read as not
			// decodable.
			codePoints[i] = -1;
			if (i < FIRST_CHAR)
				continue;
			try {
				CharBuffer chars = decoder.decode(ByteBuffer.wrap(new byte[] { (byte) i }));
				char c = chars.get(0);
				// A decoded replacement character is handled like an unassigned byte and enters
				// neither map.
				if (c != '\uFFFD') {
					codePoints[i] = c;
					// The reverse map is keyed by the UTF-16 char as an int, so isValid can look
					// up a char and writeRange a code point directly.
					bytes.put((int) c, i);
				}
			} catch (CharacterCodingException e) {
				// The code page assigns nothing to this byte; it stays -1.
			}
		}
	}

	/** True when the byte stands for a character in the encoding. */
	static boolean isDecodable(byte value)
	{
		// Masking with 0xFF turns the signed byte into an index from 0 to 255; for example, byte
		// -128 reads slot 128.
		return codePoints[value & 0xFF] >= 0;
	}

	/** The code point of a byte that {@link #isDecodable} accepts. */
	static int decode(byte value)
	{
		return codePoints[value & 0xFF];
	}

	/**
	 * True when every character of the text has a code in the encoding, so a simple font can show
	 * it. Empty text is valid.
	 */
	static boolean isValid(String text)
	{
		for (int i = 0; i < text.length(); i++) {
			// Each UTF-16 unit is checked alone, and the map holds no surrogates, so text with a
			// surrogate pair is never valid.
			if (!bytes.containsKey((int) text.charAt(i)))
				return false;
		}
		return true;
	}

	/** Names the encoding in the font dictionary. */
	@Override
	public final void writeBegin(PdfOutput writer) throws Exception
	{
		writer.writeEntry("/Encoding", "/WinAnsiEncoding");
	}

	/** Opens the hex string of the encoded text. */
	@Override
	public final void writeEnd(PdfOutput writer) throws Exception
	{
		writer.write("<");
	}

	/** Closes the hex string. */
	@Override
	public final void writeEmpty(PdfOutput writer) throws Exception
	{
		writer.write(">");
	}

	/**
	 * Writes the code of the code point; the glyph id is not used. A code point without a code
	 * is written as '?'.
	 */
	@Override
	public final void writeRange(int glyphId, int codepoint, PdfOutput writer) throws Exception
	{
		Integer code = bytes.get(codepoint);
		// A code point with no byte, for example one above U+FFFF, is written as the byte of '?'
		// rather than failing.
		byte value = code != null ? (byte) code.intValue() : (byte) '?';
		writer.write(new String(StringUtil2.toHexChars(value)));
	}
}
