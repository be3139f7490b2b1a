package com.drarorel.tika.asp.words;

/**
 * Allows to choose which representation of DrawingML shapes should be used during rendering.
 */
public final class DmlRenderingMode
{
    /**
     The fallback images of the DrawingML objects (if such exist) should be rendered.
     */
    public static final int FALLBACK = 0;
    /**
     The original DrawingML objects should be rendered (if such exist).
     */
    public static final int DRAWING_ML = 1;

    /**
     * The number of constant values supported by the DmlRenderingMode enum.
     */
    public static final int length = 2;

    /**
     * Returns the string representation of DmlRenderingMode
     */
    public static String getName(int dmlRenderingMode)
        {
        // Unlisted values return the unknown text rather than throwing.
        switch (dmlRenderingMode)
        {
            case DmlRenderingMode.FALLBACK:
                return "FALLBACK";
            case DmlRenderingMode.DRAWING_ML:
                return "DRAWING_ML";
        }
            
        return "Unknown DmlRenderingMode value.";
    }
    /**
       * Returns the string representation of DmlRenderingMode
       */
    public static String toString(int dmlRenderingMode)
        {
        // The display form "DrawingML" differs from the name "DRAWING_ML". Only the latter
        // round-trips through fromName.
        switch (dmlRenderingMode)
        {
            case DmlRenderingMode.FALLBACK:
                return "Fallback";
            case DmlRenderingMode.DRAWING_ML:
                return "DrawingML";
        }

        return "Unknown DmlRenderingMode value.";
    }
    /**
     * Returns enum value from its string representation
     */
    public static int fromName(String dmlRenderingModeName)
    {
        // Null or unmatched text throws IllegalArgumentException.
        if ("FALLBACK".equals(dmlRenderingModeName))
            return DmlRenderingMode.FALLBACK;
        if ("DRAWING_ML".equals(dmlRenderingModeName))
            return DmlRenderingMode.DRAWING_ML;

        throw new IllegalArgumentException("Unknown DmlRenderingMode name.");
     }

    /**
     * Returns the values of all enumeration values.
     */
    public static int[] getValues()
    {
        // Entries follow the numeric order 0, 1.
        return new int[] {  FALLBACK, DRAWING_ML};
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private DmlRenderingMode()
    {
        // not called
    }
}
