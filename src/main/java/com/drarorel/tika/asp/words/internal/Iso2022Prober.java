/*
 * Scores text for ISO-2022 style encodings. scoreEscapes walks the bytes, using matchEscape at
 * each ESC byte to tell known escape sequences from unknown ones, and also counts shift-in and
 * shift-out bytes. Subclasses such as Iso2022KrProber pass their own sequence tables.
 */
package com.drarorel.tika.asp.words.internal;

public abstract class Iso2022Prober extends CharsetProber {

	static int scoreEscapes(byte[]text, int textLen, byte[][]escapeSequences) {
        int detectedCount = 0;
        int unrecognisedCount = 0;
        int ShiftStatesSeen = 0;
        byte b;
        int i, escLen;

        for (i=0; i<textLen; i++) {
            b = text[i];
            if (b == 0x1B) {
                if ((escLen = matchEscape(text, textLen, i, escapeSequences)) > 0) {
                    detectedCount++;
                    // Jumps to the last byte of the matched sequence; the loop's increment then
                    // moves past it.
                    i += escLen - 1;
                } else {
                    unrecognisedCount++;
                }
            }

            if (text[i] == 0x0E || text[i] == 0x0F) {
                // Shift In/Out (SI/SO) states, as used by ASCII-based 2022 encodings other than ISO-2022-JP
                ShiftStatesSeen++;
            }
        }

        if (detectedCount == 0) {
            return 0;
        }

        // Example: 2 detected, 0 unrecognised and 1 shift byte give 100. The small-input penalty
        // then removes (5 - 3) * 10 = 20, leaving 80.
        int rawConfidence = (100 * detectedCount - 100 * unrecognisedCount) /
                               (detectedCount + unrecognisedCount);
        
        if (detectedCount + ShiftStatesSeen < 5) {
            // Penalize a small number of encoding detections for small text inputs
            rawConfidence -= (5 - (detectedCount + ShiftStatesSeen)) * 10;
        }
        if (rawConfidence < 0) {
            rawConfidence =0;
        }
        return rawConfidence;
    }
    
    private static int matchEscape(byte []text, int limit, int offset, byte [][]escapesArray)
    {
       int matchLen = 0;
       for (int escapeIndex=0; escapeIndex<escapesArray.length; escapeIndex++) {
           byte[] escape = escapesArray[escapeIndex];
           if (limit-offset < escape.length) {
               continue;
           }
           // Starts at 1 because the caller already saw ESC at offset; a 4-byte sequence returns
           // once bytes 1 to 3 match.
           int escapePos = 1;
           while (escapePos < escape.length) {
               if (escape[escapePos] != text[offset+escapePos]) {
                   matchLen = 0;
                   break;
               }
               matchLen++;
               // The leading ESC byte was already matched by the caller.
               if (matchLen + 1 == escape.length) {
                   return escape.length;
               }
               escapePos++;
           }
       }
       return 0;
    }
    
}
