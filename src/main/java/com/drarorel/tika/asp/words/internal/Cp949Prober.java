/*
 * detect asks the inherited getConfidence for a score against COMMON_CHARS and reports a match
 * only when that score is nonzero. advance decodes one character per call into the cursor, setting
 * its code and an invalid flag.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Recognises windows-949 (Unified Hangul Code), the Korean code page that extends EUC-KR with
 * the Hangul syllables EUC-KR lacks. Bytes up to 0x7F are single-byte characters; a byte 0x81 to
 * 0xFE leads a two-byte character, whose trail byte must be 0x41 to 0x5A, 0x61 to 0x7A or 0x81 to
 * 0xFE. The frequent characters are the most common Hangul syllables of Korean text.
 */
final class Cp949Prober extends MultiByteProber {

    @Override
    public final String getName() {
        return "x-windows-949";
    }

    @Override
    public final String getLanguage() {
        return "ko";
    }

    @Override
    public final CharsetMatch detect(CharsetDetector det) {
        int confidence = getConfidence(det, COMMON_CHARS);
        // Zero confidence returns null rather than a match with confidence 0.
        return confidence == 0 ? null : new CharsetMatch(this, confidence);
    }

    @Override
    final boolean advance(ByteCursor cursor, CharsetDetector input) {
        // Reset on every call, so only the current character can set it.
        cursor.invalid = false;

        int b1 = cursor.nextByte(input);
        cursor.charValue = b1;
        // A negative byte means the input is exhausted, and the call returns false.
        if (b1 < 0)
            return false;

        if (b1 <= 0x7F)
            return true;

        // 0x80 and 0xFF cannot lead a character. Only that byte is consumed and marked invalid, so
        // scanning resumes at the next byte.
        if (b1 == 0x80 || b1 == 0xFF) {
            cursor.invalid = true;
            return true;
        }

        int b2 = cursor.nextByte(input);
        // A lead byte at the very end of the input has no trail byte, so the call ends the scan.
        if (b2 < 0)
            return false;

        // Lead and trail form one code: 0xB0 then 0xA1 gives 0xB0A1. A trail of 0x30 after 0x81
        // gives 0x8130, which is flagged invalid but still consumed.
        cursor.charValue = (b1 << 8) | b2;
        if (!((b2 >= 0x41 && b2 <= 0x5A) || (b2 >= 0x61 && b2 <= 0x7A) || (b2 >= 0x81 && b2 <= 0xFE)))
            cursor.invalid = true;

        return true;
    }

    /** The codes of the most frequent Hangul syllables, sorted (MultiByteProber looks them up). */
    private static final int[] COMMON_CHARS = encodeCommon(
            "\uc774\ub2e4\uc758\ub294\uc5d0\uc744\ud558\uace0\uac00\uc9c0\ud55c\ub85c\uc11c\uae30\ub97c"
            + "\uc740\uc0ac\ub9ac\ub3c4\ub098\uc815\uc218\uc790\uc778\uc5b4");

    private static int[] encodeCommon(String syllables) {
        // Charset.forName throws if the JVM lacks x-windows-949, which fails class initialisation.
        // Each syllable encodes to two bytes, joined high byte first.
        byte[] bytes = syllables.getBytes(Charset.forName("x-windows-949"));
        int[] codes = new int[bytes.length / 2];
        for (int i = 0; i < codes.length; i++)
            codes[i] = ((bytes[2 * i] & 0xFF) << 8) | (bytes[2 * i + 1] & 0xFF);
        Arrays.sort(codes);
        return codes;
    }
}
