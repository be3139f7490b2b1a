/*
 * Reports ISO-2022-KR when scoreEscapes finds its single escape sequence in the detector's
 * filtered buffer, using that score as confidence. A score of 0 yields null, which detectBest
 * skips.
 */
package com.drarorel.tika.asp.words.internal;

final class Iso2022KrProber extends Iso2022Prober {

	@Override
	public final String getName() {
        return "ISO-2022-KR"; //$NON-NLS-1$
	}

	@Override
	public final CharsetMatch detect(CharsetDetector det) {
		CharsetMatch fxCharsetMatch;
		int fxConfidence;
		fxConfidence = Iso2022Prober.scoreEscapes(
                   det.getFilteredBuffer(),
                   det.getFilteredLength(),
                   escapeSequences);
		
		 if (fxConfidence == 0) {
			 fxCharsetMatch = null;
		 } else {
			 fxCharsetMatch = new CharsetMatch(this, fxConfidence);
		 }
		return fxCharsetMatch;
	}
	
    private byte[][] escapeSequences = {
        {0x1B, 0x24, 0x29, 0x43}
    };

}
