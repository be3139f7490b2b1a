/*
 * Plugs into MultiByteProber. advance reads one character per call from the detector's input and
 * marks it valid or invalid, and detect turns the base class's confidence into a match or nothing.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Recognises Shift_JIS. Bytes up to 0x80, 0xA0 to 0xDF (half-width katakana) and 0xFD to 0xFF
 * are single-byte characters; any other byte leads a two-byte character, whose trail byte must be
 * 0x40 to 0x7E or 0x80 to 0xFC. No table of frequent characters is used, so the confidence comes
 * from the counts of valid and invalid characters alone.
 */
final class ShiftJisProber extends MultiByteProber {

    @Override
    public final String getName() {
        return "Shift_JIS";
    }

    @Override
    public final String getLanguage() {
        return "ja";
    }

    @Override
    public final CharsetMatch detect(CharsetDetector det) {
        int confidence = getConfidence(det, null);
        // A confidence of 0 yields null, so the caller sees no candidate rather than a zero-score
        // match.
        return confidence == 0 ? null : new CharsetMatch(this, confidence);
    }

    @Override
    final boolean advance(ByteCursor cursor, CharsetDetector input) {
        // The cursor is reused from one character to the next, so the flag must be cleared before
        // each read.
        cursor.invalid = false;

        int b1 = cursor.nextByte(input);
        cursor.charValue = b1;
        // A negative byte means the input is exhausted, and the call returns false.
        if (b1 < 0)
            return false;

        // Single-byte characters are accepted without reading further; 0x80 itself counts as
        // single-byte here.
        if (b1 <= 0x80 || (b1 >= 0xA0 && b1 <= 0xDF) || b1 >= 0xFD)
            return true;

        int b2 = cursor.nextByte(input);
        // A lead byte at the very end has no trail, and this is treated like the end of input.
        if (b2 < 0)
            return false;

        // Example: lead 0x82 with trail 0xA0 gives charValue 0x82A0.
        cursor.charValue = (b1 << 8) | b2;
        // Example: lead 0x82 with trail 0x7F is flagged invalid, because 0x7F lies in neither
        // allowed range.
        if (!((b2 >= 0x40 && b2 <= 0x7E) || (b2 >= 0x80 && b2 <= 0xFC)))
            cursor.invalid = true;

        return true;
    }
}
