/*
 * Classifies characters and text for two uses: cutting text into runs by bidirectional class, and
 * pairing spans for East Asian justification. getBreakClass feeds the three family tests and
 * getTextClass. getNodeKind maps a node to a justification class by calling getCharKind on the
 * first character of its text, and isSpecialKind picks out the punctuation classes. All members
 * are static and keep no state.
 */
package com.drarorel.tika.asp.words;

/**
 * Character classes used to cut text into runs: the bidirectional class of a character, as
 * Character.getDirectionality gives it, and the three families the classes fall into.
 * <ul>
 * <li>strong: left-to-right, right-to-left and Arabic letters, which set a direction;</li>
 * <li>weak: numbers, number separators and terminators, non-spacing marks and boundary
 * neutrals, which take the direction of what is around them;</li>
 * <li>transparent (neutral): paragraph and segment separators, white space and other neutrals,
 * which never start a run of their own.</li>
 * </ul>
 */
final class BreakClassUtils
{
    private BreakClassUtils()
    {
    }

    /**
     * The bidirectional class of the character (a Character.DIRECTIONALITY_* value); undefined
     * characters count as other neutrals.
     */
    static int getBreakClass(char c)
    {
        byte directionality = Character.getDirectionality(c);
        // Undefined maps to other neutrals, so an unassigned character counts as transparent in
        // getTextClass.
        return directionality == Character.DIRECTIONALITY_UNDEFINED
                ? Character.DIRECTIONALITY_OTHER_NEUTRALS
                : directionality;
    }

    static boolean isStrongClass(int breakClass)
    {
        switch (breakClass)
        {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                return true;
            default:
                return false;
        }
    }

    static boolean isWeakClass(int breakClass)
    {
        switch (breakClass)
        {
            case Character.DIRECTIONALITY_EUROPEAN_NUMBER:
            case Character.DIRECTIONALITY_EUROPEAN_NUMBER_SEPARATOR:
            case Character.DIRECTIONALITY_EUROPEAN_NUMBER_TERMINATOR:
            case Character.DIRECTIONALITY_ARABIC_NUMBER:
            case Character.DIRECTIONALITY_COMMON_NUMBER_SEPARATOR:
            case Character.DIRECTIONALITY_NONSPACING_MARK:
            case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Embedding, override and isolate classes belong to none of the three families, so all three
     * tests return false for them and getTextClass returns them unchanged.
     */
    static boolean isTransparentClass(int breakClass)
    {
        switch (breakClass)
        {
            case Character.DIRECTIONALITY_PARAGRAPH_SEPARATOR:
            case Character.DIRECTIONALITY_SEGMENT_SEPARATOR:
            case Character.DIRECTIONALITY_WHITESPACE:
            case Character.DIRECTIONALITY_OTHER_NEUTRALS:
                return true;
            default:
                return false;
        }
    }

    /**
     * The bidirectional class of a text: the class of its first character that is not
     * transparent. A text of transparent characters only, or no text, has no class:
     * 1517976186, the value WordSplitter also keeps while it has seen no class.
     */
    static int getTextClass(String text)
    {
        // A null text behaves like an empty one.
        if (text != null)
        {
            for (int i = 0; i < text.length(); i++)
            {
                // Example: for " 12" the space is transparent and '1' gives
                // DIRECTIONALITY_EUROPEAN_NUMBER, which is returned.
                int breakClass = getBreakClass(text.charAt(i));
                if (!isTransparentClass(breakClass))
                    return breakClass;
            }
        }
        return 1517976186;
    }

    /**
     * The justification class of a span, as ItemFinder pairs it with its neighbour in
     * PairFormatTable: 24 for a run of spaces, 14 for an ideographic space, the class of the first
     * character for text (see getCharKind), 0 for any other span (a pair with 0 has no entry).
     */
    static int getNodeKind(DocumentNode node) throws Exception
    {
        switch (node.getNodeKind())
        {
            case 10754:
                return 24;
            case 10782:
                return 14;
            case 9217:
            {
                String text = node.getText();
                // Only the first character counts, so a text that starts with an ideographic full
                // stop gives 6.
                return text == null || text.isEmpty() ? 0 : getCharKind(text.charAt(0));
            }
            default:
                return 0;
        }
    }

    /**
     * The justification class of a character: the compressible East Asian punctuation (the
     * characters of CharTypes' weight tables) gives 1 opening brackets and quotes, 2 closing ones
     * (and the other marks), 5 middle dots, colons and semicolons, 6 full stops, 7 commas; then 14
     * the ideographic space, 15 hiragana, 16 katakana, 17 ideographs and hangul, and 25 any other
     * (western) character.
     */
    static int getCharKind(char c)
    {
        // Tested before the punctuation check, so the ideographic space always gives 14.
        if (c == '\u3000')
            return 14;
        if (CharTypes.isCompressiblePunct(c))
        {
            switch (c)
            {
                case '\u3002': // ideographic full stop
                case '\uff0e': // fullwidth full stop
                case '\uff61': // halfwidth ideographic full stop
                case '\ufe52': // small full stop
                    return 6;
                case '\u3001': // ideographic comma
                case '\uff0c': // fullwidth comma
                case '\uff64': // halfwidth ideographic comma
                case '\ufe50': // small comma
                case '\ufe51': // small ideographic comma
                case '\u00b8': // cedilla, weighted as a comma
                    return 7;
                case '\u00b7': // middle dot
                case '\u2022': // bullet
                case '\u2027': // hyphenation point
                case '\u30fb': // katakana middle dot
                case '\uff1a': // fullwidth colon
                case '\uff1b': // fullwidth semicolon
                    return 5;
                default:
                    // A remaining compressible mark in START_PUNCTUATION or
                    // INITIAL_QUOTE_PUNCTUATION gives 1. Everything else, closing brackets
                    // included, gives 2.
                    int type = Character.getType(c);
                    return type == Character.START_PUNCTUATION || type == Character.INITIAL_QUOTE_PUNCTUATION ? 1 : 2;
            }
        }
        // The Hiragana block.
        if (c >= 0x3040 && c <= 0x309f)
            return 15;
        // Katakana, Katakana Phonetic Extensions and the halfwidth katakana forms.
        if ((c >= 0x30a0 && c <= 0x30ff) || (c >= 0x31f0 && c <= 0x31ff) || (c >= 0xff66 && c <= 0xff9f))
            return 16;
        // CJK Unified Ideographs Extension A and CJK Compatibility Ideographs are checked here on
        // top of CharTypes' tests.
        if (CharTypes.isCjkIdeograph(c) || (c >= 0x3400 && c <= 0x4dbf) || (c >= 0xf900 && c <= 0xfaff)
                || CharTypes.isHangul(c))
            return 17;
        // Latin letters, digits and every other character not caught above.
        return 25;
    }

    /**
     * True for the punctuation classes (1 to 7) of getCharKind: a line that ends on one of them
     * leaves the decision to the line end rules.
     */
    static boolean isSpecialKind(int kind)
    {
        // Example: 6 (full stop) is special, while 14 and 25 are not.
        return kind >= 1 && kind <= 7;
    }
}
