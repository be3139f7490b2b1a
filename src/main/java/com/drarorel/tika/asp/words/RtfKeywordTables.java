package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontTable;

/**
 * Miscellaneous keyword/enumeration translation tables.
 */
final class RtfKeywordTables
{
    /**
     * Translates a background pattern keyword into its code.
     */
    static int backgroundPatternCode(final String name)
    {
        // Lookup by exact keyword text, including the leading backslash, as stored in the static
        // block below.
        return backgroundPatterns.getValue(name);
    }

    /**
     * Translates a background pattern code into its keyword.
     */
    static String backgroundPatternName(final int value)
    {
        return backgroundPatterns.getName(value);
    }

    /**
     * Translates a justification keyword into its code.
     */
    static int justificationCode(final String name)
    {
        return justifications.getValue(name);
    }

    /**
     * Translates a justification code into its keyword.
     */
    static String justificationName(final int value)
    {
        return justifications.getName(value);
    }

    /**
     * Translates a tab leader keyword into its code.
     */
    static int tabLeaderCode(final String name)
    {
        return tabLeaders.getValue(name);
    }

    /**
     * Translates a tab leader code into its keyword.
     */
    static String tabLeaderName(final int value)
    {
        return tabLeaders.getName(value);
    }

    /**
     * Translates a font alignment keyword into its code.
     */
    static int fontAlignCode(final String name)
    {
        return fontAlignments.getValue(name);
    }

    /**
     * Translates a font alignment code into its keyword.
     */
    static String fontAlignName(final int value)
    {
        return fontAlignments.getName(value);
    }

    /**
     * Translates a frame horizontal anchor keyword into its code.
     */
    static int frameHAnchorCode(final String name)
    {
        return frameHAnchors.getValue(name);
    }

    /**
     * Translates a frame horizontal anchor code into its keyword.
     */
    static String frameHAnchorName(final int value)
    {
        // Unlike the plain getName lookups, this one returns \tphcol for codes that are not in the
        // table.
        return frameHAnchors.getName(value, "\\tphcol");
    }

    /**
     * Translates a frame vertical anchor keyword into its code.
     */
    static int frameVAnchorCode(final String name)
    {
        return frameVAnchors.getValue(name);
    }

    /**
     * Translates a frame vertical anchor code into its keyword.
     */
    static String frameVAnchorName(final int value)
    {
        // Codes not in the table return \tpvmrg instead of going through a plain getName lookup.
        return frameVAnchors.getName(value, "\\tpvmrg");
    }

    /**
     * Translates a horizontal position keyword into its code.
     */
    static int hPositionCode(final String name)
    {
        return hPositions.getValue(name);
    }

    /**
     * Translates a horizontal position code into its keyword.
     */
    static String hPositionName(final int value)
    {
        return hPositions.getName(value);
    }

    /**
     * Translates a vertical position keyword into its code.
     */
    static int vPositionCode(final String name)
    {
        return vPositions.getValue(name);
    }

    /**
     * Translates a vertical position code into its keyword.
     */
    static String vPositionName(final int value)
    {
        return vPositions.getName(value);
    }

    /**
     * Translates a text direction keyword into its code.
     */
    static int textDirectionCode(final String name)
    {
        return textDirections.getValue(name);
    }

    /**
     * Translates a text direction code into its keyword.
     */
    static String textDirectionName(final int value)
    {
        return textDirections.getName(value);
    }

    /**
     * Translates a list number format keyword into its code.
     */
    static int listNumberFormatCode(final String name)
    {
        return listNumberFormats.getValue(name);
    }

    /**
     * These declarations must stay above the static block, because Java rejects reading a static
     * field by simple name before its declaration. Each table is a two-way keyword/code mapping
     * and is filled only by the static block.
     */
    private static final FontTable backgroundPatterns = new FontTable();
    private static final FontTable justifications = new FontTable();
    private static final FontTable tabLeaders = new FontTable();
    private static final FontTable fontAlignments = new FontTable();
    private static final FontTable frameHAnchors = new FontTable();
    private static final FontTable frameVAnchors = new FontTable();
    private static final FontTable hPositions = new FontTable();
    private static final FontTable vPositions = new FontTable();
    private static final FontTable textDirections = new FontTable();
    private static final FontTable listNumberFormats = new FontTable();

    /**
     * Within each table every keyword and every code appears once, so both lookup directions are
     * unambiguous. Keep that true when adding entries. Insertion order does not follow code order.
     */
    static
    {
        backgroundPatterns.add("\\bghoriz", 20);
        backgroundPatterns.add("\\bgvert", 21);
        backgroundPatterns.add("\\bgfdiag", 22);
        backgroundPatterns.add("\\bgbdiag", 23);
        backgroundPatterns.add("\\bgcross", 24);
        backgroundPatterns.add("\\bgdcross", 25);
        // The dark variants take the codes six below their light counterparts. For example,
        // \bghoriz is 20 and \bgdkhoriz is 14.
        backgroundPatterns.add("\\bgdkhoriz", 14);
        backgroundPatterns.add("\\bgdkvert", 15);
        backgroundPatterns.add("\\bgdkfdiag", 16);
        backgroundPatterns.add("\\bgdkbdiag", 17);
        backgroundPatterns.add("\\bgdkcross", 18);
        backgroundPatterns.add("\\bgdkdcross", 19);

        justifications.add("\\qc", 1);
        justifications.add("\\qj", 3);
        justifications.add("\\ql", 0);
        justifications.add("\\qr", 2);
        justifications.add("\\qd", 4);

        // The number is part of the key, so a lookup must pass the whole text, e.g. "\qk10" gives
        // 5. The codes 8, 5 and 7 are not in numeric order.
        justifications.add("\\qk0", 8);
        justifications.add("\\qk10", 5);
        justifications.add("\\qk20", 7);

        justifications.add("\\qt", 9);

        tabLeaders.add("\\tldot", 1);
        tabLeaders.add("\\tlmdot", 5);
        tabLeaders.add("\\tlhyph", 2);
        tabLeaders.add("\\tlul", 3);
        tabLeaders.add("\\tlth", 4);

        fontAlignments.add("\\fahang", 0);
        fontAlignments.add("\\facenter", 1);
        fontAlignments.add("\\faroman", 2);
        fontAlignments.add("\\favar", 3);
        fontAlignments.add("\\faauto", 4);

        frameHAnchors.add("\\phcol", 2);
        frameHAnchors.add("\\phmrg", 0);
        frameHAnchors.add("\\phpg", 1);

        frameVAnchors.add("\\pvmrg", 0);
        frameVAnchors.add("\\pvpara", 2);
        frameVAnchors.add("\\pvpg", 1);

        hPositions.add("\\posxc", 2);
        hPositions.add("\\posxi", 4);
        hPositions.add("\\posxl", 1);
        hPositions.add("\\posxo", 5);
        hPositions.add("\\posxr", 3);

        vPositions.add("\\posyb", 3);
        vPositions.add("\\posyc", 2);
        // This is the only negative code in any of these tables.
        vPositions.add("\\posyil", -1);
        vPositions.add("\\posyin", 4);
        vPositions.add("\\posyout", 5);
        vPositions.add("\\posyt", 1);

        textDirections.add("\\frmtxlrtb", 0);
        textDirections.add("\\frmtxbtlr", 3);
        textDirections.add("\\frmtxtbrl", 1);
        textDirections.add("\\frmtxlrtbv", 4);
        textDirections.add("\\frmtxtbrlv", 5);

        // This table is exposed in one direction only, keyword to code. The codes are not
        // contiguous (0 to 6, 10 to 12, 20, 24, 25, 46, 48).
        listNumberFormats.add("\\pncard", 6);
        listNumberFormats.add("\\pndec", 0);
        listNumberFormats.add("\\pnucltr", 3);
        listNumberFormats.add("\\pnucrm", 1);
        listNumberFormats.add("\\pnlcltr", 4);
        listNumberFormats.add("\\pnlcrm", 2);
        listNumberFormats.add("\\pnord", 5);
        listNumberFormats.add("\\pnbidia", 46);
        listNumberFormats.add("\\pnbidib", 48);
        listNumberFormats.add("\\pnaiu", 12);
        listNumberFormats.add("\\pnaiud", 20);
        listNumberFormats.add("\\pnchosung", 25);
        listNumberFormats.add("\\pndbnum", 10);
        listNumberFormats.add("\\pndbnumd", 11);
        listNumberFormats.add("\\pnganada", 24);
    }
}
