/*
 * Defines the two byte codes for shape markup languages, DML as 0 and VML as 1, with conversions
 * between codes and names. getName gives upper-case names and toString gives mixed-case ones, and
 * both return a fixed message for unknown codes.
 */
package com.drarorel.tika.asp.words;

/** Specifies the markup language in which a Shape is defined. */
public final class ShapeMarkupLanguage
{
    /**
     * The private constructor prevents instantiation, so the class serves only as a holder of
     * constants and static helpers.
     */
    private ShapeMarkupLanguage()
    {
    }
    /** The Shape is defined in DrawingML. */
    public static final byte DML = 0;

    /** The shape is defined in VML. */
    public static final byte VML = 1;

    public static String getName(byte shapeMarkupLanguage)
    {
        switch (shapeMarkupLanguage)
        {
            case DML: return "DML";
            case VML: return "VML";

            default: return "Unknown ShapeMarkupLanguage value.";
        }
    }

    public static String toString(byte shapeMarkupLanguage)
    {
        switch (shapeMarkupLanguage)
        {
            case DML: return "Dml";
            case VML: return "Vml";

            default: return "Unknown ShapeMarkupLanguage value.";
        }
    }

    /**
     * Matching is exact and case-sensitive, so only getName output parses; "Dml" from toString
     * throws IllegalArgumentException.
     */
    public static byte fromName(String shapeMarkupLanguageName)
    {
        if ("DML".equals(shapeMarkupLanguageName))
            return DML;
        if ("VML".equals(shapeMarkupLanguageName))
            return VML;

        throw new IllegalArgumentException("Unknown ShapeMarkupLanguage name.");
    }

    public static final int length = 2;

    public static byte[] getValues(){ return new byte[] { DML,VML      }; }
}
