/*
 * Scores a buffer as KOI8-R in one pass over the detector's filtered bytes, counting letters,
 * lower-case letters, frequent letters and other high bytes, then turns those counts into a
 * confidence; detect returns null when there are no letters or the result is too weak.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * KOI8-R: Russian text. Bytes 0xC0-0xFF are the Cyrillic letters, lower case first (unlike
 * windows-1251, where upper case comes first). The score is the share of the letters that are
 * the ten most frequent lower-case letters of Russian (о е а и н т с р в л), which make up about
 * half of running text; text mostly in upper case, or with many box-drawing bytes (0x80-0xBF),
 * scores lower.
 */
final class Koi8Prober extends CharsetProber {

	/** о е а и н т с р в л in KOI8-R. */
	private static final int[] FREQUENT = {0xCF, 0xC5, 0xC1, 0xC9, 0xCE, 0xD4, 0xD3, 0xD2, 0xD7, 0xCC};

	@Override
	public final String getName() {
		return "KOI8-R"; //$NON-NLS-1$
	}

	@Override
	public final String getLanguage() {
		return "ru";
	}

	@Override
	public final CharsetMatch detect(CharsetDetector det) {
		byte[] text = det.getFilteredBuffer();
		int length = det.getFilteredLength();
		int letters = 0, lower = 0, frequent = 0, other = 0;
		for (int i = 0; i < length; i++) {
			int b = text[i] & 0xFF;
			if (b >= 0xC0) {
				letters++;
				// 0xC0-0xDF are the lower-case half and 0xE0-0xFF the upper-case half.
				if (b < 0xE0)
					lower++;
				for (int f : FREQUENT) {
					if (b == f) {
						frequent++;
						break;
					}
				}
			} else if (b >= 0x80 && b != 0xA3 && b != 0xB3) { // ё and Ё are letters too
				other++;
			}
		}
		if (letters == 0)
			return null;

		// Example: 50 frequent bytes among 100 letters give 140*50/100 = 70; the cap of 95 is
		// reached at about 68% frequent letters.
		int confidence = Math.min(95, (140 * frequent) / letters);
		// Halved when under 60% of the letters are lower case, and halved again when other high
		// bytes exceed a tenth of the letters, so 70 can fall to 17; anything under 10 gives null.
		if (lower * 5 < letters * 3)
			confidence /= 2;
		if (other * 10 > letters)
			confidence /= 2;
		return confidence < 10 ? null : new CharsetMatch(this, confidence);
	}
}
