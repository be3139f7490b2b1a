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
}
