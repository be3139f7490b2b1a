package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CodeMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Lookup tables for language ids, code pages, subdocument types and sprm codes.
 */
final class CellIndex {
    /**
     * Maps table index to language id. The reverse lookups give the other direction.
     */
    private static CodeMap languageIds;
    private static CodeMap codePages;

    static {
        languageIds = new CodeMap();
        languageIds.put(0, 0);
        languageIds.put(1, 1041);
        languageIds.put(2, 2052);
        languageIds.put(3, 1042);
        languageIds.put(4, 1028);

        codePages = new CodeMap();
        codePages.put(0x0000, 6);
        codePages.put(0xFFFA, 3);
        codePages.put(0xFFFB, 4);
        codePages.put(0xFFFC, 7);
        codePages.put(0xFFFD, 2);
        codePages.put(0xFFFE, 1);
        codePages.put(0xFFFF, 5);
    }

    /// <summary>
    /// Maps a sprm code to its kind index.
    /// </summary>
    static int toRevisionKind(int sprmCode) {
        // Only these seven codes are accepted. Any other code throws.
        switch (sprmCode) {
            case 54793:
            case 54802:
            case 54896:
                return 0;

            case 54806:
            case 54897:
                return 1;

            case 54796:
            case 54898:
                return 2;
        }

        throw new IllegalStateException(MessageFormatter.format("Invalid SprmCode value {0}.", sprmCode));
    }

    /**
     * Maps a code page value back to its table index; unknown values give 0.
     */
    static int toCodePageIndex(int ansiCodePg) {
        // 0 is also the key stored for value 6, so that value and an unknown value give the same
        // result.
        return codePages.getReverseOrDefault(ansiCodePg, 0);
    }

    static int toCodePage(int ansiCodePageIndex) {
        return codePages.get(ansiCodePageIndex);
    }

    /**
     * Maps a language ID to its table index. The neutral Japanese (17) and
     * Korean (18) ids count as 1041 and 1042.
     */
    static int toNormalizedLanguageId(int languageId) {
        // For example, 17 and 1041 both give index 1, and 18 and 1042 both give index 3. An id not
        // in the table gives 0.
        switch (languageId) {
            case 17:
            case 1041:
                languageId = 1041;
                break;
            case 18:
            case 1042:
                languageId = 1042;
                break;
        }

        return languageIds.getReverseOrDefault(languageId, 0);
    }

    /**
     * Uses a table to return language ID from an index value.
     */
    static int toLanguageId(int index) {
        // An index outside 0 to 4 gives 0.
        return languageIds.getOrDefault(index, 0);
    }

    static int toSubdocumentIndex(int subdocumentType) {
        // Only subdocument types 0 and 2 are accepted. Any other type throws.
        switch (subdocumentType) {
            case 0:
                return 0;
            case 2:
                return 1;
        }

        throw new IllegalStateException("Unexpected subdocument type.");
    }

    static int toTextBoxSubdocumentType(int currentSubdocument) {
        // Type 0 maps to 5 and type 2 maps to 6. Any other type throws.
        switch (currentSubdocument) {
            case 0:
                return 5;
            case 2:
                return 6;
        }

        throw new IllegalStateException(
                "Requested text box subdocument type for invalid current subdocument type.");
    }
}
