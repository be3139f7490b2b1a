/*
 * Scores a buffer as Western European single-byte text from one pass of counts over the detector's
 * filtered bytes. When the detector reports C1 bytes, it names the match windows-1252 instead of
 * ISO-8859-1.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * ISO-8859-1 (windows-1252 when the data holds bytes 0x80-0x9F, which are printable there):
 * Western European text. Text with no byte above 0x7F fits too, with a confidence below
 * UTF-8's for plain ASCII. Otherwise the score is the share of high bytes that stand in words,
 * as the accented letters of Western European languages do; control bytes and letters standing
 * alone lower it.
 */
final class Latin1Prober extends CharsetProber {

	@Override
	public final String getName() {
		return "ISO-8859-1"; //$NON-NLS-1$
	}

	@Override
	public final CharsetMatch detect(CharsetDetector det) {
		byte[] text = det.getFilteredBuffer();
		int length = det.getFilteredLength();
		int high = 0, inWord = 0, controls = 0, asciiLetters = 0;
		for (int i = 0; i < length; i++) {
			int b = text[i] & 0xFF;
			// Controls other than tab, CR, LF and FF count against the text; printable ASCII that
			// is not a letter is not counted at all.
			if (b < 0x20 && b != '\t' && b != '\r' && b != '\n' && b != '\f') {
				controls++;
			} else if (isAsciiLetter(b)) {
				asciiLetters++;
			} else if (b >= 0x80) {
				high++;
				// A high byte counts as in a word when it is a Latin letter with a letter or an
				// apostrophe directly before or after it.
				if (isLatinLetter(b, det.hasC1Bytes())
						&& (i > 0 && isWordByte(text[i - 1] & 0xFF, det.hasC1Bytes())
						|| i + 1 < length && isWordByte(text[i + 1] & 0xFF, det.hasC1Bytes())))
					inWord++;
			}
		}
		// More than 2% control bytes rules the text out; for example, 3 controls in 100 bytes do.
		if (length == 0 || controls * 50 > length)
			return null;

		int confidence;
		// Pure ASCII scores 10 if it has letters. High bytes above a third of letters plus high
		// bytes score 5. Otherwise the score runs from 30 to 90, so 8 of 10 high bytes in words
		// give 30 + 48 = 78.
		if (high == 0)
			confidence = asciiLetters > 0 ? 10 : 0;
		else if (high * 3 > asciiLetters + high)
			// Mostly high bytes: a script other than Latin.
			confidence = 5;
		else
			confidence = 30 + (60 * inWord) / high;
		if (confidence <= 0)
			return null;
		return new CharsetMatch(confidence, det.hasC1Bytes() ? "windows-1252" : getName(), null);
	}

	private static boolean isAsciiLetter(int b) {
		return b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z';
	}

	/** Letters of ISO-8859-1 (0xC0-0xFF without the signs 0xD7 and 0xF7) and of windows-1252's 0x80-0x9F. */
	private static boolean isLatinLetter(int b, boolean windows) {
		if (b >= 0xC0)
			return b != 0xD7 && b != 0xF7;
		if (b == 0xAA || b == 0xBA)
			return true;
		return windows && (b == 0x8A || b == 0x8C || b == 0x8E || b == 0x9A || b == 0x9C || b == 0x9E || b == 0x9F);
	}

	private static boolean isWordByte(int b, boolean windows) {
		return isAsciiLetter(b) || isLatinLetter(b, windows) || b == '\'';
	}
}
