package com.drarorel.tika.asp.words;

/**
 Specifies how text should wrap around a drawing shape.
 */
public final class WrapType {
    private WrapType() {
    }
    
    /// <summary>
    /// No wrapping style.
    /// </summary>
    public final static int NONE = 3;

    /// <summary>
    /// Inline wrapping style we place the object in the same line of text with other text.
    /// </summary>
    public final static int INLINE = 0;

    /// <summary>
    /// TopBottom wrapping style - shape moves down to avoid overlapping text.
    /// </summary>
    public final static int TOP_BOTTOM = 1;

    /// <summary>
    /// Square wrapping style - text wraps around shape's rectangular bounding box.
    /// </summary>
    public final static int SQUARE = 2;

    /// <summary>
    /// Tight wrapping style - text wraps around the shape's wrapping polygon, which is calculated automatically.
    /// </summary>
    public final static int TIGHT = 4;

    /// <summary>
    /// Through wrapping style - text wraps around the shape's wrapping polygon and can flow inside of objects,
    /// like white space in a picture.
    /// </summary>
    public final static int THROUGH = 5;
    
    /**
     * Six distinct values 0 to 5 with no DEFAULT alias, so this equals getValues().length.
     */
    public final static int length = 6; //can be used to iterate through "enum"
    
    /**
     * Cases run in numeric order, which differs from declaration order: NONE is 3, not 0.
     */
    public static String getName(int wrapType) {
        switch (wrapType) {
            case 0:
                return "INLINE";
            case 1:
                return "TOP_BOTTOM";
            case 2:
                return "SQUARE";
            case 3:
                return "NONE";
            case 4:
                return "TIGHT";
            case 5:
                return "THROUGH";
            // Unknown values return this text instead of throwing.
            default:
                return "Unknown WrapType value.";
        }
    }

    public static String toString(int wrapType) {
        switch (wrapType) {
            case 0:
                return "Inline";
            case 1:
                return "TopBottom";
            case 2:
                return "Square";
            case 3:
                return "None";
            case 4:
                return "Tight";
            case 5:
                return "Through";
            default:
                return "Unknown WrapType value.";
        }
    }

    /**
     * Exact, case-sensitive match. Unlike WrapSide there is no DEFAULT name, and null or unknown
     * text throws.
     */
    public static int fromName(String wrapTypeName) {

        if ("NONE".equals(wrapTypeName)) {
            return 3;
        }

        if ("INLINE".equals(wrapTypeName)) {
            return 0;
        }

        if ("TOP_BOTTOM".equals(wrapTypeName)) {
            return 1;
        }

        if ("SQUARE".equals(wrapTypeName)) {
            return 2;
        }

        if ("TIGHT".equals(wrapTypeName)) {
            return 4;
        }

        if ("THROUGH".equals(wrapTypeName)) {
            return 5;
        }

        throw new IllegalArgumentException("Unknown WrapType name.");
    }

    public static int[] getValues() {
        // Ordered as declared, not by value: the first element is 3 (NONE), then 0 (INLINE). A
        // value cannot be used as an index into this array.
        return new int[] {NONE, INLINE, TOP_BOTTOM, SQUARE, TIGHT, THROUGH};
    }
}
