/*
 * Formats and parses numbers by turning a number style, and for custom styles a format example
 * string, into a code for NumberFormatter. styleToCode shifts styles 0 to 22 up by one and styles
 * 23 to 59 up by four. Codes 24 to 26 are left free for the custom examples, which customStyle
 * resolves through formatExamples. localeFor picks a language id from the same example table.
 * formatLong uses that id only for the custom letter codes 4 and 5.
 */
package tika.words;

final class NumberFormats
{
    static String formatNumber(int value, int numberStyle, boolean withPunctuation)
    {
        // An empty tocFormat is passed, so style 65280 gives code 0 when isNotEmpty rejects it.
        return format(value, numberStyle, "", withPunctuation);
    }

    private static String format(int value, int numberStyle, String tocFormat, boolean withPunctuation)
    {
        int code = styleToCode(numberStyle, tocFormat);
        // This overload always takes its language from localeFor(tocFormat).
        return tika.words.internal.NumberFormatter.format(value, code, withPunctuation, localeFor(tocFormat));
    }

    static String formatLong(long value, int numberStyle, String tocFormat, boolean withPunctuation, int langId)
    {
        int code = styleToCode(numberStyle, tocFormat);
        // Codes 4 and 5 come only from custom letter formats, so the caller's langId is replaced
        // here. Example: style 65280 with "α, β, γ, ..." gives code 5, and index 6 then gives
        // language 1032.
        if (code == 5 || code == 4)
            langId = localeFor(tocFormat);
        return tika.words.internal.NumberFormatter.formatLong(value, code, withPunctuation, langId);
    }

    static String formatLongDefault(long value, int numberStyle, boolean withPunctuation)
    {
        // The current culture's LCID is used as the language id.
        return formatLongWith(value, numberStyle, false, tika.words.internal.Culture.getCurrent().getLcid());
    }
    private static String formatLongWith(long value, int numberStyle, boolean withPunctuation, int langId)
    {
        return formatLong(value, numberStyle, "", withPunctuation, langId);
    }

    static int parseNumber(String str)
    {
        return tika.words.internal.NumberFormatter.parse(str);
    }

    static String styleName(int style)
    {
        return tika.words.internal.NumberFormatter.getStyleName(style);
    }

    private static int styleToCode(int numberStyle, String tocFormat)
    {
        switch (numberStyle)
        {
            // Styles 0 to 22 map to style plus 1.
            case 0: return 1;
            case 1: return 2;
            case 2: return 3;
            case 3: return 4;
            case 4: return 5;
            case 5: return 6;
            case 6: return 7;
            case 7: return 8;
            case 8: return 9;
            case 9: return 10;
            case 10: return 11;
            case 11: return 12;
            case 12: return 13;
            case 13: return 14;
            case 14: return 15;
            case 15: return 16;
            case 16: return 17;
            case 17: return 18;
            case 18: return 19;
            case 19: return 20;
            case 20: return 21;
            case 21: return 22;
            case 22: return 23;
            // From here on the code is the style plus 4. Example: style 23 gives 27.
            case 23: return 27;
            case 24: return 28;
            case 25: return 29;
            case 26: return 30;
            case 27: return 31;
            case 28: return 32;
            case 29: return 33;
            case 30: return 34;
            case 31: return 35;
            case 32: return 36;
            case 33: return 37;
            case 34: return 38;
            case 35: return 39;
            case 36: return 40;
            case 37: return 41;
            case 38: return 42;
            case 39: return 43;
            case 40: return 44;
            case 41: return 45;
            case 42: return 46;
            case 43: return 47;
            case 44: return 48;
            case 45: return 49;
            case 46: return 50;
            case 47: return 51;
            case 48: return 52;
            case 49: return 53;
            case 50: return 54;
            case 51: return 55;
            case 52: return 56;
            case 53: return 57;
            case 54: return 58;
            case 55: return 59;
            case 56: return 60;
            case 57: return 61;
            case 58: return 62;
            case 59: return 63;

            // Style 255 gives code 0.
            case 255 /*none*/: return 0;
            // Only the custom style reads tocFormat.
            case 65280 /*custom*/: return customStyle(tocFormat);

            default:
                // Any style outside 0 to 59, 255 and 65280 throws.
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: numberStyle");
        }
    }

    private static int customStyle(String tocFormat)
    {
        if (!tika.words.internal.StringUtil.isNotEmpty(tocFormat))
            return 0;

        // Only the first character decides case: lowercase gives 5 and uppercase gives 4. This
        // comes before the table lookup, so the letter examples at indexes 3 to 6 never reach it.
        char c = tocFormat.charAt(0);
        if (java.lang.Character.isLowerCase(c))
            return 5;
        if (java.lang.Character.isUpperCase(c))
            return 4;

        // Digit examples at indexes 0 to 2 give codes 24 to 26. Anything else, such as "1, 2, 3",
        // throws.
        switch (formatExamples.indexOf(tocFormat))
        {
            case 0: return 24;
            case 1: return 25;
            case 2: return 26;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: " + tika.words.internal.MessageFormatter.format("Unexpected custom number format style: '{0}'", tocFormat));
        }
    }

    private static int localeFor(String tocFormat)
    {
        // Indexes 3 and 4 give 1055 and indexes 5 and 6 give 1032. Every other string, including
        // the digit examples, gives 1033.
        switch (formatExamples.indexOf(tocFormat))
        {
            case 3:
            case 4:
                return 1055;
            case 5:
            case 6:
                return 1032;
            default:
                return 1033;
        }
    }

    /**
     * Entry order matters, because customStyle and localeFor both switch on the index.
     */
    private static final tika.words.internal.KeywordTable formatExamples = new tika.words.internal.KeywordTable("001, 002, 003, ...", "0001, 0002, 0003, ...", "00001, 00002, 00003, ...", "A, Ç, Ĝ, ...", "a, ç, ĝ, ...", "Α, Β, Γ, ...", "α, β, γ, ...");
}
