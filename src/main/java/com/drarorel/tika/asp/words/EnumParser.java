/*
 * Each enumeration gets a KeywordTable whose index is the model code, and lookup and nameOf turn
 * names into codes and back with a default chosen per call. Shading textures are the exception.
 * Their names sit in a sparse array where codes 26 to 36 and the unnamed 2.5% steps stay null, and
 * nil is kept apart as 65535. formatTexture can also emit the hyphenated names of the older XML
 * format. The other tables are only used for parsing, except pitch, which is also formatted back.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Converts between WordprocessingML enumeration values and the codes of the model, in the manner
 * of ValueParser (which does the same for the DrawingML ones). An empty or unknown name reads as
 * the attribute's default; a code without a name writes as the default name.
 */
final class EnumParser
{
    private EnumParser()
    {
    }

    // ---- w:shd w:val (ST_Shd) ----

    /**
     * Shading texture names by texture code (the binary format's pattern index): 0 clear, 1 solid,
     * 2 to 13 the whole percentages, 14 to 25 the stripes and crosses, 35 to 61 the percentages in
     * steps of 2.5 and 65535 nil. OOXML names only some of the 2.5 steps (pct12 is 12.5%).
     */
    private static final String[] TEXTURE_NAMES = new String[62];

    private static final KeywordTable TEXTURE_TABLE;

    private static final int TEXTURE_NIL = 65535;

    static
    {
        String[] wholeSteps = { "clear", "solid", "pct5", "pct10", "pct20", "pct25", "pct30", "pct40", "pct50",
                "pct60", "pct70", "pct75", "pct80", "pct90", "horzStripe", "vertStripe", "reverseDiagStripe",
                "diagStripe", "horzCross", "diagCross", "thinHorzStripe", "thinVertStripe",
                "thinReverseDiagStripe", "thinDiagStripe", "thinHorzCross", "thinDiagCross" };
        // Fills codes 0 to 25 in order; codes 26 to 36 and the 2.5% steps without a name stay
        // null.
        System.arraycopy(wholeSteps, 0, TEXTURE_NAMES, 0, wholeSteps.length);
        // Code 35 is 2.5% and each next code adds 2.5%, skipping the percentages codes 2 to 13 hold.
        TEXTURE_NAMES[37] = "pct12";
        TEXTURE_NAMES[38] = "pct15";
        TEXTURE_NAMES[43] = "pct35";
        TEXTURE_NAMES[44] = "pct37";
        TEXTURE_NAMES[46] = "pct45";
        TEXTURE_NAMES[49] = "pct55";
        TEXTURE_NAMES[51] = "pct62";
        TEXTURE_NAMES[52] = "pct65";
        TEXTURE_NAMES[57] = "pct85";
        TEXTURE_NAMES[58] = "pct87";
        TEXTURE_NAMES[60] = "pct95";
        // The table is built only after the sparse entries are set, so it sees every name.
        TEXTURE_TABLE = new KeywordTable(TEXTURE_NAMES);
    }

    /**
     * The texture code of an ST_Shd value; "nil" gives 65535, an empty or unknown value 0 (clear).
     */
    static int parseTexture(String value)
    {
        // nil is tested before the table because 65535 lies outside TEXTURE_NAMES.
        if ("nil".equals(value))
            return TEXTURE_NIL;
        return lookup(TEXTURE_TABLE, value, 0);
    }

    /**
     * The ST_Shd value of a texture code. With {@code ooxml} the names are those of OOXML ("pct5",
     * "thinHorzStripe"); without it those of the 2003 XML format, which joins the words with
     * hyphens ("pct-5", "thin-horz-stripe"). A code without a name writes as "clear".
     */
    static String formatTexture(int texture, boolean ooxml)
    {
        // Without the nil test, 65535 would fall outside the array and write as clear. A code with
        // a null slot also writes as clear: 36 gives "clear", while 38 gives "pct15", or "pct-15"
        // in the older format.
        String name = texture == TEXTURE_NIL ? "nil" : nameOf(TEXTURE_NAMES, texture, 0);
        return ooxml ? name : toHyphenated(name);
    }

    /**
     * "thinHorzStripe" gives "thin-horz-stripe" and "pct5" gives "pct-5".
     */
    private static String toHyphenated(String name)
    {
        StringBuilder sb = new StringBuilder(name.length() + 4);
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            // A word starts at an uppercase letter or at the first digit of a number: "pct5" gives
            // "pct-5", "pct12" gives "pct-12" since its 2 follows a digit, and "reverseDiagStripe"
            // gives "reverse-diag-stripe".
            boolean wordStart = Character.isUpperCase(c)
                    || (Character.isDigit(c) && i > 0 && !Character.isDigit(name.charAt(i - 1)));
            // No hyphen goes before the first character even when it starts a word, so names
            // without capitals or digits, such as "clear" or "nil", come out unchanged.
            if (wordStart && i > 0)
                sb.append('-');
            sb.append(Character.toLowerCase(c));
        }
        return sb.toString();
    }

    // ---- w:pitch w:val (ST_Pitch) ----

    /** By font pitch code: 0 default, 1 fixed, 2 variable (the codes of the RTF \fprq word). */
    private static final String[] PITCH = { "default", "fixed", "variable" };
    private static final KeywordTable PITCH_TABLE = new KeywordTable(PITCH);

    static int parsePitch(String value)
    {
        return lookup(PITCH_TABLE, value, 0);
    }

    /**
     * A pitch code outside 0 to 2 formats as "default", the name of code 0.
     */
    static String formatPitch(int pitch)
    {
        return nameOf(PITCH, pitch, 0);
    }

    // ---- w:type of table widths (ST_TblWidth) ----

    /** By width type code: 0 nil, 1 auto, 2 pct, 3 dxa, as ValueParser writes them. */
    private static final KeywordTable WIDTH_TYPE_TABLE = new KeywordTable("nil", "auto", "pct", "dxa");

    /**
     * The width type code of an ST_TblWidth value; an empty or unknown value reads as dxa, the
     * schema's default.
     */
    static int parseWidthType(String value)
    {
        // Table indexes are the codes, so "pct" reads as 2 and "dxa" as 3; empty or unknown gives
        // PreferredWidthType.POINTS.
        return lookup(WIDTH_TYPE_TABLE, value, PreferredWidthType.POINTS);
    }

    // ---- w:tblpPr (ST_VAnchor, ST_HAnchor, ST_XAlign, ST_YAlign) ----

    /**
     * By anchor code, the codes of RelativeHorizontalPosition and RelativeVerticalPosition: 0
     * margin, 1 page, 2 text (the column, or the paragraph).
     */
    private static final KeywordTable ANCHOR_TABLE = new KeywordTable("margin", "page", "text");

    /**
     * An empty or unknown value reads as "margin", the anchor the table writer leaves out.
     */
    static int parseVertAnchor(String value)
    {
        return lookup(ANCHOR_TABLE, value, 0);
    }

    /**
     * An empty or unknown value reads as "text", the anchor the table writer leaves out.
     */
    static int parseHorzAnchor(String value)
    {
        // Shares its table with parseVertAnchor and differs only in the default: "page" gives 1 in
        // both, while an empty value gives 0 vertically and 2 here.
        return lookup(ANCHOR_TABLE, value, 2);
    }

    /**
     * An ST_XAlign value as a HorizontalAlignment code; empty or unknown gives NONE.
     */
    static int parseXAlign(String value)
    {
        // Reads with the same rules as the DrawingML horizontal alignment, defaults included.
        return ValueParser.parseHorizontalAlignment(value);
    }

    /**
     * An ST_YAlign value as a VerticalAlignment code: "inline" gives INLINE, the other names as
     * ValueParser reads them; empty or unknown gives NONE.
     */
    static int parseYAlign(String value)
    {
        // Tested before ValueParser, so "inline" always maps to INLINE whatever ValueParser would
        // return for it.
        if ("inline".equals(value))
            return VerticalAlignment.INLINE;
        return ValueParser.parseVerticalAlignment(value);
    }

    // ---- m:scr and m:sty w:val (ST_Script, ST_Style) ----

    /** By math script code (see MathVariant), as ParagraphStyleWriter writes them. */
    private static final KeywordTable MATH_SCRIPT_TABLE = new KeywordTable("roman", "script", "fraktur",
            "double-struck", "sans-serif", "monospace");

    /** By math style code: plain, bold, italic, bold italic. */
    private static final KeywordTable MATH_STYLE_TABLE = new KeywordTable("p", "b", "i", "bi");

    /**
     * The math script code of an ST_Script value; an empty or unknown value reads as roman (0),
     * the default of the run property.
     */
    static int parseMathScript(String value)
    {
        return lookup(MATH_SCRIPT_TABLE, value, 0);
    }

    /**
     * The math style code of an ST_Style value; an empty or unknown value reads as plain (0), the
     * default of the run property.
     */
    static int parseMathStyle(String value)
    {
        return lookup(MATH_STYLE_TABLE, value, 0);
    }

    // ---- VML style: mso-position-*, mso-width-relative, mso-height-relative ----

    /**
     * By code of the shape keys 911 to 914, 1988 and 1989, in the order NodeUtils writes them back
     * (the codes of HorizontalAlignment, RelativeHorizontalPosition, VerticalAlignment and
     * RelativeVerticalPosition).
     */
    private static final KeywordTable VML_POSITION_HORIZONTAL = new KeywordTable("absolute", "left", "center",
            "right", "inside", "outside");
    /**
     * The horizontal and vertical relative tables share their first three names, so "page" gives 1
     * in both, but code 3 is "char" horizontally and "line" vertically.
     */
    private static final KeywordTable VML_POSITION_HORIZONTAL_RELATIVE = new KeywordTable("margin", "page", "text",
            "char", "left-margin-area", "right-margin-area", "inner-margin-area", "outer-margin-area");
    private static final KeywordTable VML_POSITION_VERTICAL = new KeywordTable("absolute", "top", "center",
            "bottom", "inside", "outside");
    private static final KeywordTable VML_POSITION_VERTICAL_RELATIVE = new KeywordTable("margin", "page", "text",
            "line", "top-margin-area", "bottom-margin-area", "inner-margin-area", "outer-margin-area");
    /**
     * The width and height tables leave out "text" and the char or line entry, so their codes
     * differ from the position-relative ones: "left-margin-area" is 2 here but 4 in the horizontal
     * position table.
     */
    private static final KeywordTable VML_WIDTH_RELATIVE = new KeywordTable("margin", "page", "left-margin-area",
            "right-margin-area", "inner-margin-area", "outer-margin-area");
    private static final KeywordTable VML_HEIGHT_RELATIVE = new KeywordTable("margin", "page", "top-margin-area",
            "bottom-margin-area", "inner-margin-area", "outer-margin-area");

    /** mso-position-horizontal; empty or unknown reads as absolute (0), VML's default. */
    static int parseVmlPositionHorizontal(String value)
    {
        return lookup(VML_POSITION_HORIZONTAL, value, 0);
    }

    /** mso-position-horizontal-relative; empty or unknown reads as text (2), VML's default. */
    static int parseVmlPositionHorizontalRelative(String value)
    {
        // Default 2 is "text" in this table.
        return lookup(VML_POSITION_HORIZONTAL_RELATIVE, value, 2);
    }

    /** mso-position-vertical; empty or unknown reads as absolute (0), VML's default. */
    static int parseVmlPositionVertical(String value)
    {
        return lookup(VML_POSITION_VERTICAL, value, 0);
    }

    /** mso-position-vertical-relative; empty or unknown reads as text (2), VML's default. */
    static int parseVmlPositionVerticalRelative(String value)
    {
        return lookup(VML_POSITION_VERTICAL_RELATIVE, value, 2);
    }

    /** mso-width-relative; empty or unknown reads as margin (0). */
    static int parseVmlWidthRelative(String value)
    {
        return lookup(VML_WIDTH_RELATIVE, value, 0);
    }

    /** mso-height-relative; empty or unknown reads as margin (0). */
    static int parseVmlHeightRelative(String value)
    {
        return lookup(VML_HEIGHT_RELATIVE, value, 0);
    }

    // ---- helpers ----

    private static int lookup(KeywordTable table, String value, int defaultCode)
    {
        // Null and empty values are caught first, so the table is never asked for them; a negative
        // index from indexOf also falls back to the default.
        if (value == null || value.length() == 0)
            return defaultCode;
        int code = table.indexOf(value);
        return code < 0 ? defaultCode : code;
    }

    private static String nameOf(String[] names, int code, int defaultCode)
    {
        // An out-of-range code or a null slot falls back to defaultCode, which must name an entry
        // or null is returned; callers pass 0, which is named in both arrays.
        if (code < 0 || code >= names.length || names[code] == null)
            code = defaultCode;
        return names[code];
    }
}
