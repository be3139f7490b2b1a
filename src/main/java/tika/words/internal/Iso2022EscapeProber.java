/*
 * Shared scoring for encodings told apart by escape sequences. Each ESC byte either starts one of
 * the given sequences or counts as a miss, and shift bytes 14 and 15 are counted as well. Example:
 * 2 matches, 0 misses and 1 shift byte give 100, minus (5-3)*10, which is 80.
 */
package tika.words.internal;

public abstract class Iso2022EscapeProber extends CharsetProber
{
    // Rates the text by how many of its ESC bytes start one of the given escape sequences.
    static int countEscapes(final byte[] text, final int length, final byte[][] encodings) {
        int escapes = 0;
        int misses = 0;
        int noVal = 0;
        for (int i = 0; i < length; ++i) {
            if (text[i] == 27) {
                final int escNo;
                if ((escNo = matchEscape(text, length, i, encodings)) > 0) {
                    ++escapes;
                    // Skips past the matched sequence; the loop's ++i takes the last byte.
                    i += escNo - 1;
                }
                else {
                    ++misses;
                }
            }
            if (text[i] == 14 || text[i] == 15) {
                ++noVal;
            }
        }
        if (escapes == 0) {
            return 0;
        }
        int rating = (escapes * 100 - misses * 100) / (escapes + misses);
        // Inputs with fewer than five escapes and shift bytes lose 10 points for each one short of
        // five.
        if (escapes + noVal < 5) {
            rating -= (5 - (escapes + noVal)) * 10;
        }
        if (rating < 0) {
            rating = 0;
        }
        return rating;
    }
    
    // Returns the length of the sequence found at offset, or 0 if none matches.
    private static int matchEscape(final byte[] text, final int length, int offset, final byte[][] encodings) {
        int escapedBytes = 0;
        for (int j = 0; j < encodings.length; ++j) {
            final byte[] encoding = encodings[j];
            // A sequence longer than the bytes left is not tried.
            if (length - offset >= encoding.length) {
                for (int k = 1; k < encoding.length; ++k) {
                    if (encoding[k] == text[offset + k]) {
                        ++escapedBytes;
                    }
                    else {
                        escapedBytes = 0;
                    }
                    if (escapedBytes == encoding.length - 1) {
                        return encoding.length;
                    }
                }
            }
            escapedBytes = 0;
        }
        return 0;
    }
}
