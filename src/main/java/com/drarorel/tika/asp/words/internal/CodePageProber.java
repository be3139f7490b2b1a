/*
 * Scores a single-byte code page against a detector's filtered bytes. The constructor decodes each
 * byte 0x80-0xFF once into a lookup table. detect classifies every high byte through that table as
 * undefined, letter or symbol, and counts ASCII letters. It then computes a confidence by a Latin
 * or a non-Latin rule. Subclasses supply the code page name, language and frequent letters, and
 * can override hasCase.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.text.Normalizer;

/**
 * A single-byte code page (a Windows or DOS code page): the bytes 0x80-0xFF are read through the
 * code page's table and scored by the letters they give. For a code page of a script of its own
 * (Cyrillic, Greek, Hebrew, Arabic) the score is the share of the letters that are among the most
 * frequent letters of its language, which make up about half of running text, as Koi8Prober does;
 * for a Latin code page, where only the accented letters are high bytes, it is the share of the
 * high bytes that are accented letters of its languages. Bytes the code page does not define rule
 * it out; symbols (box drawing, punctuation) among the high bytes lower the score.
 */
abstract class CodePageProber extends CharsetProber {

	/**
	 * @param charsetName the Java name of the code page
	 * @param language    the ISO code of the language the letters are frequent in, or null
	 * @param frequent    the most frequent letters of the language, in lower case
	 * @param latin       a Latin code page: ASCII letters carry the text, high bytes the accents
	 */
	protected CodePageProber(String charsetName, String language, String frequent, boolean latin) {
		this.charsetName = charsetName;
		this.language = language;
		this.frequent = frequent;
		this.latin = latin;
		// Charset.forName throws for a name the JVM does not know, so an unsupported code page
		// fails at construction.
		this.table = buildTable(Charset.forName(charsetName));
	}

	@Override
	public final String getName() {
		return charsetName;
	}

	@Override
	public final String getLanguage() {
		return language;
	}

	@Override
	public final CharsetMatch detect(CharsetDetector det) {
		byte[] text = det.getFilteredBuffer();
		int length = det.getFilteredLength();
		int high = 0, undefined = 0, letters = 0, lower = 0, frequentCount = 0, symbols = 0, asciiLetters = 0;
		for (int i = 0; i < length; i++) {
			int b = text[i] & 0xFF;
			if (b < 0x80) {
				if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z')
					asciiLetters++;
				continue;
			}
			high++;
			char c = table[b - 0x80];
			if (c == UNDEFINED) {
				undefined++;
			} else if (Character.isLetter(c) || Character.getType(c) == Character.NON_SPACING_MARK) {
				letters++;
				if (!Character.isUpperCase(c))
					lower++;
				if (isFrequent(c))
					frequentCount++;
			} else {
				symbols++;
			}
		}
		// More than 5% undefined bytes rules the page out. For example, with 40 high bytes, 3
		// undefined (60 > 40) rejects it, while 2 (40) does not.
		if (high == 0 || undefined * 20 > high)
			return null;

		int confidence;
		if (latin) {
			// The condition holds when high bytes exceed a third of ASCII letters plus high bytes;
			// for example, 100 letters and 60 high bytes give 180 > 160. The resulting 5 is below
			// the final threshold of 10, so no match is returned.
			if (high * 3 > asciiLetters + high)
				// Mostly high bytes: a script other than Latin.
				confidence = 5;
			else
				confidence = 20 + (60 * frequentCount) / high;
			if (symbols * 4 > high)
				confidence /= 2;
		} else {
			if (letters == 0)
				return null;
			// For example, half the letters being frequent gives 70; the score is capped at 95.
			confidence = Math.min(95, (140 * frequentCount) / letters);
			// In a cased script running text is mostly lower case.
			if (hasCase() && lower * 5 < letters * 3)
				confidence /= 2;
			if (symbols * 10 > letters)
				confidence /= 2;
		}
		// Any score below 10 gives no match rather than a weak one.
		return confidence < 10 ? null : new CharsetMatch(this, confidence);
	}

	/** Whether the letters of the code page have upper and lower case (Hebrew and Arabic do not). */
	protected boolean hasCase() {
		return true;
	}

	/**
	 * A frequent letter of the language; presentation forms (as the Arabic DOS code page has)
	 * count as the letter they show.
	 */
	private boolean isFrequent(char c) {
		// Combining marks count as frequent only on Latin pages, where they carry accents.
		if (Character.getType(c) == Character.NON_SPACING_MARK)
			return latin;
		// NFKC folds presentation forms to their base letter; anything that does not fold to a
		// single character never counts.
		String letter = Normalizer.normalize(String.valueOf(Character.toLowerCase(c)), Normalizer.Form.NFKC);
		return letter.length() == 1 && frequent.indexOf(letter.charAt(0)) >= 0;
	}

	/** The characters of the bytes 0x80-0xFF; UNDEFINED for a byte the code page leaves out. */
	private static char[] buildTable(Charset charset) {
		char[] table = new char[128];
		CharsetDecoder decoder = charset.newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		for (int b = 0x80; b <= 0xFF; b++) {
			char c = UNDEFINED;
			try {
				// The decoder is reset before each byte, and REPORT makes an unmappable byte throw
				// rather than decode to a replacement.
				CharBuffer chars = decoder.reset().decode(ByteBuffer.wrap(new byte[] { (byte) b }));
				// Control characters and multi-character results are also left UNDEFINED.
				if (chars.length() == 1 && !Character.isISOControl(chars.charAt(0)))
					c = chars.charAt(0);
			} catch (CharacterCodingException e) {
				// The byte is not defined in the code page.
			}
			table[b - 0x80] = c;
		}
		return table;
	}

	private static final char UNDEFINED = '\uFFFF';

	private final String charsetName;
	private final String language;
	private final String frequent;
	private final boolean latin;
	private final char[] table;
}
