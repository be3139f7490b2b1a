package com.drarorel.tika.asp.words;

/** Specifies how lines are drawn for a Shape. */
public final class ShapeLineStyle
{
    private ShapeLineStyle()
    {
    }
    /** Single line. */
    public static final int SINGLE = 0;

    /** Double line. */
    public static final int DOUBLE = 1;

    /** Thick line followed by a thin line. */
    public static final int THICK_THIN = 2;

    /** Thin line followed by a thick line. */
    public static final int THIN_THICK = 3;

    /** Triple line. */
    public static final int TRIPLE = 4;

    /** Same as SINGLE. */
    public static final int DEFAULT = SINGLE;

    /**
     * Returns text rather than throwing for an unknown value. SINGLE and DEFAULT share the value
     * 0, so both names come back together.
     */
    public static String getName(int shapeLineStyle)
    {
        switch (shapeLineStyle)
        {
            case SINGLE: return "SINGLE | DEFAULT"; //Default is an alias of Single
            case DOUBLE: return "DOUBLE";
            case THICK_THIN: return "THICK_THIN";
            case THIN_THICK: return "THIN_THICK";
            case TRIPLE: return "TRIPLE";

            default: return "Unknown ShapeLineStyle value.";
        }
    }

    public static String toString(int shapeLineStyle)
    {
        switch (shapeLineStyle)
        {
            case SINGLE: return "Single | Default"; //Default is an alias of Single
            case DOUBLE: return "Double";
            case THICK_THIN: return "ThickThin";
            case THIN_THICK: return "ThinThick";
            case TRIPLE: return "Triple";

            default: return "Unknown ShapeLineStyle value.";
        }
    }

    /**
     * Matching is exact and case-sensitive. Null, getName's combined text for 0, and toString's
     * mixed-case output are all rejected.
     */
    public static int fromName(String shapeLineStyleName)
    {
        if ("SINGLE".equals(shapeLineStyleName))
            return SINGLE;
        if ("DOUBLE".equals(shapeLineStyleName))
            return DOUBLE;
        if ("THICK_THIN".equals(shapeLineStyleName))
            return THICK_THIN;
        if ("THIN_THICK".equals(shapeLineStyleName))
            return THIN_THICK;
        if ("TRIPLE".equals(shapeLineStyleName))
            return TRIPLE;
        if ("DEFAULT".equals(shapeLineStyleName))
            return DEFAULT;

        throw new IllegalArgumentException("Unknown ShapeLineStyle name.");
    }

    /**
     * Counts DEFAULT as well, so 0 appears twice in getValues.
     */
    public static final int length = 6;

    /**
     * A new array is built on every call.
     */
    public static int[] getValues(){ return new int[] { SINGLE,DOUBLE,THICK_THIN, THIN_THICK, TRIPLE     , DEFAULT }; }
}
