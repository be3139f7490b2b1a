/*
 * Pure switch tables from a font charset byte or a Windows language id to a code page, plus tests
 * for valid and right-to-left charsets.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Maps Windows font character sets (the charset byte of a font) and language ids to the ANSI code
 * pages that encode their text.
 */
public final class CharsetUtil {
    private CharsetUtil() {
    }

    /**
     * The code page of a font character set; a set with no code page of its own (the default
     * set 1, an unknown value) gives defaultCodePage.
     */
    public static int toCodePage(int charset, int defaultCodePage) {
        // For example 204 gives 1251 and 128 gives 932; the set 1 has no case and so falls to
        // defaultCodePage.
        switch (charset) {
            case 0:
                return 1252;
            case 2:
                return 42;
            case 77:
                return 10000;
            case 128:
                return 932;
            case 129:
                return 949;
            case 130:
                return 1361;
            case 134:
                return 936;
            case 136:
                return 950;
            case 161:
                return 1253;
            case 162:
                return 1254;
            case 163:
                return 1258;
            case 177:
                return 1255;
            case 178:
                return 1256;
            case 186:
                return 1257;
            case 204:
                return 1251;
            case 222:
                return 874;
            case 238:
                return 1250;
            case 255:
                return 437;
            default:
                // Any unlisted value, negative ones included, lands here.
                return defaultCodePage;
        }
    }

    /**
     * True for the character sets known to Windows (ANSI, default, symbol, Mac and the national
     * sets above 127).
     */
    public static boolean isValidCharset(int charset) {
        // Accepts exactly the cases of toCodePage plus 1, so a value passing here may still reach
        // toCodePage's default.
        switch (charset) {
            case 0:
            case 1:
            case 2:
            case 77:
            case 128:
            case 129:
            case 130:
            case 134:
            case 136:
            case 161:
            case 162:
            case 163:
            case 177:
            case 178:
            case 186:
            case 204:
            case 222:
            case 238:
            case 255:
                return true;
            default:
                return false;
        }
    }

    /**
     * Hebrew and Arabic, the sets written right to left.
     */
    public static boolean isRtlCharset(int charset) {
        return charset == 177 || charset == 178;
    }

    public static boolean isRtlCodePage(int codePage) {
        // Matches what toCodePage gives for the two sets isRtlCharset accepts: 177 gives 1255 and
        // 178 gives 1256.
        return codePage == 1255 || codePage == 1256;
    }

    /**
     * The ANSI code page of a Windows language id (LCID), chosen by its primary language; Chinese
     * picks the traditional or simplified page by sublanguage. Others give 1252.
     */
    public static int fromLanguageId(int languageId) {
        // The low 10 bits hold the primary language and the next 6 the sublanguage, so the full id
        // matters only where a case reads it.
        switch (languageId & 0x3FF) {
            case 0x11:
                return 932;
            case 0x12:
                return 949;
            case 0x04:
                // For 0x0804 the primary is 0x04 and the sublanguage 2, giving 936; 0x0404 has
                // sublanguage 1 and gives 950.
                int sub = (languageId >> 10) & 0x3F;
                return sub == 2 || sub == 4 ? 936 : 950;
            case 0x1E:
                return 874;
            case 0x2A:
                return 1258;
            case 0x01:
            case 0x20:
            case 0x29:
                return 1256;
            case 0x0D:
                return 1255;
            case 0x08:
                return 1253;
            case 0x1F:
                return 1254;
            case 0x02:
            case 0x19:
            case 0x22:
            case 0x23:
            case 0x2F:
            case 0x3F:
            case 0x40:
            case 0x44:
            case 0x50:
                return 1251;
            // 0x041A has primary 0x1A but is neither listed id, so it gives 1250; 0x0C1A gives
            // 1251.
            case 0x1A:
                // Serbian in Cyrillic script uses 1251; Croatian and Latin Serbian use 1250.
                return languageId == 0x0C1A || languageId == 0x1C1A ? 1251 : 1250;
            case 0x05:
            case 0x0E:
            case 0x15:
            case 0x18:
            case 0x1B:
            case 0x1C:
            case 0x24:
                return 1250;
            case 0x25:
            case 0x26:
            case 0x27:
                return 1257;
            default:
                // Also the result for 0 and for any primary language not listed.
                return 1252;
        }
    }
}
