/*
 * Maps RTF control words to integer codes, and codes back to words, for underline styles,
 * character shading patterns, accent marks and East Asian layouts. The tables are static and
 * filled once in the static initializer. Callers treat Integer.MIN_VALUE as "word not in table".
 * The reverse methods rebuild words when writing RTF, and each code appears only once in its
 * table, so each code maps back to a single name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontTable;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class RtfStyleLookup {
    static int lookupWithFlag(String name, Object existingValue, boolean isClear) {
        int code;
        if ((code = underlineTable.getValue(name)) != Integer.MIN_VALUE && !isClear) {
            if (code != 1 && (existingValue == null || ((Integer) existingValue)
                    .intValue() != code)) {
                code = Integer.MIN_VALUE;
            } else {
                code = 0;
            }
        }

        return code;
    }

    static String underlineName(int code) {
        return underlineTable.getName(code);
    }

    static int lookupShadingPattern(String name) {
        return shadingTable.getValue(name);
    }

    static String shadingPatternName(int code) {
        return shadingTable.getName(code);
    }

    /**
     * These codes are the inverse of lookupEmphasisCode, so each accent word survives a round
     * trip; 0 and unknown codes give an empty string.
     */
    static String accentName(int code) {
        switch (code) {
            case 1:
                return "\\accdot";
            case 2:
                return "\\acccomma";
            case 3:
                return "\\acccircle";
            case 4:
                return "\\accunderdot";
            default:
                return "";
        }
    }

    /**
     * Rebuilds the word from the parameters stored by \horzvert or \twoinone; for example, a
     * vertical layout with compression gives "\horzvert1".
     */
    static String emphasisName(EastAsianLayout state) {
        return state.isVertical()
                ? MessageFormatter.format("\\horzvert{0}", state.isVerticalCompress() ? 1 : 0)
                : MessageFormatter.format("\\twoinone{0}", state.getCombineBrackets());
    }

    /**
     * Cases follow the positions in ACCENT_WORDS; \accnone and any other word give 0.
     */
    static int lookupEmphasisCode(String name) {
        switch (ACCENT_WORDS.indexOf(name)) {
            case 0:
                return 3;
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 4;
            default:
                return 0;
        }
    }

    private static FontTable underlineTable = new FontTable();
    private static FontTable shadingTable = new FontTable();
    private static final KeywordTable ACCENT_WORDS = new KeywordTable(
            "\\acccircle", "\\acccomma", "\\accdot", "\\accunderdot");

    static {
        underlineTable.add("\\ulnone", 0);
        underlineTable.add("\\ul", 1);
        underlineTable.add("\\ulw", 2);
        underlineTable.add("\\uld", 4);
        underlineTable.add("\\uldash", 7);
        underlineTable.add("\\uldashd", 9);
        underlineTable.add("\\uldashdd", 10);
        underlineTable.add("\\uldb", 3);
        underlineTable.add("\\ulhwave", 27);
        underlineTable.add("\\ulldash", 39);
        underlineTable.add("\\ulth", 6);
        underlineTable.add("\\ulthd", 20);
        underlineTable.add("\\ulthdash", 23);
        underlineTable.add("\\ulthdashd", 25);
        underlineTable.add("\\ulthdashdd", 26);
        underlineTable.add("\\ulthldash", 55);
        underlineTable.add("\\ululdbwave", 43);
        underlineTable.add("\\ulwave", 11);
        shadingTable.add("\\chbghoriz", 20);
        shadingTable.add("\\chbgvert", 21);
        shadingTable.add("\\chbgfdiag", 22);
        shadingTable.add("\\chbgbdiag", 23);
        shadingTable.add("\\chbgcross", 24);
        shadingTable.add("\\chbgdcross", 25);
        shadingTable.add("\\chbgdkhoriz", 14);
        shadingTable.add("\\chbgdkvert", 15);
        shadingTable.add("\\chbgdkfdiag", 16);
        shadingTable.add("\\chbgdkbdiag", 17);
        shadingTable.add("\\chbgdkcross", 18);
        shadingTable.add("\\chbgdkdcross", 19);
    }
}
