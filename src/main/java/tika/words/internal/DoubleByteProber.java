/*
 * Reads one character per call from a double-byte encoding. A byte up to 141 stands alone. Lead
 * bytes 142 and 161 to 254 take one trail byte, and 143 takes two. A trail byte below 161 marks
 * the character as bad. currentChar collects the bytes, so A1 A2 gives 0xA1A2.
 */
package tika.words.internal;

abstract class DoubleByteProber extends MultiByteProber
{
    @Override
    final boolean consumeCharacter(final ParseState state, final CharsetDetector input) {
        state.error = false;
        int byte1 = state.nextByte(input);
        state.currentChar = byte1;
        // End of input sets done, so false is returned and the caller's loop stops.
        if (byte1 < 0) {
            state.done = true;
            return !state.done;
        }
        if (byte1 <= 141) {
            return !state.done;
        }
        // If the input ends here, nextByte returns -1 and sets done, so the cut-off character is
        // not counted.
        final int byte2Val = state.nextByte(input);
        state.currentChar = state.currentChar << 8 | byte2Val;
        if (byte1 >= 161 && byte1 <= 254) {
            if (byte2Val < 161) {
                state.error = true;
            }
            return !state.done;
        }
        if (byte1 == 142) {
            if (byte2Val < 161) {
                state.error = true;
            }
            return !state.done;
        }
        // Three-byte sequence.
        if (byte1 == 143) {
            final int byte3 = state.nextByte(input);
            state.currentChar = state.currentChar << 8 | byte3;
            if (byte3 < 161) {
                state.error = true;
            }
        }
        // Lead bytes 144 to 160 and 255 get here after reading one trail byte, and are not marked
        // bad.
        return !state.done;
    }
}
