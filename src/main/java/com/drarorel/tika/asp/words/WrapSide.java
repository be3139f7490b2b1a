package com.drarorel.tika.asp.words;

/**
 Specifies which side of a shape text should wrap around.<br/>
 */
public final class WrapSide {
    private WrapSide() {
    }
    
    /// <summary>
    /// Text wraps on both sides of the image.
    /// </summary>
    public final static int BOTH = 0;

    /// <summary>
    /// Text wraps to the left of the image.
    /// </summary>
    public final static int LEFT = 1;

    /// <summary>
    /// Text wraps to the right of the image.
    /// </summary>
    public final static int RIGHT = 2;

    /// <summary>
    /// Text wraps around the largest side of the image.
    /// </summary>
    public final static int LARGEST = 3;

    /// <summary>
    /// Default value, same as BOTH.
    /// </summary>
    public final static int DEFAULT = BOTH;
    
    /**
     * Equals getValues().length: four distinct values plus DEFAULT, which repeats BOTH's 0.
     */
    public final static int length = 5; //can be used to iterate through "enum"
    
    public static String getName(int wrapSide) {
        switch (wrapSide) {
           // BOTH and DEFAULT share 0, hence the combined name.
           case 0:
                return "BOTH | DEFAULT";
            case 1:
                return "LEFT";
            case 2:
                return "RIGHT";
            case 3:
                return "LARGEST";
            // Unknown values return this text instead of throwing.
            default:
                return "Unknown WrapSide value.";
        }
    }

    public static String toString(int wrapSide) {
        switch (wrapSide) {
            case 0:
                return "Both | Default";
            case 1:
                return "Left";
            case 2:
                return "Right";
            case 3:
                return "Largest";
            default:
                return "Unknown WrapSide value.";
        }
    }

    /**
     * Exact, case-sensitive match on single constant names. Null, unknown text or the combined
     * "BOTH | DEFAULT" throws.
     */
    public static int fromName(String wrapSideName) {

        if ("BOTH".equals(wrapSideName)) {
            return 0;
        }

        if ("LEFT".equals(wrapSideName)) {
            return 1;
        }

        if ("RIGHT".equals(wrapSideName)) {
            return 2;
        }

        if ("LARGEST".equals(wrapSideName)) {
            return 3;
        }

        // DEFAULT resolves to the same 0 as BOTH.
        if ("DEFAULT".equals(wrapSideName)) {
            return 0;
        }

        throw new IllegalArgumentException("Unknown WrapSide name.");
    }

    public static int[] getValues() {
        // Contains 0 twice, at the first and last positions.
        return new int[] {BOTH, LEFT, RIGHT, LARGEST, DEFAULT};
    }
}
