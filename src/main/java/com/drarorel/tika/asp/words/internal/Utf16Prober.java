/*
 * Scores a CharsetDetector's input bytes as UTF-16. A byte-order mark gives confidence 100 at
 * once. Otherwise the first 1024 bytes are read as two-byte units, and the byte order with more
 * units whose high byte is zero wins, if the evidence is one-sided enough. null means no match.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * UTF-16 in either byte order: recognised by its byte-order mark (FE FF big-endian, FF FE
 * little-endian, unless FF FE 00 00 starts UTF-32), or else by the zero high bytes that Latin text
 * leaves in every other byte.
 */
final class Utf16Prober extends CharsetProber {

	@Override
	public final String getName() {
		return "UTF-16";
	}

	@Override
	public final CharsetMatch detect(CharsetDetector det) {
		byte[] input = det.getInputBytes();
		int length = det.getInputLength();
		// Fewer than two bytes hold no whole unit.
		if (length < 2)
			return null;

		int b0 = input[0] & 0xFF;
		int b1 = input[1] & 0xFF;
		if (b0 == 0xFE && b1 == 0xFF)
			return new CharsetMatch(100, "UTF-16BE", null);
		if (b0 == 0xFF && b1 == 0xFE) {
			// FF FE followed by two zero bytes is left to the UTF-32 prober, so there is no match
			// here.
			boolean utf32 = length >= 4 && input[2] == 0 && input[3] == 0;
			if (!utf32)
				return new CharsetMatch(100, "UTF-16LE", null);
			return null;
		}

		// Without a mark: count the code units whose high byte is zero and whose low byte is not.
		int units = Math.min(length, SAMPLE_LENGTH) / 2;
		// At most 512 units are read, and an odd last byte is ignored.
		if (units == 0)
			return null;
		int bigEndian = 0;
		int littleEndian = 0;
		for (int i = 0; i < units; i++) {
			int first = input[2 * i] & 0xFF;
			int second = input[2 * i + 1] & 0xFF;
			// Units whose bytes are both zero or both non-zero count for neither order.
			if (first == 0 && second != 0)
				bigEndian++;
			else if (second == 0 && first != 0)
				littleEndian++;
		}

		// The test below needs at least half the units to favour the winner, and allows the other
		// order at most a tenth of the winner's count.
		int best = Math.max(bigEndian, littleEndian);
		int other = Math.min(bigEndian, littleEndian);
		// Most units must point one way and hardly any the other.
		if (best * 2 < units || other * 10 > best)
			return null;
		// With 512 units and 480 favouring one order, 100 * 480 / 512 = 93, less 20, gives 73; the
		// test above keeps the result at 30 or more, and the cap is 80.
		int confidence = Math.min(80, 100 * best / units - 20);
		if (confidence <= 0)
			return null;
		return new CharsetMatch(confidence, bigEndian > littleEndian ? "UTF-16BE" : "UTF-16LE", null);
	}

	private static final int SAMPLE_LENGTH = 1024;
}
