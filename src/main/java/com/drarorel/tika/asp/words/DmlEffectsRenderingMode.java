package com.drarorel.tika.asp.words;

/**
 * Allows to choose which rendering mode should be used for DrawingML effects.
 */
public final class DmlEffectsRenderingMode
{
    /**
     Simplified DrawingML effects rendering mode.
     */
    public static final int SIMPLIFIED = 0;
    /**
     DrawingML effects are not rendered.
     */
    public static final int NONE = 1;
    /**
     Fine DrawingML effects rendering mode.
     */
    public static final int FINE = 2;

    /**
     * The number of constant values supported by the DmlEffectsRenderingMode enum.
     */
    public static final int length = 3;

    /**
     * Returns the string representation of DmlEffectsRenderingMode
     */
    public static String getName(int dmlEffectsRenderingMode)
        {
        // NONE is 1 and sits between SIMPLIFIED and FINE, so the numeric order is not an order of
        // detail.
        switch (dmlEffectsRenderingMode)
        {
            case DmlEffectsRenderingMode.SIMPLIFIED:
                return "SIMPLIFIED";
            case DmlEffectsRenderingMode.NONE:
                return "NONE";
            case DmlEffectsRenderingMode.FINE:
                return "FINE";
        }
            
        return "Unknown DmlEffectsRenderingMode value.";
    }
    /**
       * Returns the string representation of DmlEffectsRenderingMode
       */
    public static String toString(int dmlEffectsRenderingMode)
        {
        // Display forms differ from getName, and fromName rejects them.
        switch (dmlEffectsRenderingMode)
        {
            case DmlEffectsRenderingMode.SIMPLIFIED:
                return "Simplified";
            case DmlEffectsRenderingMode.NONE:
                return "None";
            case DmlEffectsRenderingMode.FINE:
                return "Fine";
        }

        return "Unknown DmlEffectsRenderingMode value.";
    }
    /**
     * Returns enum value from its string representation
     */
    public static int fromName(String dmlEffectsRenderingModeName)
    {
        // Matching is exact and case-sensitive. Null or unlisted text throws instead of returning
        // a default.
        if ("SIMPLIFIED".equals(dmlEffectsRenderingModeName))
            return DmlEffectsRenderingMode.SIMPLIFIED;
        if ("NONE".equals(dmlEffectsRenderingModeName))
            return DmlEffectsRenderingMode.NONE;
        if ("FINE".equals(dmlEffectsRenderingModeName))
            return DmlEffectsRenderingMode.FINE;

        throw new IllegalArgumentException("Unknown DmlEffectsRenderingMode name.");
     }

    /**
     * Returns the values of all enumeration values.
     */
    public static int[] getValues()
    {
        // Entries follow numeric order, with NONE in the middle.
        return new int[] {  SIMPLIFIED, NONE, FINE};
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private DmlEffectsRenderingMode()
    {
        // not called
    }
}
