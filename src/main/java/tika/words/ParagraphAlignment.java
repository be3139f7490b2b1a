/*
 * Defines the paragraph alignment codes as int constants and converts between codes and text.
 * getName gives a code's identifier, toString gives a camel-case label, and fromName maps an
 * identifier back to its code. getValues lists every code in ascending order. The codes skip 6, so
 * not every int up to the largest code is valid.
 */
package tika.words;

/** Specifies the current paragraph alignment. */
public final class ParagraphAlignment {
    /** Aligns the paragraph along the left margin. */
    public static final int LEFT = 0;

    /** Centers the paragraph between the left and right margins. */
    public static final int CENTER = 1;

    /** Aligns the paragraph along the right margin. */
    public static final int RIGHT = 2;

    /** Justifies the contents within the paragraph along the left and right margin. */
    public static final int JUSTIFY = 3;

    /** Distributes the contents within the paragraph across available width. */
    public static final int DISTRIBUTED = 4;

    /** Arabic justification with a medium kashida stretch. */
    public static final int ARABIC_MEDIUM_KASHIDA = 5;

    /** Arabic justification with a high kashida stretch. */
    public static final int ARABIC_HIGH_KASHIDA = 7;

    /** Arabic justification with a low kashida stretch. */
    public static final int ARABIC_LOW_KASHIDA = 8;

    /** Thai distributed justification. */
    public static final int THAI_DISTRIBUTED = 9;

    /**
     * Counts the codes that getValues lists, nine in all. Because 6 is skipped and the largest
     * code is 9, this is not one more than the largest code.
     */
    public static final int length = 9;

    /**
     * Kept private so the class only holds static codes and is never instantiated.
     */
    private ParagraphAlignment() {
    }

    /**
     * Returns the constant's exact identifier, the spelling that fromName accepts. An unmatched
     * code such as 6 returns a fixed message instead of throwing.
     */
    public static String getName(int paragraphAlignment) {
        switch (paragraphAlignment) {
            case LEFT:
                return "LEFT";
            case CENTER:
                return "CENTER";
            case RIGHT:
                return "RIGHT";
            case JUSTIFY:
                return "JUSTIFY";
            case DISTRIBUTED:
                return "DISTRIBUTED";
            case ARABIC_MEDIUM_KASHIDA:
                return "ARABIC_MEDIUM_KASHIDA";
            case ARABIC_HIGH_KASHIDA:
                return "ARABIC_HIGH_KASHIDA";
            case ARABIC_LOW_KASHIDA:
                return "ARABIC_LOW_KASHIDA";
            case THAI_DISTRIBUTED:
                return "THAI_DISTRIBUTED";
        }

        return "Unknown ParagraphAlignment value.";
    }

    /**
     * Gives a camel-case label, so ARABIC_LOW_KASHIDA (8) yields "ArabicLowKashida". fromName
     * rejects these labels, so a round trip must use getName.
     */
    public static String toString(int paragraphAlignment) {
        switch (paragraphAlignment) {
            case LEFT:
                return "Left";
            case CENTER:
                return "Center";
            case RIGHT:
                return "Right";
            case JUSTIFY:
                return "Justify";
            case DISTRIBUTED:
                return "Distributed";
            case ARABIC_MEDIUM_KASHIDA:
                return "ArabicMediumKashida";
            case ARABIC_HIGH_KASHIDA:
                return "ArabicHighKashida";
            case ARABIC_LOW_KASHIDA:
                return "ArabicLowKashida";
            case THAI_DISTRIBUTED:
                return "ThaiDistributed";
        }

        return "Unknown ParagraphAlignment value.";
    }

    /**
     * Matches case-sensitively against the getName spellings. Each test calls equals on the
     * literal, so a null name falls through to the exception and does not cause a
     * NullPointerException.
     */
    public static int fromName(String paragraphAlignmentName) {
        if ("LEFT".equals(paragraphAlignmentName))
            return ParagraphAlignment.LEFT;
        if ("CENTER".equals(paragraphAlignmentName))
            return ParagraphAlignment.CENTER;
        if ("RIGHT".equals(paragraphAlignmentName))
            return ParagraphAlignment.RIGHT;
        if ("JUSTIFY".equals(paragraphAlignmentName))
            return ParagraphAlignment.JUSTIFY;
        if ("DISTRIBUTED".equals(paragraphAlignmentName))
            return ParagraphAlignment.DISTRIBUTED;
        if ("ARABIC_MEDIUM_KASHIDA".equals(paragraphAlignmentName))
            return ParagraphAlignment.ARABIC_MEDIUM_KASHIDA;
        if ("ARABIC_HIGH_KASHIDA".equals(paragraphAlignmentName))
            return ParagraphAlignment.ARABIC_HIGH_KASHIDA;
        if ("ARABIC_LOW_KASHIDA".equals(paragraphAlignmentName))
            return ParagraphAlignment.ARABIC_LOW_KASHIDA;
        if ("THAI_DISTRIBUTED".equals(paragraphAlignmentName))
            return ParagraphAlignment.THAI_DISTRIBUTED;

        throw new IllegalArgumentException("Unknown ParagraphAlignment name.");
    }

    /**
     * Builds a new array on each call, so a caller's changes never reach later calls.
     */
    public static int[] getValues() {
        return new int[] {
                LEFT,
                CENTER,
                RIGHT,
                JUSTIFY,
                DISTRIBUTED,
                ARABIC_MEDIUM_KASHIDA,
                ARABIC_HIGH_KASHIDA,
                ARABIC_LOW_KASHIDA,
                THAI_DISTRIBUTED
        };
    }
}
