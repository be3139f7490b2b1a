/*
 * Maps theme font keywords and theme colour keywords to integer codes and maps theme font indexes
 * back to keywords. Two static lookup tables hold these pairs, and the static initializer fills
 * them before any method can run. colorCode reads the colour table, and themeFontKeyword and
 * themeFontCode read the font table.
 */
package com.drarorel.tika.asp.words;

final class RtfKeywordTable
{
    static int colorCode(String keyword)
    {
        return colorTable.getValue(keyword);
    }

    private static com.drarorel.tika.asp.words.internal.FontTable colorTable;

    /**
     * Looks up the keyword for a theme font index in the same table that themeFontCode reads.
     */
    static String themeFontKeyword(int index)
    {
        return themeFontTable.getName(index);
    }

    static int themeFontCode(String keyword)
    {
        return themeFontTable.getValue(keyword);
    }

    private static com.drarorel.tika.asp.words.internal.FontTable themeFontTable;

    /**
     * Class initialization runs this block before any static method, so every lookup sees fully
     * populated tables.
     */
    static
    {
        themeFontTable = new com.drarorel.tika.asp.words.internal.FontTable();
        themeFontTable.add("\\fhimajor", 65540);
        themeFontTable.add("\\flomajor", 65537);
        themeFontTable.add("\\fdbmajor", 65539);
        themeFontTable.add("\\fbimajor", 65538);
        themeFontTable.add("\\fhiminor", 131076);
        themeFontTable.add("\\flominor", 131073);
        themeFontTable.add("\\fdbminor", 131075);
        themeFontTable.add("\\fbiminor", 131074);
        colorTable = new com.drarorel.tika.asp.words.internal.FontTable();
        colorTable.add("\\cmaindarkone", 0);
        colorTable.add("\\cmainlightone", 1);
        colorTable.add("\\cmaindarktwo", 2);
        colorTable.add("\\cmainlighttwo", 3);
        colorTable.add("\\caccentone", 4);
        colorTable.add("\\caccenttwo", 5);
        colorTable.add("\\caccentthree", 6);
        colorTable.add("\\caccentfour", 7);
        colorTable.add("\\caccentfive", 8);
        colorTable.add("\\caccentsix", 9);
        colorTable.add("\\chyperlink", 10);
        colorTable.add("\\cfollowedhyperlink", 11);
        colorTable.add("\\cbackgroundone", 14);
        colorTable.add("\\ctextone", 12);
        colorTable.add("\\cbackgroundtwo", 15);
        colorTable.add("\\ctexttwo", 13);
    }
}
