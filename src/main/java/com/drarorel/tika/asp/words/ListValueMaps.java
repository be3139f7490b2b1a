package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontTable;

/**
 * Maps WordML names to int codes for level alignment, number suffix and list type. Unknown names
 * parse to 0, or to 2 for list type. Unknown codes format as an empty string.
 */
final class ListValueMaps {

    static int parseAlignment(String value) {
        return alignmentMap.lookup(value, 0);
    }

    static String formatAlignment(int value) {
        return alignmentMap.nameOf(value, "");
    }

    static int parseSuffix(String value) {
        return suffixMap.lookup(value, 0);
    }

    static String formatSuffix(int value) {
        return suffixMap.nameOf(value, "");
    }

    static int parseLevelType(String value) {
        return levelTypeMap.lookup(value, 2);
    }

    static String formatLevelType(int value) {
        return levelTypeMap.nameOf(value, "");
    }

    private static FontTable alignmentMap = new FontTable();
    private static FontTable suffixMap = new FontTable();
    private static FontTable levelTypeMap = new FontTable();

    static {
        levelTypeMap.register("SingleLevel", 0);
        levelTypeMap.register("Multilevel", 1);
        levelTypeMap.register("HybridMultilevel", 2);

        suffixMap.register("Tab", 0);
        suffixMap.register("Space", 1);
        suffixMap.register("Nothing", 2);

        alignmentMap.register("left", 0);
        alignmentMap.register("center", 1);
        alignmentMap.register("right", 2);
    }
}
