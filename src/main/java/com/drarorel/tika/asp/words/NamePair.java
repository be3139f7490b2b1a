/*
 * Reads two zero-terminated strings from a text buffer at positions recorded in an info buffer,
 * normalizes both, and keeps them as a pair.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class NamePair {
    private String firstValue;
    private String secondValue;

    private NamePair(String first, String second) {
        firstValue = first;
        secondValue = second;
    }

    static NamePair parse(byte[] infoStream, byte[] textStream, Encodings encoding) {
        // Returns null instead of a pair when either buffer is missing.
        if (infoStream == null || textStream == null) return null;
        String value1 = readStringAt(infoStream, textStream, 104, encoding);
        String normalizedValue = MessageFormatter.normalize(value1);
        value1 = normalizedValue;
        String value2 = readStringAt(infoStream, textStream, 96, encoding);
        normalizedValue = MessageFormatter.normalize(value2);
        value2 = normalizedValue;
        // The string read through offset 96 becomes the first value, and the one read through
        // offset 104 becomes the second.
        return new NamePair(value2, value1);
    }

    final String getFirstValue() {
        return firstValue;
    }

    final String getSecondValue() {
        return secondValue;
    }

    private static String readStringAt(byte[] infoStream, byte[] textStream, int infoDataOffset, Encodings encoding) {
        int iFirstChar;
        // The start position is the int stored 8 bytes past the given offset. For offset 104 it is
        // read at byte 112.
        int iCurrent = iFirstChar = NodeUtils.readIntAt(infoStream, infoDataOffset + 8);
        // Scanning stops at a zero byte or at the end of the buffer, so an unterminated string
        // runs to the end. The terminator is never included.
        while (iCurrent < textStream.length && textStream[iCurrent] != 0)
            iCurrent++;
        return encoding.getString(textStream, iFirstChar, iCurrent - iFirstChar);
    }
}
