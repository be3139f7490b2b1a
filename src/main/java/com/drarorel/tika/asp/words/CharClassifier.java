/*
 * Classifies int marks by bit fields. Bits 13-15 pick the family (001 special, 010 tagged), bits
 * 5-7 of a tagged value give its kind, and bits 3-7 give the level that the threshold tests
 * compare. Every test is a plain mask and compare with no state.
 */
package com.drarorel.tika.asp.words;

final class CharClassifier {
    static {
        String[] names = {"None", "TextUnknown", "Text", "EmSpace", "EnSpace", "Em14Space", "NonBreakingSpace", "EmDash",
                "EnDash", "NonBreakingHyphen", "OptionalHyphen", "ZeroWidthNonJoiner", "ZeroWidthJoiner", "Story",
                "Section", "Table", "Row", "Cell", "ParagraphUnknown", "Paragraph", "Page", "Column", "Line",
                "ParagraphInline", "Wrap", "Shape"};
    }

    /**
     * A special marker has bits 13-15 equal to 001, so 0x2000-0x3FFF match; bits above 0xFFFF are
     * not tested. For example, 0x2010 matches and 0x6010 does not.
     */
    static boolean isTypeTwo(int mark) {
        final int MASK = 0xE000;
        final int VALUE = 0x2000;
        return (mark & MASK) == VALUE;
    }

    /**
     * This also requires a low byte of at least 0x10. For example, 0x2010 matches and 0x200F does
     * not.
     */
    static boolean isTypeTwoLevel(int mark) {
        final int MASK = 0xFF;
        final int LIMIT = 0x10;
        return isTypeTwo(mark) && (mark & MASK) >= LIMIT;
    }

    /**
     * A tagged value has bits 13-15 equal to 010, so 0x4000-0x5FFF match.
     */
    static boolean isTypeFour(int mark) {
        final int MASK = 0xE000;
        final int VALUE = 0x4000;
        return (mark & MASK) == VALUE;
    }

    static boolean isSubtypeZero(int mark) {
        final int MASK = 0xE0;
        final int VALUE = 0x00;
        // True for tagged values with bits 5-7 clear, so 0x401F matches and 0x4020 does not.
        return isTypeFour(mark) && (mark & MASK) == VALUE;
    }

    /**
     * The kind tests look at bits 5-7 of a tagged value. For example, 0x4085 & 0xE0 = 0x80, so it
     * is kind 128. Untagged marks are never any kind.
     */
    static boolean isSubtypeTop(int mark) {
        final int MASK = 0xE0;
        final int VALUE = 0x80;
        return isTypeFour(mark) && (mark & MASK) == VALUE;
    }

    static boolean isSubtypeThreeQ(int mark) {
        final int MASK = 0xE0;
        final int VALUE = 0x60;
        // For example, 0x4065 & 0xE0 = 0x60 matches; 0x4085 does not.
        return isTypeFour(mark) && (mark & MASK) == VALUE;
    }

    static boolean isSubtypeHalf(int mark) {
        final int MASK = 0xE0;
        final int VALUE = 0x40;
        return isTypeFour(mark) && (mark & MASK) == VALUE;
    }

    static boolean isSubtypeQuarter(int mark) {
        final int MASK = 0xE0;
        final int VALUE = 0x20;
        return isTypeFour(mark) && (mark & MASK) == VALUE;
    }

    /**
     * The low three bits of the mark and of the limit are dropped, so 0x4020-0x4027 all count as
     * level 0x20. Untagged marks have level 0, so they are always below 17.
     */
    static boolean isBelowBase(int mark) {
        final int LIMIT = 0x4021;
        // 0x4021 has level 0x20, so tagged marks 0x4000-0x401F pass and 0x4020 fails. Bits 8-12
        // are ignored, so 0x4110 also passes.
        return levelOf(mark) < levelOf(LIMIT);
    }

    static boolean isAtLeastTop(int mark) {
        final int THRESHOLD = 0x4061;
        // 0x4061 has level 0x60, so 0x4060 already qualifies. Untagged marks have level 0 and
        // never pass this or the other at-least tests.
        return levelOf(mark) >= levelOf(THRESHOLD);
    }

    static boolean isAtLeastBase(int mark) {
        final int THRESHOLD = 0x4021;
        return levelOf(mark) >= levelOf(THRESHOLD);
    }

    static boolean isAtLeastMid(int mark) {
        final int THRESHOLD = 0x4049;
        // 0x4049 has level 0x48: 0x4048 qualifies and 0x4047 does not.
        return levelOf(mark) >= levelOf(THRESHOLD);
    }

    static boolean isAtLeastHigh(int mark) {
        final int THRESHOLD = 0x4052;
        // 0x4052 has level 0x50, so 0x4050-0x4057 all reach it.
        return levelOf(mark) >= levelOf(THRESHOLD);
    }

    static boolean isAtLeastPeak(int mark) {
        final int THRESHOLD = 0x405B;
        // 0x405B has level 0x58, so 0x4058 qualifies.
        return levelOf(mark) >= levelOf(THRESHOLD);
    }

    // Level bits of a tagged value; 0 for anything else.
    private static int levelOf(int mark) {
        // Keeps bits 3-7. For example, 0x405B gives 0x58, while 0x2058 gives 0 because it is not
        // tagged.
        return isTypeFour(mark) ? (mark & 0xF8) : 0;
    }
}
