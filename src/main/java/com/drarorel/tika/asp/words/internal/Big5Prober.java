/*
 * Scores input as Big5 by walking it one character at a time through advance. advance marks each
 * character invalid when a lead byte is followed by a trail byte outside the allowed ranges. The
 * score comes from getConfidence in the base class, and detect turns a score of zero into no
 * match.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Recognises Big5 (traditional Chinese). Bytes up to 0x80 and 0xFF are single-byte characters;
 * any other byte leads a two-byte character, whose trail byte must be 0x40 to 0x7E or 0xA1 to 0xFE.
 * No table of frequent characters is used, so the confidence comes from the counts of valid and
 * invalid characters alone.
 */
final class Big5Prober extends MultiByteProber {

    @Override
    public final String getName() {
        return "Big5";
    }

    @Override
    public final String getLanguage() {
        return "zh";
    }

    @Override
    public final CharsetMatch detect(CharsetDetector det) {
        int confidence = getConfidence(det, null);
        return confidence == 0 ? null : new CharsetMatch(this, confidence);
    }

    @Override
    final boolean advance(ByteCursor cursor, CharsetDetector input) {
        cursor.invalid = false;

        // invalid is cleared before each character so that a bad trail byte marks only its own
        // character.
        int b1 = cursor.nextByte(input);
        cursor.charValue = b1;
        // A negative byte means the input is exhausted, and the call returns false.
        if (b1 < 0)
            return false;

        if (b1 <= 0x80 || b1 == 0xFF)
            return true;

        int b2 = cursor.nextByte(input);
        // A lead byte at the very end has no trail byte; the call returns false and the partial
        // character is not counted.
        if (b2 < 0)
            return false;

        // Example: A4 40 gives charValue 0xA440 and is valid; 81 30 gives 0x8130 and is marked
        // invalid, since 0x30 is in neither trail range.
        cursor.charValue = (b1 << 8) | b2;
        if (!((b2 >= 0x40 && b2 <= 0x7E) || (b2 >= 0xA1 && b2 <= 0xFE)))
            cursor.invalid = true;

        return true;
    }
}
