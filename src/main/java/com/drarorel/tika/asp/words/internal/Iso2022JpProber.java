/*
 * Proposes ISO-2022-JP, language ja, when the detector's filtered bytes contain sequences from
 * this prober's escape table. detect hands the filtered buffer, its length and the table to the
 * shared Iso2022Prober.scoreEscapes, and the nonzero score becomes the match confidence as is. The
 * entries are three or four bytes long, so each is kept as its own array.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * ISO-2022-JP: 7-bit Japanese text that switches character sets by escape sequences.
 */
final class Iso2022JpProber extends Iso2022Prober {

	@Override
	public final String getName() {
		return "ISO-2022-JP"; //$NON-NLS-1$
	}

	@Override
	public final String getLanguage() {
		return "ja";
	}

	@Override
	public final CharsetMatch detect(CharsetDetector det) {
		int confidence = Iso2022Prober.scoreEscapes(det.getFilteredBuffer(), det.getFilteredLength(), escapeSequences);
		// A score of 0 yields null, so the detector skips this prober.
		return confidence == 0 ? null : new CharsetMatch(this, confidence);
	}

	/**
	 * The designations ISO-2022-JP (and its -1 and -2 forms) use, each starting with ESC.
	 */
	private byte[][] escapeSequences = {
		{0x1B, 0x24, 0x28, 0x43}, // KS X 1001:1992
		{0x1B, 0x24, 0x28, 0x44}, // JIS X 0212-1990
		{0x1B, 0x24, 0x40},       // JIS C 6226-1978
		{0x1B, 0x24, 0x41},       // GB 2312-80
		{0x1B, 0x24, 0x42},       // JIS X 0208-1983
		{0x1B, 0x26, 0x40},       // JIS X 0208-1990, 1997
		{0x1B, 0x28, 0x42},       // ASCII
		{0x1B, 0x28, 0x48},       // JIS-Roman
		{0x1B, 0x28, 0x49},       // half-width katakana
		{0x1B, 0x28, 0x4A},       // JIS-Roman
		{0x1B, 0x2E, 0x41},       // ISO 8859-1
		{0x1B, 0x2E, 0x46}        // ISO 8859-7
	};
}
