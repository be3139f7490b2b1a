/*
 * Static helpers that translate between Windows font character sets, charset names, font names and
 * code points. Name and suffix lookups run over parallel arrays at the bottom of the class, so an
 * index found in one array is read from its partner. hasSymbolMapping combines a fixed list of
 * font names with what a FontFactory reports for a font. loadDefaultFont is the costly call: it
 * scans the system font folders and reads font files until one parses.
 */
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

        // Trimming and lower-casing first means ' Wingdings 3' passes the prefix test; startsWith
        // covers every Wingdings variant, while the other names must match exactly.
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
            // CHARSET_NAMES holds only lower-case names, so the lowered key is matched with plain
            // equals; ' Windows-1251 ' becomes 'windows-1251', found at index 13, which gives
            // CHARSETS[13] = 204.
            String key = charsetName.trim().toLowerCase(Locale.ROOT);
            for (int i = 0; i < CHARSET_NAMES.length; i++) {
                if (CHARSET_NAMES[i].equals(key)) {
                    return CHARSETS[i];
                }
            }
        }

        // A known name wins over the font; only an unknown or null name falls back to the
        // symbol-font test.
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

        // The symbol set 2 and the default set 1 are not in CHARSETS, so they also give the empty
        // string.
        return "";
    }

    /**
     * The character a symbol font shows for a code: a code from 0x20 to 0xFF goes to the private
     * use range the symbol fonts map their glyphs to (0xF020 to 0xF0FF); any other character,
     * one already in that range among them, stays as it is.
     */
    public static char mapSymbol(char c) {
        // For example 'A' (0x41) becomes 0xF041; control codes below 0x20 are left alone.
        return (c >= 0x20 && c <= 0xFF) ? (char) (0xF000 + c) : c;
    }

    /**
     * A font name as the font tables keep it: without surrounding white space and NUL characters;
     * null stays null.
     */
    public static String normalizeString(String name) {
        if (name == null) {
            return null;
        }

        int start = 0;
        int end = name.length();
        // Every char up to the space counts as padding, NUL and the other control codes among
        // them; a name of only such chars gives the empty string.
        while (start < end && (name.charAt(start) <= ' ')) {
            start++;
        }
        while (end > start && (name.charAt(end - 1) <= ' ')) {
            end--;
        }
        return name.substring(start, end);
    }

    /**
     * The charset a font name ends with in the way Windows names the script variants of a font
     * ("Arial Cyr", "Times New Roman CE", "Arial (Hebrew)"); -1 for a name without one.
     */
    public static int extractCharset(String fontName) {
        int index = findScriptSuffix(fontName);
        // SCRIPT_SUFFIXES and SCRIPT_CHARSETS are read at the same index: 'Arial Cyr' matches '
        // Cyr' at index 1 and gives 204.
        return index < 0 ? -1 : SCRIPT_CHARSETS[index];
    }

    /** The font name without the script suffix extractCharset reads. */
    public static String extractName(String fontName) {
        int index = findScriptSuffix(fontName);
        // The suffix length is cut from the end and the rest trimmed, so 'Times New Roman CE'
        // gives 'Times New Roman'; a name without a suffix is returned unchanged, null included.
        return index < 0 ? fontName : fontName.substring(0, fontName.length() - SCRIPT_SUFFIXES[index].length()).trim();
    }

    private static int findScriptSuffix(String fontName) {
        if (fontName == null) {
            return -1;
        }
        for (int i = 0; i < SCRIPT_SUFFIXES.length; i++) {
            String suffix = SCRIPT_SUFFIXES[i];
            // The name must be longer than the suffix, so ' CE' alone matches nothing; the
            // comparison ignores case, and the first suffix in array order that fits wins.
            if (fontName.length() > suffix.length() && fontName.regionMatches(true,
                    fontName.length() - suffix.length(), suffix, 0, suffix.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The charset as WordprocessingML 2003 writes it (w:charset): two upper-case hex digits.
     */
    public static String toCharset(int charset) {
        // Masking to the low byte keeps the output at two digits: 204 gives 'CC' and -1 gives
        // 'FF'.
        return String.format(Locale.ROOT, "%02X", charset & 0xFF);
    }

    /**
     * A single-byte code as text: the bytes 0x80 to 0x9F that Windows code page 1252 gives other
     * characters (0x95 the bullet, 0x96 the en dash ...) become those; any other code stays.
     */
    public static char toUnicode(char c) {
        if (c >= 0x80 && c <= 0x9F) {
            char mapped = CP1252_HIGH.charAt(c - 0x80);
            // Table slots holding U+FFFD have no character, so those codes fall through unchanged,
            // like every code outside 0x80 to 0x9F.
            if (mapped != '\uFFFD') {
                return mapped;
            }
        }
        return c;
    }

    /**
     * A character of a field code argument: a quote and a backslash get a backslash in front, so
     * the argument reads back the same.
     */
    public static String escape(char c) {
        // A quote becomes the two characters backslash and quote; every other character is
        // returned as a one-character string.
        return (c == '"' || c == '\\') ? "\\" + c : String.valueOf(c);
    }

    /**
     * A character of the document text as plain text shows it: the non-breaking hyphen (0x1E)
     * becomes a hyphen and the optional hyphen (0x1F) the soft hyphen; others stay.
     */
    public static char map(char c) {
        switch (c) {
            case 0x1E:
                return '-';
            case 0x1F:
                return '\u00AD';
            default:
                return c;
        }
    }

    /**
     * Whether the font of that name is an East Asian one: the font found for it covers CJK
     * characters. An unknown font is not.
     */
    public static boolean isEastAsianFont(FontFactory fonts, String fontName) {
        // fonts is dereferenced, so it must not be null; a name the factory cannot find gives
        // false rather than an exception.
        FontFile font = fonts.findFont(fontName, 0);
        return font != null && font.isEastAsian();
    }

    /**
     * Whether the font of that name shows symbols: a known symbol font name, or a font whose
     * characters stand in the symbol range.
     */
    public static boolean hasSymbolMapping(FontFactory fonts, String fontName) {
        // The name list is checked first, so the listed symbol fonts answer without a font lookup.
        if (isSymbolFont(fontName)) {
            return true;
        }
        FontFile font = fonts.findFont(fontName, 0);
        return font != null && font.isSymbolic();
    }

    /**
     * How much a full-width space gives up when it is compressed to half its width: half the width,
     * rounded down for the Word 2007 style and up otherwise.
     */
    public static int getCompressedWidth(int width, ScaledFont font, boolean force2007Style) {
        // For width 7 the 2007 style gives 3 and the other style gives 4; an even width gives the
        // same half either way.
        return force2007Style ? width / 2 : (width + 1) / 2;
    }

    /**
     * The font to fall back on when no font source has a default: a common sans serif or serif
     * font from the system font folders, else the first TrueType font found there; null when there
     * is none.
     */
    public static FontFile loadDefaultFont() {
        java.util.ArrayList<java.io.File> candidates = new java.util.ArrayList<java.io.File>();
        // All folders are scanned before any file is read, so the preferred names below are chosen
        // across every folder, not only the first folder that has a font.
        for (String folder : getFontFolders()) {
            if (folder != null && folder.length() != 0) {
                collectFontFiles(new java.io.File(folder), 0, candidates);
            }
        }
        // The outer loop runs over PREFERRED_FONT_FILES, so list order decides: arial.ttf in any
        // folder beats times.ttf found earlier; names compare without case.
        for (String preferred : PREFERRED_FONT_FILES) {
            for (java.io.File file : candidates) {
                if (file.getName().equalsIgnoreCase(preferred)) {
                    FontFile font = readFontFile(file);
                    if (font != null) {
                        return font;
                    }
                }
            }
        }
        // Fallback: the first candidate that readFontFile can parse, in folder order and then
        // sorted path order.
        for (java.io.File file : candidates) {
            FontFile font = readFontFile(file);
            if (font != null) {
                return font;
            }
        }
        return null;
    }

    private static String[] getFontFolders() {
        java.util.ArrayList<String> folders = new java.util.ArrayList<String>();
        folders.add(FontUtil.getWindowsFontDir());
        java.util.Collections.addAll(folders, FontUtil.getUnixFontDirs());
        try {
            // Only this call is guarded; an exception from the other two FontUtil calls leaves the
            // method.
            java.util.Collections.addAll(folders, FontUtil.getMacFontDirs());
        } catch (Exception e) {
            // Without the user folder the other folders are still searched.
        }
        return folders.toArray(new String[0]);
    }

    /** The .ttf files of a folder and its sub folders, a few levels deep. */
    private static void collectFontFiles(java.io.File folder, int depth, java.util.ArrayList<java.io.File> files) {
        java.io.File[] entries = folder.listFiles();
        // A folder that cannot be listed (listFiles gives null) ends the walk there; the root is
        // depth 0, so folders down to depth 4 are scanned.
        if (entries == null || depth > 4) {
            return;
        }
        // Sorting keeps the candidate order, and so the fallback font, the same from run to run
        // for the same folders.
        java.util.Arrays.sort(entries);
        for (java.io.File entry : entries) {
            if (entry.isDirectory()) {
                collectFontFiles(entry, depth + 1, files);
            } else if (entry.getName().toLowerCase(Locale.ROOT).endsWith(".ttf")) {
                files.add(entry);
            }
        }
    }

    private static FontFile readFontFile(java.io.File file) {
        try {
            byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
            return new FontSubsetter().readFont(data, null);
        } catch (Exception e) {
            // A file that is not a usable font is passed over.
            return null;
        }
    }

    private static final String[] PREFERRED_FONT_FILES = {"arial.ttf", "times.ttf", "LiberationSans-Regular.ttf",
            "DejaVuSans.ttf", "LiberationSerif-Regular.ttf", "DejaVuSerif.ttf"};

    /**
     * Parallel to SCRIPT_CHARSETS; both arrays must keep the same length and order, and the first
     * suffix that matches is used.
     */
    private static final String[] SCRIPT_SUFFIXES = {" CE", " Cyr", " Greek", " Tur", " Baltic", " (Hebrew)",
            " (Arabic)", " (Vietnamese)", " (Thai)"};
    private static final int[] SCRIPT_CHARSETS = {238, 204, 161, 162, 186, 177, 178, 163, 222};

    /** Code page 1252 at 0x80 to 0x9F; U+FFFD where it has no character. */
    private static final String CP1252_HIGH = "\u20AC\uFFFD\u201A\u0192\u201E\u2026\u2020\u2021\u02C6\u2030\u0160\u2039\u0152\uFFFD\u017D\uFFFD"
            + "\uFFFD\u2018\u2019\u201C\u201D\u2022\u2013\u2014\u02DC\u2122\u0161\u203A\u0153\uFFFD\u017E\u0178";

    private static final int SYMBOL_CHARSET = 2;

    /**
     * Parallel to CHARSET_NAMES; an entry added to one needs its partner at the same index, and
     * names must stay lower case for getCharset's lookup.
     */
    private static final int[] CHARSETS = {0, 77, 128, 129, 130, 134, 136, 161, 162, 163, 177, 178, 186, 204,
            222, 238, 255};
    private static final String[] CHARSET_NAMES = {"windows-1252", "macintosh", "shift_jis", "ks_c_5601-1987",
            "johab", "gb2312", "big5", "windows-1253", "windows-1254", "windows-1258", "windows-1255",
            "windows-1256", "windows-1257", "windows-1251", "windows-874", "windows-1250", "ibm437"};
}
