/*
 * Converts the numbering keywords for level alignment, the character after a number and the
 * multi-level list type into integer codes and back. Each conversion looks up a table filled once
 * in the static initializer. Unknown text gives a fixed default code, and unknown codes give an
 * empty string.
 */
package tika.words;

import tika.words.internal.EnumTable;
import tika.words.internal.KeywordTable;

final class NumberingConverter {

    static int parseAlignment(String text, CompatibilitySettings compat) {
        switch (keywords.indexOf(text)) {
            case 0:
                return 0;
            case 1:
                // "start" gives the same code as "left", and "start" and "end" both also call
                // ensureAtLeastOne on the shared compatibility settings.
                compat.ensureAtLeastOne();
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                compat.ensureAtLeastOne();
                return 2;
        }
        // Text outside the five keywords falls back to 0, the left code.
        return 0;
    }

    /**
     * With the flag set, codes 0 and 2 are named start and end instead of left and right; any
     * other code gives an empty string.
     */
    static String alignmentName(int align, boolean isCompatibility15) {
        switch (align) {
            case 0:
                if (isCompatibility15)
                    return "start";
                return "left";
            case 1:
                return "center";
            case 2:
                if (isCompatibility15)
                    return "end";
                return "right";
        }
        return "";
    }

    static int parseTrailingChar(String text) {
        return trailingCharCodes.lookup(text, 0);
    }

    static String trailingCharName(int follow) {
        return trailingCharCodes.nameOf(follow, "");
    }

    static int parseLevelType(String text) {
        return levelTypeCodes.lookup(text, 2);
    }

    static String levelTypeName(int type) {
        return levelTypeCodes.nameOf(type, "");
    }

    private static EnumTable trailingCharCodes = new EnumTable();
    private static EnumTable levelTypeCodes;
    private static final KeywordTable keywords;

    static {
        (levelTypeCodes = new EnumTable()).register("singleLevel", 0);
        levelTypeCodes.register("multilevel", 1);
        levelTypeCodes.register("hybridMultilevel", 2);

        trailingCharCodes.register("tab", 0);
        trailingCharCodes.register("space", 1);
        trailingCharCodes.register("nothing", 2);
        // The position of each name in this list is its case number in parseAlignment.
        keywords = new KeywordTable("left", "start", "center", "right", "end");
    }
}
