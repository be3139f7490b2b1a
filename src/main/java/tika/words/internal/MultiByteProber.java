/*
 * Rates a multi-byte encoding by walking the raw bytes with the subclass's consumeCharacter. It
 * counts bad characters and multi-byte characters (values above 255). It can also count how many
 * of those are in a sorted table of common characters. ParseState carries the position, current
 * character and error and done flags from one call to the next.
 */
package tika.words.internal;

public abstract class MultiByteProber extends CharsetProber
{
    final int getConfidence(final CharsetDetector input, final int[] commonChars) {
        int goodCount = 0;
        int totalCount = 0;
        int badCount = 0;
        int totalChars = 0;
        final ParseState state;
        (state = new ParseState()).reset();
        while (this.consumeCharacter(state, input)) {
            ++totalChars;
            if (state.error) {
                ++badCount;
            }
            else {
                final long cbmVal;
                if ((cbmVal = (state.currentChar & 0xFFFFFFFFL)) > 255L) {
                    ++totalCount;
                    // commonChars must be sorted in ascending order for the binary search.
                    if (commonChars != null && ArrayUtil.binarySearch(commonChars, 0, commonChars.length, (int)cbmVal) >= 0) {
                        ++goodCount;
                    }
                }
            }
            // Stops early with 0 once there are at least 2 bad characters and they are at least a
            // fifth of the multi-byte count.
            if (badCount >= 2 && badCount * 5 >= totalCount) {
                return 0;
            }
        }
        if (totalCount > 10 || badCount != 0) {
            // More than one bad character per 20 multi-byte characters gives 0.
            if (totalCount < badCount * 20) {
                return 0;
            }
            int confidence;
            if (commonChars == null) {
                confidence = totalCount + 30 - badCount * 20;
                if (confidence > 100) {
                    confidence = 100;
                }
            }
            else {
                // Reaching here means totalCount is at least 11, so the log is positive. Example:
                // totalCount 40 and goodCount 9 give 90/ln(10) times ln(10) plus 10, which caps at
                // 100.
                final double scaleFactor = 90.0 / Math.log(totalCount / 4.0f);
                confidence = (int)(Math.log(goodCount + 1) * scaleFactor + 10.0);
                confidence = Math.min(confidence, 100);
            }
            return confidence;
        }
        int confidence;
        // Short input with no bad characters: goodCount+10 if any multi-byte character or at least
        // 10 characters were seen, otherwise 0.
        if (totalCount != 0 || totalChars >= 10) {
            confidence = goodCount + 10;
        }
        else {
            confidence = 0;
        }
        return confidence;
    }
    
    abstract boolean consumeCharacter(final ParseState p0, final CharsetDetector p1);
    
    static final class ParseState
    {
        int currentChar;
        int position;
        boolean error;
        boolean done;
        
        ParseState() {
            this.currentChar = 0;
            this.position = 0;
            this.error = false;
            this.done = false;
        }
        
        final void reset() {
            this.currentChar = 0;
            this.position = 0;
            this.error = false;
            this.done = false;
        }
        
        /**
         * Reads the full raw bytes, not the sample; at the end it sets done and returns -1.
         */
        final int nextByte(final CharsetDetector input) {
            if (this.position >= input.getRawLength()) {
                this.done = true;
                return -1;
            }
            final int nextByte;
            return nextByte = (input.getRawBytes()[this.position++] & 0xFF);
        }
    }
}
