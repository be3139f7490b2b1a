/*
 * Converts alignment, line-spacing rule, numbering-restart and vertical-alignment keywords to
 * integer codes and back, through one shared keyword table. Each parse method switches on a
 * keyword's position in that table, and its format counterpart maps the same codes back to text.
 * Parsing the newer "start" or "end" spellings also asks the compliance settings to ensure basic
 * compliance. When formatting, left and right alignment use "start" and "end" only for
 * bidirectional text at compliance level 2.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class AlignmentParser
{
    /**
     * The case labels below are positions in this list, so reordering or inserting keywords
     * changes every parse method's results.
     */
    private static final KeywordTable keywords = new KeywordTable(
        "left", "start", "center", "right", "end", "auto", "exact", "atLeast", "at-least", "continue", "restart", "top", "bottom");

    /**
     * Trace: "end" is position 4, so ensureBasicCompliance() runs and 2 is returned, the same code
     * as "right". Strings matched to no listed position fall to the default and give 0, as "left"
     * does.
     */
    static int parseJustification(String str, DocumentCompliance compatibilitySettings)
    {
        switch (keywords.indexOf(str))
        {
            case 0 :
                return 0;
            case 1 :
                compatibilitySettings.ensureBasicCompliance();
                return 0;
            case 2 :
                return 1;
            case 3 :
                return 2;
            case 4 :
                compatibilitySettings.ensureBasicCompliance();
                return 2;
            default :
                return 0;
        }
    }

    /**
     * Trace: a code of 2 with isBidi true gives "end" at compliance 2 but "right" at compliance 1;
     * codes outside 0 to 2 give an empty string.
     */
    static String formatJustification(int val, boolean isBidi, int stdCompliance)
    {
        boolean supportBidi = (isBidi) && (stdCompliance == 2);
        switch (val)
        {
            case 0 :
                return supportBidi ? "start" : "left";
            case 1 :
                return "center";
            case 2 :
                return supportBidi ? "end" : "right";
            default :
                return "";

        }
    }

    /**
     * Both spellings of "at least" give 0, and any unmatched value gives 2, the same code as
     * "auto".
     */
    static int parseLineRule(String value)
    {
        switch (keywords.indexOf(value))
        {
            case 5 :
                return 2;
            case 6 :
                return 1;
            case 7 :
            case 8 :
                return 0;
        }
        return 2;
    }

    static String formatLineRule(int value, boolean isStrict)
    {
        switch (value)
        {
            case 0 :
                return isStrict ? "atLeast" : "at-least";
            case 1 :
                return "exact";
            case 2 :
                return "auto";
        }
        return "";
    }

    /**
     * "continue" gives 2 and "restart" gives 1; anything else gives 0, which formatNumberRestart
     * turns into an empty string.
     */
    static int parseNumberRestart(String value)
    {
        switch (keywords.indexOf(value))
        {
            case 9 :
                return 2;
            case 10 :
                return 1;
        }
        return 0;
    }

    static String formatNumberRestart(int value)
    {
        switch (value)
        {
            case 1 :
                return "restart";
            case 2 :
                return "continue";
        }
        return "";
    }

    /**
     * "center" shares position 2 with horizontal alignment and gives 1 here; unmatched values give
     * 0, the same code as "top".
     */
    static int parseVerticalAlignment(String value)
    {
        switch (keywords.indexOf(value))
        {
            case 11 :
                return 0;
            case 2 :
                return 1;
            case 12 :
                return 2;
        }
        return 0;
    }

    static String formatVerticalAlignment(int value)
    {
        switch (value)
        {
            case 0 :
                return "top";
            case 1 :
                return "center";
            case 2 :
                return "bottom";
        }
        return "";
    }
}
