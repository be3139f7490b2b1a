/*
 * Maps DML color slot names to the integer slots 0 to 15 and back. parseColorIndex accepts both
 * short and long names, toString gives the short DML name, and longColorName gives the long one,
 * using the same numbering. A name is first found in aliasTable, and a switch then turns its
 * position into a slot, so the list order and the case labels must stay in step.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Specifies an enum of color slots supported by DML.
 */
final class ColorSlot {
    /**
     * Parses a string color slot and determines the integer slot.
     */
    static int parseColorIndex(String slotName) {
        // The name's position in aliasTable picks the slot, and short and long forms share one
        // slot; for example "hyperlink" is at position 11, falls into case 11 and returns 10, and
        // toString(10) gives "hlink".
        switch (aliasTable.indexOf(slotName)) {
            case 0 :
                return 4;
            case 1 :
                return 5;
            case 2 :
                return 6;
            case 3 :
                return 7;
            case 4 :
                return 8;
            case 5 :
                return 9;
            case 6 :
                return 0;
            case 7 :
            // Position 24 is "dark2". It comes last in the list rather than next to "dk2" at
            // position 7, so it is grouped with case 7 to reach slot 2.
            case 24 :
                return 2;
            case 8 :
            case 9 :
                return 11;
            case 10 :
            case 11 :
                return 10;
            case 12 :
            case 13 :
                return 1;
            case 14 :
            case 15 :
                return 3;
            case 16 :
            case 17 :
                return 12;
            case 18 :
            case 19 :
                return 13;
            case 20 :
            case 21 :
                return 14;
            case 22 :
            case 23 :
                return 15;
            // Any position not listed above returns 0, the slot "dk1" also maps to, instead of
            // throwing as the other two methods do.
            default :
                return 0;
        }
    }

    /**
     * Converts to the string used in DML for the color slot specified.
     */
    static String toString(int slot) {
        // The reverse of parseColorIndex for short names; values outside 0 to 15 throw
        // IllegalArgumentException.
        switch (slot) {
            case 0 :
                return "dk1";
            case 1 :
                return "lt1";
            case 2 :
                return "dk2";
            case 3 :
                return "lt2";
            case 4 :
                return "accent1";
            case 5 :
                return "accent2";
            case 6 :
                return "accent3";
            case 7 :
                return "accent4";
            case 8 :
                return "accent5";
            case 9 :
                return "accent6";
            case 10 :
                return "hlink";
            case 11 :
                return "folHlink";
            case 12 :
                return "tx1";
            case 13 :
                return "tx2";
            case 14 :
                return "bg1";
            case 15 :
                return "bg2";
            default :
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: color");
        }
    }

    /**
     * Gives the long names for the same 0 to 15 numbering; for example 11 becomes
     * "followedHyperlink" where toString gives "folHlink", and other values throw.
     */
    static String longColorName(int color) {
        switch (color) {
            case 0 :
                return "dark1";
            case 1 :
                return "light1";
            case 2 :
                return "dark2";
            case 3 :
                return "light2";
            case 4 :
                return "accent1";
            case 5 :
                return "accent2";
            case 6 :
                return "accent3";
            case 7 :
                return "accent4";
            case 8 :
                return "accent5";
            case 9 :
                return "accent6";
            case 10 :
                return "hyperlink";
            case 11 :
                return "followedHyperlink";
            case 12 :
                return "text1";
            case 13 :
                return "text2";
            case 14 :
                return "background1";
            case 15 :
                return "background2";
            default :
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: color");
        }
    }

    /**
     * Each string's position here is the case label parseColorIndex uses, so inserting or
     * reordering entries shifts every later mapping.
     */
    private static final KeywordTable aliasTable = new KeywordTable("accent1",
            "accent2", "accent3", "accent4", "accent5", "accent6", "dk1", "dk2", "folHlink", "followedHyperlink", "hlink", "hyperlink", "lt1", "light1", "lt2", "light2", "tx1", "text1", "text2", "tx2", "bg1", "background1", "bg2", "background2", "dark2");
}
