package com.drarorel.tika.asp.words.internal;

public abstract class MultiByteProber extends CharsetProber {

	/**
	 * Entry point to check how much a text matches what's expected.
	 */
	final int getConfidence(CharsetDetector det, int[] windowBytes) {
		int multiByteCount = 0;
		int commonCharCount = 0;
		int invalidBytesCount = 0;
		
		int confidence;
		
		int totalBytesCount = 0;
		
		ByteCursor cursor = new ByteCursor();
		cursor.reset();
		
		// Each pass consumes one whole character, so these counts are characters, not bytes.
		while (advance(cursor, det))
		{
			totalBytesCount++;
			
			if (cursor.invalid)
			{
				invalidBytesCount++;
				
			} else {
				long charValue = cursor.charValue & 0xFFFFFFFFL;
				if (charValue > 0xff) {//>255
					// Valid multibyte char.
					multiByteCount++;
					
					if(windowBytes != null && ArrayUtil.indexOf(windowBytes, (int) charValue, 0, windowBytes.length) >= 0)
					{
						commonCharCount++; // Occurrence of one of the mapped chars.
					}
				}
			}
			
			// Gives up early once there are at least 2 invalid characters and they reach a fifth
			// of the valid multibyte count.
			if (invalidBytesCount >= 2 && 
				invalidBytesCount * 5  >= multiByteCount)
			{
				return 0;
			}
		}
	
		// With few multibyte characters and no errors the score is 10 plus the common characters.
		// Fewer than 10 characters with no multibyte ones score 0.
		if (multiByteCount <= 10 && invalidBytesCount == 0)
		{
			if (multiByteCount == 0 && totalBytesCount < 10)
			{
				// Do not report a match if there are very few bytes in the text.
				confidence = 0;
			} else {
				// All characters up to final buffer bounds, if any, are valid.
				confidence = commonCharCount + 10;
			}
			return confidence;
		}
	
		// At least 20 valid multibyte characters are required for each invalid one.
		if (multiByteCount < invalidBytesCount * 20) {
			// Too many invalid sequences to consider this to be a plausible match.
			return 0;
		}
	
		if (windowBytes == null) {
			// EUC-JP or SJIS-Var without frequent chars, no distinguishing score.
			confidence = multiByteCount + 30 - invalidBytesCount * 20;
			if (confidence > 100)
				confidence = 100;
		} else {
			// Multi-byte frequency char, use occurrence rate for scoring.
			double scale = 90.0 / Math.log(multiByteCount / 4f);
			confidence = Math.min((int) (Math.log(commonCharCount + 1) * scale + 10.0), 100);
		}
		
		return confidence;
	}

	/**
	 * Implements the character sequence validity test.
	 */
    abstract boolean advance(ByteCursor cursor, CharsetDetector input);
    
    
    /**
     * The cursor class allows the advance implementation to retain state between calls.
     */
    static final class ByteCursor {
		int charValue = 0;

		int offset = 0;
		
		boolean invalid = false;

		boolean exhausted = false;
		
		/** Quasi constructor: Set the cursor to start scanning a (possibly new) input.
		  */
		final void reset() {
			charValue = 0;
			offset = 0;
			invalid = false;
			exhausted = false;
		}
		
		/** Return the next input byte, 0..255, or -1 at the end of the input.
		  */
		final int nextByte(CharsetDetector det) {
			// Reading past the end marks the cursor exhausted.
			if (offset >= det.getInputLength()) {
				exhausted = true;
				return -1;
			}
			// The mask maps the signed byte to 0..255.
			return (int)det.getInputBytes()[offset++] & 0x00ff;
		}

    }
    
}
