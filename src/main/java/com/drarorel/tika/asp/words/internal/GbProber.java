/*
 * Reads the input one character per call to advance, consuming one, two or four bytes from the
 * cursor each time. Each call leaves the character's bytes packed in charValue and its validity in
 * the invalid flag. detect asks getConfidence for a confidence with no frequent-character table,
 * and reports no match when that confidence is zero.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Recognises GB18030 (simplified Chinese, a superset of GBK and GB2312). Bytes up to 0x80 are
 * single-byte characters; a lead byte 0x81 to 0xFE starts a two-byte character whose trail byte is
 * 0x40 to 0x7E or 0x80 to 0xFE, or a four-byte character laid out as lead, digit (0x30 to 0x39),
 * lead, digit. No table of frequent characters is used, so the confidence comes from the counts
 * of valid and invalid characters alone.
 */
final class GbProber extends MultiByteProber {

    @Override
    public final String getName() {
        return "GB18030";
    }

    @Override
    public final String getLanguage() {
        return "zh";
    }

    @Override
    public final CharsetMatch detect(CharsetDetector det) {
        int confidence = getConfidence(det, null);
        // Null is returned rather than a zero-confidence match, so callers only see an encoding
        // that scored.
        return confidence == 0 ? null : new CharsetMatch(this, confidence);
    }

    @Override
    final boolean advance(ByteCursor cursor, CharsetDetector input) {
        cursor.invalid = false;

        int b1 = cursor.nextByte(input);
        cursor.charValue = b1;
        // A negative byte means the input is exhausted, and the call returns false.
        if (b1 < 0)
            return false;

        // One byte is a whole character here, and 0x80 is accepted as well.
        if (b1 <= 0x80)
            return true;

        int b2 = cursor.nextByte(input);
        // A lead byte at the very end of the input returns false, just as exhausted input does.
        if (b2 < 0)
            return false;

        // charValue packs the bytes big-endian: lead 0xB0 with trail 0xA1 gives 0xB0A1.
        cursor.charValue = (b1 << 8) | b2;
        // 0xFF cannot lead a character, but its trail byte is still consumed, so scanning resumes
        // after both bytes.
        if (b1 == 0xFF) {
            cursor.invalid = true;
            return true;
        }

        if ((b2 >= 0x40 && b2 <= 0x7E) || (b2 >= 0x80 && b2 <= 0xFE))
            return true;

        // A digit as second byte starts a four-byte character: 0x81 0x30 0x81 0x30 gives charValue
        // 0x81308130 and counts as valid.
        if (b2 >= 0x30 && b2 <= 0x39) {
            int b3 = cursor.nextByte(input);
            if (b3 < 0)
                return false;
            if (b3 >= 0x81 && b3 <= 0xFE) {
                int b4 = cursor.nextByte(input);
                if (b4 < 0)
                    return false;
                cursor.charValue = (((cursor.charValue << 8) | b3) << 8) | b4;
                if (b4 >= 0x30 && b4 <= 0x39)
                    return true;
            }
        }

        // Any other pattern, including a four-byte sequence whose third or fourth byte is out of
        // range, counts as one invalid character, and the bytes already read are not read again.
        cursor.invalid = true;
        return true;
    }
}
