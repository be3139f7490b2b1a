/*
 * Scores input bytes as UTF-32. A byte-order mark settles it with confidence 100. Otherwise every
 * four-byte unit is read in both byte orders, score rates each order, and the higher one wins.
 * null means neither order scored.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * UTF-32 in either byte order: recognised by its byte-order mark (00 00 FE FF big-endian,
 * FF FE 00 00 little-endian), or else by four-byte units that are all valid code points.
 */
final class Utf32Prober extends CharsetProber {

	@Override
	public final String getName() {
		return "UTF-32";
	}

	@Override
	public final CharsetMatch detect(CharsetDetector det) {
		byte[] input = det.getInputBytes();
		int length = det.getInputLength();
		// Under four bytes there is no unit to read.
		if (length < 4)
			return null;

		// Both marks go through the one reader: 00 00 FE FF reads as 0xFEFF big-endian, and FF FE
		// 00 00 reads as 0xFEFF little-endian.
		if (unit(input, 0, true) == 0xFEFF)
			return new CharsetMatch(100, "UTF-32BE", null);
		if (unit(input, 0, false) == 0xFEFF)
			return new CharsetMatch(100, "UTF-32LE", null);

		// Bytes past the last whole unit are ignored; unlike the UTF-16 prober, the whole input is
		// scanned.
		int units = length / 4;
		int confidenceBig = score(input, units, true);
		int confidenceLittle = score(input, units, false);
		if (confidenceBig == 0 && confidenceLittle == 0)
			return null;
		// A tie goes to big-endian.
		return confidenceBig >= confidenceLittle
				? new CharsetMatch(confidenceBig, "UTF-32BE", null)
				: new CharsetMatch(confidenceLittle, "UTF-32LE", null);
	}

	/**
	 * Every unit must be a code point outside the surrogates; text of only a few units, or with
	 * any bad unit, scores low or 0.
	 */
	private static int score(byte[] input, int units, boolean bigEndian) {
		int valid = 0;
		int invalid = 0;
		for (int i = 0; i < units; i++) {
			long ch = unit(input, 4 * i, bigEndian);
			// A value above the last code point, or one inside the surrogate range, counts as
			// invalid.
			if (ch > 0x10FFFF || (ch >= 0xD800 && ch <= 0xDFFF))
				invalid++;
			else
				valid++;
		}
		// Examples: 8 valid units give 80, 2 valid units give 25, 100 valid and 5 invalid give 10,
		// and 10 valid and 1 invalid give 0.
		if (invalid == 0 && valid > 3)
			return 80;
		if (invalid == 0 && valid > 0)
			return 25;
		if (valid > invalid * 10)
			return 10;
		return 0;
	}

	private static long unit(byte[] input, int offset, boolean bigEndian) {
		// The bytes are widened to long, so 0xFF shifted left by 24 stays positive and the unit
		// compares correctly against 0x10FFFF.
		long b0 = input[offset] & 0xFF;
		long b1 = input[offset + 1] & 0xFF;
		long b2 = input[offset + 2] & 0xFF;
		long b3 = input[offset + 3] & 0xFF;
		return bigEndian ? (b0 << 24) | (b1 << 16) | (b2 << 8) | b3 : (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
	}
}
