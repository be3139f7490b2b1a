package com.drarorel.tika.asp.words;

/**
 * Represents the list trailing character.
 */
public final class ListTrailingCharacter {
    /// <summary>
    /// Follow the number or bullet of a list item by a tab.
    /// </summary>
    public static final int TAB = 0x00;
    /// <summary>
    /// Follow the number or bullet of a list item by a space.
    /// </summary>
    public static final int SPACE = 0x01;
    /// <summary>
    /// Follow the number or bullet of a list item by nothing.
    /// </summary>
    public static final int NOTHING = 0x02;
    /// <summary>
    /// Represents the number of elements in the list.
    /// </summary>
    public static final int length = 0x03;

    // Prevent allocation.
    private ListTrailingCharacter() {
    }

    /**
     * Unknown values return a message string rather than throwing. Only fromName rejects bad
     * input.
     */
    public static String getName(int listTrailingCharacter) {
        switch (listTrailingCharacter) {
            case TAB:
                return "TAB";
            case SPACE:
                return "SPACE";
            case NOTHING:
                return "NOTHING";
            default:
                return "Unknown ListTrailingCharacter value.";
        }
    }

    public static String toString(int listTrailingCharacter) {
        switch (listTrailingCharacter) {
            case TAB:
                return "Tab";
            case SPACE:
                return "Space";
            case NOTHING:
                return "Nothing";
            default:
                return "Unknown ListTrailingCharacter value.";
        }
    }

    /**
     * Exact, case-sensitive match. "Tab" from toString, null, or any other text throws
     * IllegalArgumentException.
     */
    public static int fromName(String listTrailingCharacterName) {
        if ("TAB".equals(listTrailingCharacterName)) {
            return TAB;
        }
        if ("SPACE".equals(listTrailingCharacterName)) {
            return SPACE;
        }
        if ("NOTHING".equals(listTrailingCharacterName)) {
            return NOTHING;
        }
        throw new IllegalArgumentException("Unknown ListTrailingCharacter name.");
    }

    /**
     * Returns a new array on each call, with values 0 to 2 in order, matching length 3.
     */
    public static int[] getValues() {
        return new int[]{TAB, SPACE, NOTHING};
    }
}
