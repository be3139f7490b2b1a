package com.drarorel.tika.asp.words.internal;

import java.util.Locale;

/**
 * Font character sets and symbol fonts: the charset of a character set name and back, and the
 * fonts whose characters are symbols rather than text.
 */
public final class CharMapper {
    private CharMapper() {
    }

    /**
     * True for the symbol character set (2).
     */
    public static boolean isSymbol(int charset) {
        return charset == SYMBOL_CHARSET;
    }

    /**
     * True for the fonts whose glyphs are symbols addressed by a private code: Symbol, the
     * Wingdings and Webdings families, Marlett and MT Extra. Names compare without case.
     */
    public static boolean isSymbolFont(String fontName) {
        if (fontName == null) {
            return false;
        }

        String name = fontName.trim().toLowerCase(Locale.ROOT);
        return name.equals("symbol") || name.startsWith("wingdings") || name.equals("webdings")
                || name.equals("marlett") || name.equals("mt extra");
    }

    /**
     * The charset of a character set name such as "windows-1251" or "shift_jis"; a name not
     * known gives 2 for a symbol font and -1 otherwise.
     */
    public static int getCharset(String charsetName, String fontName) {
        if (charsetName != null) {
            String key = charsetName.trim().toLowerCase(Locale.ROOT);
            for (int i = 0; i < CHARSET_NAMES.length; i++) {
                if (CHARSET_NAMES[i].equals(key)) {
                    return CHARSETS[i];
                }
            }
        }

        return isSymbolFont(fontName) ? SYMBOL_CHARSET : -1;
    }

    /**
     * The character set name of a charset; one with no name gives "".
     */
    public static String getCharsetName(int charset) {
        for (int i = 0; i < CHARSETS.length; i++) {
            if (CHARSETS[i] == charset) {
                return CHARSET_NAMES[i];
            }
        }

        return "";
    }

    /**
     * The character a symbol font shows for a code: a code from 0x20 to 0xFF goes to the private
     * use range the symbol fonts map their glyphs to (0xF020 to 0xF0FF); any other character,
     * one already in that range among them, stays as it is.
     */
    public static char mapSymbol(char c) {
        return (c >= 0x20 && c <= 0xFF) ? (char) (0xF000 + c) : c;
    }

    private static final int SYMBOL_CHARSET = 2;

    private static final int[] CHARSETS = {0, 77, 128, 129, 130, 134, 136, 161, 162, 163, 177, 178, 186, 204,
            222, 238, 255};
    private static final String[] CHARSET_NAMES = {"windows-1252", "macintosh", "shift_jis", "ks_c_5601-1987",
            "johab", "gb2312", "big5", "windows-1253", "windows-1254", "windows-1258", "windows-1255",
            "windows-1256", "windows-1257", "windows-1251", "windows-874", "windows-1250", "ibm437"};
}
