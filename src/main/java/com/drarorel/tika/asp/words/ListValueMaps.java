/*
 * Converts list alignment, number suffix and list level type between their WordprocessingML names
 * and integer codes, using three two-way tables filled once in the static initializer.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontTable;

final class ListValueMaps {

    static int parseAlignment(String value) {
        return alignmentMap.getValue(value, 0);
    }

    /**
     * Each formatter passes an empty string as the fallback for codes that have no name.
     */
    static String formatAlignment(int value) {
        return alignmentMap.getName(value, "");
    }

    static int parseSuffix(String value) {
        return suffixMap.getValue(value, 0);
    }

    static String formatSuffix(int value) {
        return suffixMap.getName(value, "");
    }

    /**
     * Unlike the other parsers, the fallback here is 2, the code of HybridMultilevel, rather than
     * 0.
     */
    static int parseLevelType(String value) {
        return levelTypeMap.getValue(value, 2);
    }

    static String formatLevelType(int value) {
        return levelTypeMap.getName(value, "");
    }

    private static FontTable alignmentMap = new FontTable();
    private static FontTable suffixMap = new FontTable();
    private static FontTable levelTypeMap = new FontTable();

    static {
        levelTypeMap.add("SingleLevel", 0);
        levelTypeMap.add("Multilevel", 1);
        levelTypeMap.add("HybridMultilevel", 2);

        suffixMap.add("Tab", 0);
        suffixMap.add("Space", 1);
        suffixMap.add("Nothing", 2);

        alignmentMap.add("left", 0);
        alignmentMap.add("center", 1);
        alignmentMap.add("right", 2);
    }
}
