/*
 * Holds two-way keyword tables for border line styles, absolute position tab settings, OpenType
 * number and ligature features, style types and number styles, plus a map from embedded-object
 * content types to file extensions. Every table is filled once in the static block and only read
 * afterwards, through paired parse and format methods. Parsing looks a keyword up and falls back
 * to a fixed code, and formatting looks a code up and falls back to a fixed keyword. The fallbacks
 * are plain settings such as single, none, indent, left, default or decimal.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import java.util.HashMap;
import java.util.Locale;

/**
 * Converts between the keywords of WordprocessingML (borders, absolute position tabs, the
 * OpenType run features, style types and number styles) and the codes the model keeps for them,
 * and maps the content types of embedded objects to file extensions. Names are matched without
 * regard to case; an unknown name gives the default code named at each parser.
 */
final class SdtEnumParser
{
    private SdtEnumParser()
    {
    }

    /**
     * The line style of a border "val". Names that are not line styles (the art borders) give
     * single, so the border still shows.
     */
    static int parseValue(String value)
    {
        // A null or empty val means no border, unlike a non-empty name that is not listed.
        if (MessageFormatter.isNullOrEmpty(value))
            return LineStyle.NONE;

        // Example: "dotted" gives LineStyle.DOT, while an unlisted name such as "apples" gives
        // SINGLE instead of NONE.
        return lineStyles.getValue(value, LineStyle.SINGLE);
    }

    /**
     * The border "val" of a line style. A hairline has no keyword of its own and is written as
     * single.
     */
    static String formatLineStyle(int lineStyle)
    {
        // HAIRLINE is never added to lineStyles, so it is caught here before the table lookup
        // could fall back to "none".
        if (lineStyle == LineStyle.HAIRLINE)
            return "single";

        // Any other style code without a keyword in lineStyles is written as "none".
        return lineStyles.getName(lineStyle, "none");
    }

    /**
     * 0 is indent and 1 margin.
     */
    static int parseTabRelativeTo(String value)
    {
        // Example: "margin" gives 1, and an unlisted name such as "page" gives 0, the same as
        // "indent".
        return tabRelativeTo.getValue(value, 0);
    }

    static String formatTabRelativeTo(int relativeTo)
    {
        // The fallback "indent" is the keyword of code 0, so an unknown code formats to the name
        // that parses back to the parse default.
        return tabRelativeTo.getName(relativeTo, "indent");
    }

    /**
     * 0 is left, 1 center and 2 right, as in the RTF keywords \ptabql, \ptabqc and \ptabqr.
     */
    static int parseTabAlignment(String value)
    {
        // Example: "right" gives 2, and an unlisted name gives 0, the same as "left".
        return tabAlignments.getValue(value, 0);
    }

    static String formatTabAlignment(int alignment)
    {
        return tabAlignments.getName(alignment, "left");
    }

    /**
     * 0 dot, 1 hyphen, 2 middle dot, 3 none and 4 underscore; unknown names give none.
     */
    static int parseTabLeader(String value)
    {
        return tabLeaders.getValue(value, 3);
    }

    static String formatTabLeader(int leader)
    {
        // Codes outside 0 to 4 format as "none", the keyword added with code 3, so an unknown
        // leader round-trips to none.
        return tabLeaders.getName(leader, "none");
    }

    /**
     * The ligature types are flags: standard 1, contextual 2, historical 4 and discretional 8. A
     * keyword names the set, as "standardContextual" for 3; "all" is 15.
     */
    static int parseLigatures(String value)
    {
        // Each combination is its own entry, in the fixed order standard, contextual, historical,
        // discretional. So "standardContextual" gives 3, but "contextualStandard" is not listed
        // and gives 0, no ligatures.
        return ligatures.getValue(value, 0);
    }

    static String formatLigatures(int value)
    {
        // Every flag value from 0 to 15 has a keyword, so only values above 15 or below 0 fall
        // back to "none".
        return ligatures.getName(value, "none");
    }

    /**
     * 0 default, 1 lining and 2 old style figures.
     */
    static int parseNumForm(String value)
    {
        // Codes 0 to 2 round-trip exactly, and any other name or code falls back to default (0) in
        // both directions.
        return numForms.getValue(value, 0);
    }

    static String formatNumForm(int value)
    {
        return numForms.getName(value, "default");
    }

    /**
     * 0 default, 1 proportional and 2 tabular figures.
     */
    static int parseNumSpacing(String value)
    {
        // Uses the same fallback as parseNumForm: unlisted names give 0, and codes other than 0 to
        // 2 format as "default".
        return numSpacings.getValue(value, 0);
    }

    static String formatNumSpacing(int value)
    {
        return numSpacings.getName(value, "default");
    }

    /**
     * The "type" of a style element: paragraph, character, table or numbering.
     */
    static String typeName(int styleType)
    {
        // Style types can only be formatted here. A type code not in styleTypes is written as
        // "paragraph".
        return styleTypes.getName(styleType, "paragraph");
    }

    /**
     * A number style by its WordprocessingML name, such as "upperRoman"; an unknown name gives
     * decimal.
     */
    static int parseNumberStyle(String value)
    {
        // The fallback 0 is the code that "decimal" receives from its place at the head of
        // numberStyleNames.
        return numberStyles.getValue(value, 0);
    }

    /**
     * The WordprocessingML name of a number style, the inverse of parseNumberStyle; an unknown
     * style gives "decimal".
     */
    static String formatNumberStyle(int style)
    {
        return numberStyles.getName(style, "decimal");
    }

    /**
     * The file extension, with its dot, of an embedded object of the given content type. Types
     * not known here give ".bin", the extension of a generic OLE object.
     */
    static String getFileExtension(String contentType)
    {
        // The key stored by addContentType and the lookup key are both lowercased with
        // Locale.ROOT. Matching therefore ignores case and does not depend on the default locale,
        // so "Application/MSWord" gives ".doc".
        String extension = contentType != null ? extensions.get(contentType.toLowerCase(Locale.ROOT)) : null;
        // A null content type and an unlisted one both end here with ".bin".
        return extension != null ? extension : ".bin";
    }

    private static void addContentType(String contentType, String extension)
    {
        // Lowercasing on insert keeps every key in the form that getFileExtension looks up.
        extensions.put(contentType.toLowerCase(Locale.ROOT), extension);
    }

    /**
     * Each table serves one parse and format pair, and all of them are written only in the static
     * block below.
     */
    private static final FontTable lineStyles = new FontTable(false);
    private static final FontTable tabRelativeTo = new FontTable(false);
    private static final FontTable tabAlignments = new FontTable(false);
    private static final FontTable tabLeaders = new FontTable(false);
    private static final FontTable ligatures = new FontTable(false);
    private static final FontTable numForms = new FontTable(false);
    private static final FontTable numSpacings = new FontTable(false);
    private static final FontTable styleTypes = new FontTable(false);
    private static final FontTable numberStyles = new FontTable(false);
    /**
     * Keys are lowercased content types and values are extensions including their leading dot.
     */
    private static final HashMap<String, String> extensions = new HashMap<String, String>();

    static
    {
        // "nil" is a second name for NONE, so either keyword parses to no border.
        lineStyles.add("none", LineStyle.NONE);
        lineStyles.add("nil", LineStyle.NONE);
        lineStyles.add("single", LineStyle.SINGLE);
        lineStyles.add("thick", LineStyle.THICK);
        lineStyles.add("double", LineStyle.DOUBLE);
        lineStyles.add("dotted", LineStyle.DOT);
        // "dashed" takes the large-gap dash code, while "dashSmallGap" further down has its own
        // code.
        lineStyles.add("dashed", LineStyle.DASH_LARGE_GAP);
        lineStyles.add("dotDash", LineStyle.DOT_DASH);
        lineStyles.add("dotDotDash", LineStyle.DOT_DOT_DASH);
        lineStyles.add("triple", LineStyle.TRIPLE);
        lineStyles.add("thinThickSmallGap", LineStyle.THIN_THICK_SMALL_GAP);
        lineStyles.add("thickThinSmallGap", LineStyle.THICK_THIN_SMALL_GAP);
        lineStyles.add("thinThickThinSmallGap", LineStyle.THIN_THICK_THIN_SMALL_GAP);
        lineStyles.add("thinThickMediumGap", LineStyle.THIN_THICK_MEDIUM_GAP);
        lineStyles.add("thickThinMediumGap", LineStyle.THICK_THIN_MEDIUM_GAP);
        lineStyles.add("thinThickThinMediumGap", LineStyle.THIN_THICK_THIN_MEDIUM_GAP);
        lineStyles.add("thinThickLargeGap", LineStyle.THIN_THICK_LARGE_GAP);
        lineStyles.add("thickThinLargeGap", LineStyle.THICK_THIN_LARGE_GAP);
        lineStyles.add("thinThickThinLargeGap", LineStyle.THIN_THICK_THIN_LARGE_GAP);
        lineStyles.add("wave", LineStyle.WAVE);
        lineStyles.add("doubleWave", LineStyle.DOUBLE_WAVE);
        lineStyles.add("dashSmallGap", LineStyle.DASH_SMALL_GAP);
        lineStyles.add("dashDotStroked", LineStyle.DASH_DOT_STROKER);
        lineStyles.add("threeDEmboss", LineStyle.EMBOSS_3_D);
        lineStyles.add("threeDEngrave", LineStyle.ENGRAVE_3_D);
        lineStyles.add("outset", LineStyle.OUTSET);
        lineStyles.add("inset", LineStyle.INSET);

        tabRelativeTo.add("indent", 0);
        tabRelativeTo.add("margin", 1);

        tabAlignments.add("left", 0);
        tabAlignments.add("center", 1);
        tabAlignments.add("right", 2);

        tabLeaders.add("dot", 0);
        tabLeaders.add("hyphen", 1);
        tabLeaders.add("middleDot", 2);
        tabLeaders.add("none", 3);
        tabLeaders.add("underscore", 4);

        // The code of each combined name is the sum of its parts' flags. For example,
        // "standardHistorical" is 1 + 4 = 5 and "contextualHistoricalDiscretional" is 2 + 4 + 8 =
        // 14.
        ligatures.add("none", 0);
        ligatures.add("standard", 1);
        ligatures.add("contextual", 2);
        ligatures.add("standardContextual", 3);
        ligatures.add("historical", 4);
        ligatures.add("standardHistorical", 5);
        ligatures.add("contextualHistorical", 6);
        ligatures.add("standardContextualHistorical", 7);
        ligatures.add("discretional", 8);
        ligatures.add("standardDiscretional", 9);
        ligatures.add("contextualDiscretional", 10);
        ligatures.add("standardContextualDiscretional", 11);
        ligatures.add("historicalDiscretional", 12);
        ligatures.add("standardHistoricalDiscretional", 13);
        ligatures.add("contextualHistoricalDiscretional", 14);
        ligatures.add("all", 15);

        numForms.add("default", 0);
        numForms.add("lining", 1);
        numForms.add("oldStyle", 2);

        numSpacings.add("default", 0);
        numSpacings.add("proportional", 1);
        numSpacings.add("tabular", 2);

        // "numbering" is the keyword that styleTypes holds for StyleType.LIST.
        styleTypes.add("paragraph", StyleType.PARAGRAPH);
        styleTypes.add("character", StyleType.CHARACTER);
        styleTypes.add("table", StyleType.TABLE);
        styleTypes.add("numbering", StyleType.LIST);

        // Each name's position in this array is its code: "decimal" is 0, "upperRoman" 1 and
        // "chineseCountingThousand" 39. Inserting or moving a name renumbers every name after it.
        String[] numberStyleNames = {
            "decimal", "upperRoman", "lowerRoman", "upperLetter", "lowerLetter", "ordinal",
            "cardinalText", "ordinalText", "hex", "chicago", "ideographDigital", "japaneseCounting",
            "aiueo", "iroha", "decimalFullWidth", "decimalHalfWidth", "japaneseLegal",
            "japaneseDigitalTenThousand", "decimalEnclosedCircle", "decimalFullWidth2",
            "aiueoFullWidth", "irohaFullWidth", "decimalZero", "bullet", "ganada", "chosung",
            "decimalEnclosedFullstop", "decimalEnclosedParen", "decimalEnclosedCircleChinese",
            "ideographEnclosedCircle", "ideographTraditional", "ideographZodiac",
            "ideographZodiacTraditional", "taiwaneseCounting", "ideographLegalTraditional",
            "taiwaneseCountingThousand", "taiwaneseDigital", "chineseCounting",
            "chineseLegalSimplified", "chineseCountingThousand" };
        for (int i = 0; i < numberStyleNames.length; i++)
            numberStyles.add(numberStyleNames[i], i);
        // From here on the codes are given outright, starting at 41, so they do not depend on the
        // array's length.
        numberStyles.add("koreanDigital", 41);
        numberStyles.add("koreanCounting", 42);
        numberStyles.add("koreanLegal", 43);
        numberStyles.add("koreanDigital2", 44);
        numberStyles.add("hebrew1", 45);
        numberStyles.add("arabicAlpha", 46);
        numberStyles.add("hebrew2", 47);
        numberStyles.add("arabicAbjad", 48);
        numberStyles.add("hindiVowels", 49);
        numberStyles.add("hindiConsonants", 50);
        numberStyles.add("hindiNumbers", 51);
        numberStyles.add("hindiCounting", 52);
        numberStyles.add("thaiLetters", 53);
        numberStyles.add("thaiNumbers", 54);
        numberStyles.add("thaiCounting", 55);
        numberStyles.add("vietnameseCounting", 56);
        numberStyles.add("numberInDash", 57);
        numberStyles.add("russianLower", 58);
        numberStyles.add("russianUpper", 59);
        // "none" takes 255, set well apart from the other number style codes.
        numberStyles.add("none", 255);

        // Macro-enabled, binary and template variants each get their own extension rather than the
        // plain format's one.
        addContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx");
        addContentType("application/vnd.ms-excel.sheet.macroEnabled.12", ".xlsm");
        addContentType("application/vnd.ms-excel.sheet.binary.macroEnabled.12", ".xlsb");
        addContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.template", ".xltx");
        addContentType("application/vnd.ms-excel.template.macroEnabled.12", ".xltm");
        addContentType("application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx");
        addContentType("application/vnd.ms-word.document.macroEnabled.12", ".docm");
        addContentType("application/vnd.openxmlformats-officedocument.wordprocessingml.template", ".dotx");
        addContentType("application/vnd.ms-word.template.macroEnabled.12", ".dotm");
        addContentType("application/vnd.openxmlformats-officedocument.presentationml.presentation", ".pptx");
        addContentType("application/vnd.ms-powerpoint.presentation.macroEnabled.12", ".pptm");
        addContentType("application/vnd.openxmlformats-officedocument.presentationml.slideshow", ".ppsx");
        addContentType("application/vnd.ms-powerpoint.slideshow.macroEnabled.12", ".ppsm");
        addContentType("application/vnd.ms-visio.drawing", ".vsdx");
        addContentType("application/vnd.ms-excel", ".xls");
        addContentType("application/msword", ".doc");
        addContentType("application/vnd.ms-powerpoint", ".ppt");
        addContentType("application/vnd.visio", ".vsd");
        // The generic OLE object type is listed with ".bin", the same result an unlisted type
        // gets.
        addContentType("application/vnd.openxmlformats-officedocument.oleObject", ".bin");
    }
}
