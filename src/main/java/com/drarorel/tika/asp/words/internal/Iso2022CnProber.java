/*
 * Proposes ISO-2022-CN, language zh, when the detector's filtered bytes contain sequences from
 * this prober's escape table. detect passes the filtered buffer, its length and the table to
 * Iso2022Prober.scoreEscapes, and uses the resulting score directly as the match confidence. The
 * entries differ in length, from two-byte shifts to four-byte designations, so the table is an
 * array of arrays rather than fixed-width records.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * ISO-2022-CN: 7-bit Chinese text that switches character sets by escape sequences.
 */
final class Iso2022CnProber extends Iso2022Prober {

	@Override
	public final String getName() {
		return "ISO-2022-CN"; //$NON-NLS-1$
	}

	@Override
	public final String getLanguage() {
		return "zh";
	}

	@Override
	public final CharsetMatch detect(CharsetDetector det) {
		int confidence = Iso2022Prober.scoreEscapes(det.getFilteredBuffer(), det.getFilteredLength(), escapeSequences);
		// A score of 0 yields null, so the detector skips this prober.
		return confidence == 0 ? null : new CharsetMatch(this, confidence);
	}

	/**
	 * The designations and single shifts ISO-2022-CN uses, each starting with ESC.
	 */
	private byte[][] escapeSequences = {
		{0x1B, 0x24, 0x29, 0x41}, // GB 2312-80
		{0x1B, 0x24, 0x29, 0x47}, // CNS 11643-1992 plane 1
		{0x1B, 0x24, 0x2A, 0x48}, // CNS 11643-1992 plane 2
		{0x1B, 0x24, 0x29, 0x45}, // ISO-IR-165
		{0x1B, 0x24, 0x2B, 0x49}, // CNS 11643-1992 plane 3
		{0x1B, 0x24, 0x2B, 0x4A}, // CNS 11643-1992 plane 4
		{0x1B, 0x24, 0x2B, 0x4B}, // CNS 11643-1992 plane 5
		{0x1B, 0x24, 0x2B, 0x4C}, // CNS 11643-1992 plane 6
		{0x1B, 0x24, 0x2B, 0x4D}, // CNS 11643-1992 plane 7
		{0x1B, 0x4E},             // SS2
		{0x1B, 0x4F}              // SS3
	};
}
