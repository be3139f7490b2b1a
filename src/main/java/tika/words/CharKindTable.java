/*
 * Maps single characters to integer kind codes and answers yes/no questions about such codes. Most
 * answers come from PropertyFlags predicates, and a few add explicit code checks. charToKind
 * handles raw characters, and the is... methods classify its results or codes from elsewhere.
 */
package tika.words;

final class CharKindTable {

    static {
        String[] names = {"None", "Text", "TextUnknown", "Spaces", "Tab", "EmSpace", "EnSpace", "Em14Space",
                "IdeographicSpace", "ZeroWidthSpace", "ZeroWidthNoBreakSpace", "NonBreakingSpace", "EmDash", "EnDash",
                "NonBreakingHyphen", "OptionalHyphen", "ZeroWidthNonJoiner", "ZeroWidthJoiner",
                "DirectionFormattingCharacter", "NoteSeparator", "NoteContinuationSeparator", "Story", "Section",
                "SectionNextPage", "SectionContinuous", "SectionOddPage", "SectionEvenPage", "SectionNextColumn",
                "Table", "Row", "Cell", "ParagraphUnknown", "Paragraph", "Page", "PageCom", "Column", "Line",
                "ParagraphInline", "Wrap", "Shape"};
    }

    static int maskCategory(int code) {
        // Keeps only bits 10 to 12 (7168 = 1024 + 2048 + 4096); for example 9217 yields 1024.
        return code & 7168;
    }

    /**
     * Any character not listed, including ordinary letters, falls through to 9217, the same code
     * as characters 2 and 5. Results can be shared: line feed (10) and em space (8195) both give
     * 10768.
     */
    static int charToKind(char character) {
        switch (character) {
            case 2:
            case 5:
                return 9217;
            case 3:
                return 9244;
            case 4:
                return 9245;
            case 10:
                return 10768;
            case 13:
                return 21537;
            case 32:
                return 10754;
            case 160:
                return 9747;
            // The Unicode bidirectional marks, embeddings, overrides and isolates in this group
            // all get one shared code.
            case 1564:
            case 8206:
            case 8207:
            case 8234:
            case 8235:
            case 8236:
            case 8237:
            case 8238:
            case 8294:
            case 8295:
            case 8296:
            case 8297:
                return 9754;
            case 8194:
                return 10769;
            case 8195:
                return 10768;
            case 8197:
                return 10770;
            case 8203:
                return 10783;
            case 8204:
                return 9752;
            case 8205:
                return 9753;
            case 8211:
                return 11285;
            case 8212:
                return 11284;
            case 12288:
                return 10782;
            case 65279:
                return 10784;
        }
        return 9217;
    }

    static boolean isWordKind(int typeCode) {
        // Excludes 10754, the code charToKind returns for a plain space, and 12803 before
        // consulting PropertyFlags; TextRangeFormatter.isWordToken accepts both again.
        return typeCode != 10754 && typeCode != 12803 && PropertyFlags.isSpecialMarker(typeCode);
    }

    static boolean isSpaceKind(int code) {
        return PropertyFlags.isSpecialMarkerHigh(code);
    }

    static boolean isTextKind(int kind) {
        return PropertyFlags.isTaggedValue(kind);
    }

    static boolean isTableKind(int kind) {
        return PropertyFlags.isKindNone(kind);
    }

    static boolean isRowKind(int kind) {
        return PropertyFlags.isKind128(kind);
    }

    static boolean isCellKind(int kind) {
        return PropertyFlags.isKind96(kind);
    }

    static boolean isParagraphKind(int kind) {
        return PropertyFlags.isKind64(kind);
    }

    static boolean isPageKind(int kind) {
        return PropertyFlags.isKind32(kind);
    }

    static boolean isLowLevelKind(int kind) {
        return PropertyFlags.isLevelBelow17(kind);
    }

    static boolean hasFlag256(int kind) {
        // True only when the code passes isTextKind and also has bit 8 (256) set.
        return PropertyFlags.isTaggedValue(kind) && (kind & 256) == 256;
    }

    static boolean isSectionKind(int kind) {
        return PropertyFlags.isLevelAtLeast81(kind);
    }

    static boolean isStoryKind(int kind) {
        return PropertyFlags.isLevelAtLeast17(kind);
    }

    static boolean isNoteKind(int kind) {
        return PropertyFlags.isLevelAtLeast57(kind);
    }

    static boolean isLineKind(int kind) {
        return PropertyFlags.isLevelAtLeast66(kind);
    }

    static boolean isColumnKind(int kind) {
        return PropertyFlags.isLevelAtLeast75(kind);
    }

    static boolean isInlineKind(int kind) {
        // Accepts everything isSectionBreakKind accepts plus the single code 21779.
        return isSectionBreakKind(kind) || kind == 21779;
    }

    static boolean isSectionBreakKind(int kind) {
        // A superset of isSectionKind: the same predicate plus the single code 21788.
        return PropertyFlags.isLevelAtLeast81(kind) || kind == 21788;
    }

    static boolean isBoundaryKind(int kind) {
        // 9217 is also charToKind's default result, and 11284 and 11285 are its results for em
        // dash and en dash, so those characters count as boundaries.
        switch (kind) {
            case 9216:
            case 9217:
            case 9238:
            case 11284:
            case 11285:
            case 25604:
                return true;
        }
        return false;
    }
}
