/*
 * Decides how likely a sample from the CharsetDetector is UTF-8. One pass skips ASCII and counts
 * well-formed multi-byte sequences as valid, and stray or interrupted ones as invalid. The two
 * counts, together with a byte-order mark, then choose a confidence, and a confidence of 0 yields
 * no match.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * UTF-8: a byte-order mark, or multi-byte sequences that are all well formed. Plain ASCII fits
 * too, with a low confidence, since it is also valid UTF-8.
 */
final class Utf8Prober extends CharsetProber {

	@Override
	public final String getName() {
		return "UTF-8";
	}

	@Override
	public final CharsetMatch detect(CharsetDetector det) {
		byte[] input = det.getInputBytes();
		int length = det.getInputLength();
		boolean hasBom = length >= 3 && (input[0] & 0xFF) == 0xEF && (input[1] & 0xFF) == 0xBB
				&& (input[2] & 0xFF) == 0xBF;

		int valid = 0;
		int invalid = 0;
		// Scanning starts after the mark so that its three bytes are not counted as a sequence.
		int i = hasBom ? 3 : 0;
		while (i < length) {
			int b = input[i] & 0xFF;
			if (b < 0x80) {
				i++;
				continue;
			}
			int trail = trailCount(b);
			if (trail == 0) {
				// A stray continuation byte or a byte that never starts a sequence.
				invalid++;
				i++;
				continue;
			}
			int j = 1;
			// A sequence cut off by the end of the sample is neither counted good nor bad.
			while (j <= trail && i + j < length && ((input[i + j] & 0xC0) == 0x80))
				j++;
			// j passes trail only when every continuation byte was found; otherwise i += j resumes
			// at the byte that broke the sequence, so that byte is read again as a possible lead.
			if (j > trail)
				valid++;
			else if (i + j < length)
				invalid++;
			i += j;
		}

		int confidence;
		// For example, C3 A9 41 gives valid 1 and invalid 0, and so 80; four such sequences give
		// 100, and pure ASCII gives 15.
		if (hasBom && invalid == 0)
			confidence = 100;
		else if (hasBom && valid > invalid * 10)
			confidence = 80;
		else if (valid > 3 && invalid == 0)
			confidence = 100;
		else if (valid > 0 && invalid == 0)
			confidence = 80;
		else if (valid == 0 && invalid == 0)
			confidence = 15;
		else if (valid > invalid * 10)
			confidence = 25;
		else
			confidence = 0;

		return confidence == 0 ? null : new CharsetMatch(this, confidence);
	}

	/** The number of continuation bytes a lead byte asks for; 0 when it cannot lead. */
	private static int trailCount(int lead) {
		if (lead >= 0xC2 && lead <= 0xDF)
			return 1;
		if (lead >= 0xE0 && lead <= 0xEF)
			return 2;
		if (lead >= 0xF0 && lead <= 0xF4)
			return 3;
		return 0;
	}
}
