/*
 * Converts document-setting values between text names and integer codes, in matching parse and
 * format pairs. Most pairs look up a shared static table that the static initializer fills once,
 * and pass a fallback for a name or code the table does not resolve. The clean-view flag and view
 * type instead switch on a name's position in a fixed keyword list. Style keys also accept digits,
 * which go through a separate numeric parser, and named style keys first require basic compliance
 * from the caller's options object. All state is static.
 */
package com.drarorel.tika.asp.words;

/**
 * Encapsulates methods to map document settings used by the document writer.
 */
final class DocumentSettingsMapper
{
    /**
     * Unknown names fall back to NO_PROTECTION, the same code the table registers for "none".
     */
    static int parseProtectionType(final String value)
    {
        return protectionTypes.getValue(value, ProtectionType.NO_PROTECTION);
    }

    static String formatProtectionType(final int value)
    {
        return protectionTypes.getName(value, "none");
    }

    static int parseCompressionMode(final String value)
    {
        return compressionModes.getValue(value, 0);
    }

    static String formatCompressionMode(final int value)
    {
        return compressionModes.getName(value, "DontCompress");
    }

    /**
     * Only "clean", position 0 in viewTypeNames, yields 1; every other name, including the other
     * view names, yields 0.
     */
    static int parseCleanViewFlag(final String value)
    {
        switch (viewTypeNames.indexOf(value))
        {
            case 0:
                return 1;

            default:
                return 0;
        }
    }

    /**
     * Inverse of parseCleanViewFlag: 1 gives "clean", and 0 or any other code gives an empty
     * string.
     */
    static String formatCleanViewFlag(final int value)
    {
        switch (value)
        {
            case 1:
                return "clean";

            case 0:
            default:
                return "";
        }
    }

    /**
     * Positions come from viewTypeNames: "web" is position 5 and returns 5, while "outline" (3)
     * and "masterPages" (4) both return 3; "print", "clean" and names outside the list all return
     * 1.
     */
    static int parseViewType(final String value)
    {
        switch (viewTypeNames.indexOf(value))
        {
            case 1:
                return 4;
            case 2:
                return 1;
            case 3:
            case 4:
                return 3;
            case 5:
                return 5;

            case 0:
            default:
                return 1;
        }
    }

    /**
     * Only codes 4, 5 and 3 have names, so a parsed "print" (1) formats as an empty string and a
     * parsed "outline" (3) formats as "masterPages"; placing the default label before case 3 does
     * not change matching, since Java selects cases by value.
     */
    static String formatViewType(final int value)
    {
        switch (value)
        {
            case 4:
                return "normal";
            case 5:
                return "web";

            default:
                return "";

            case 3:
                return "masterPages";
        }
    }

    /**
     * The key must be non-empty because charAt(0) throws on an empty string. A leading digit sends
     * the whole key to the numeric parser and ValueParser.toStyleIndex without the compliance
     * call.
     */
    static int parseStyleKey(final String key, final DocumentCompliance compatibilityOptions)
    {
        // Numeric keys are parsed directly; named keys are looked up in the table.
        if (Character.isDigit(key.charAt(0)))
        {
            return ValueParser.toStyleIndex(com.drarorel.tika.asp.words.internal.IntParser.parseInt(key));
        }

        // Compliance is ensured only for named keys, before the lookup; the fallback 2 is the code
        // styleKeys registers for "default".
        compatibilityOptions.ensureBasicCompliance();
        return styleKeys.getValue(key, 2);
    }

    static String formatStyleKey(final int value)
    {
        // The fallback "default" is the name registered for 2, so unknown codes format the same
        // way the parse fallback reads.
        return styleKeys.getName(value, "default");
    }

    static int parseFitType(final String value)
    {
        return fitTypes.getValue(value, 0);
    }

    static String formatFitType(final int value)
    {
        return fitTypes.getName(value, "none");
    }

    static int parseEnvelopeType(final String value)
    {
        // No envelope name is registered for 0, so the fallback 0 marks an unrecognised name, and
        // formatEnvelopeType's empty-string fallback is what formatting such a code relies on.
        return envelopeTypes.getValue(value, 0);
    }

    static String formatEnvelopeType(final int value)
    {
        return envelopeTypes.getName(value, "");
    }

    static int parseHtmlVersion(final String value)
    {
        return htmlVersions.getValue(value, 0);
    }

    static String formatHtmlVersion(final int value)
    {
        return htmlVersions.getName(value, "");
    }

    static int parseRepeatPlacement(final String value)
    {
        return repeatPlacements.getValue(value, 0);
    }

    static String formatRepeatPlacement(final int value)
    {
        return repeatPlacements.getName(value, "");
    }

    static int parseSignPattern(final String value)
    {
        return signPatterns.getValue(value, 0);
    }

    static String formatSignPattern(final int value)
    {
        return signPatterns.getName(value, "");
    }

    static int parseEditingRestriction(final String value)
    {
        // The empty name is registered as 0, the same as the fallback, so an empty restriction and
        // an unknown one parse to the same code.
        return editingRestrictions.getValue(value, 0);
    }

    static String formatEditingRestriction(final int value)
    {
        return editingRestrictions.getName(value, "");
    }

    static int parseNavigationDirection(final String value)
    {
        // The fallback 2 is also the code for the empty name, so unknown and empty directions both
        // parse to 2.
        return navigationDirections.getValue(value, 2);
    }

    static String formatNavigationDirection(final int value)
    {
        return navigationDirections.getName(value, "");
    }

    /**
     * These tables are declared above the static initializer, and Java runs static initializers in
     * textual order, so each table exists before the block adds its entries.
     */
    private static com.drarorel.tika.asp.words.internal.FontTable protectionTypes = new com.drarorel.tika.asp.words.internal.FontTable();
    private static com.drarorel.tika.asp.words.internal.FontTable compressionModes = new com.drarorel.tika.asp.words.internal.FontTable();
    private static com.drarorel.tika.asp.words.internal.FontTable fitTypes = new com.drarorel.tika.asp.words.internal.FontTable();
    private static com.drarorel.tika.asp.words.internal.FontTable envelopeTypes = new com.drarorel.tika.asp.words.internal.FontTable();
    private static com.drarorel.tika.asp.words.internal.FontTable htmlVersions = new com.drarorel.tika.asp.words.internal.FontTable();
    private static com.drarorel.tika.asp.words.internal.FontTable styleKeys = new com.drarorel.tika.asp.words.internal.FontTable();

    private static com.drarorel.tika.asp.words.internal.FontTable repeatPlacements = new com.drarorel.tika.asp.words.internal.FontTable();
    private static com.drarorel.tika.asp.words.internal.FontTable signPatterns = new com.drarorel.tika.asp.words.internal.FontTable();
    private static com.drarorel.tika.asp.words.internal.FontTable editingRestrictions = new com.drarorel.tika.asp.words.internal.FontTable();
    private static com.drarorel.tika.asp.words.internal.FontTable navigationDirections = new com.drarorel.tika.asp.words.internal.FontTable();
    /**
     * Assigned once in the static block; the order of its arguments fixes the positions that
     * parseCleanViewFlag and parseViewType switch on.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable viewTypeNames;

    /**
     * The inner braces only group each table's entries and declare no locals.
     */
    static
    {
        {
            fitTypes.add("none", 0);
            fitTypes.add("fullPage", 1);
            fitTypes.add("bestFit", 2);
            fitTypes.add("textFit", 3);
        }
        {
            envelopeTypes.add("letter", 1);
            envelopeTypes.add("eMail", 2);
        }
        {
            compressionModes.add("compressPunctuation", 1);
            compressionModes.add("compressPunctuationAndJapaneseKana", 2);
            compressionModes.add("doNotCompress", 0);
        }
        {
            protectionTypes.add("trackedChanges", ProtectionType.ALLOW_ONLY_REVISIONS);
            protectionTypes.add("comments", ProtectionType.ALLOW_ONLY_COMMENTS);
            protectionTypes.add("forms", ProtectionType.ALLOW_ONLY_FORM_FIELDS);
            protectionTypes.add("readOnly", ProtectionType.READ_ONLY);
            protectionTypes.add("none", ProtectionType.NO_PROTECTION);
        }
        {
            htmlVersions.add("W3C XHTML+CSS1", 1);
            htmlVersions.add("W3C HTML4+CSS1", 2);
            htmlVersions.add("W3C XHTML+CSS2", 3);
            htmlVersions.add("W3C HTML4+CSS2", 4);
        }
        {
            styleKeys.add("basedOn", 4);
            styleKeys.add("font", 3);
            styleKeys.add("name", 0);
            styleKeys.add("priority", 1);
            styleKeys.add("type", 5);
            styleKeys.add("default", 2);
        }
        {
            repeatPlacements.add("after", 1);
            repeatPlacements.add("before", 0);
            repeatPlacements.add("repeat", 2);
        }
        {
            // The names are the literal two-character sign strings, and "--" shares code 0 with
            // the parse fallback.
            signPatterns.add("+-", 1);
            signPatterns.add("-+", 2);
            signPatterns.add("--", 0);
        }
        {
            editingRestrictions.add("", 0);
            editingRestrictions.add("administrators", 1);
            editingRestrictions.add("contributors", 2);
            editingRestrictions.add("current", 3);
            editingRestrictions.add("editors", 4);
            editingRestrictions.add("everyone", 5);
            editingRestrictions.add("none", 6);
            editingRestrictions.add("owners", 7);
        }
        {
            navigationDirections.add("next", 0);
            navigationDirections.add("prev", 1);
            navigationDirections.add("", 2);
        }
        {
            viewTypeNames = new com.drarorel.tika.asp.words.internal.KeywordTable("clean", "normal", "print", "outline", "masterPages", "web");
        }
    }
}
