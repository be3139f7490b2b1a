package com.drarorel.tika.asp.words;

/**
 * Allows to choose which rendering mode should be used for DrawingML 3D shape effects.
 */
public final class Dml3DEffectsRenderingMode
{
    /**
     Do not use any 3D effects when rendering the document.
     */
    public static final int BASIC = 0;
    /**
     Use all available 3D effects when rendering the document.
     */
    public static final int ADVANCED = 1;

    /**
     * The number of constant values supported by the Dml3DEffectsRenderingMode enum.
     */
    public static final int length = 2;

    /**
     * Returns the string representation of Dml3DEffectsRenderingMode
     */
    public static String getName(int dml3DEffectsRenderingMode)
        {
        // Any value other than 0 or 1 returns the unknown text instead of throwing.
        switch (dml3DEffectsRenderingMode)
        {
            case Dml3DEffectsRenderingMode.BASIC:
                return "BASIC";
            case Dml3DEffectsRenderingMode.ADVANCED:
                return "ADVANCED";
        }
            
        return "Unknown Dml3DEffectsRenderingMode value.";
    }
    /**
       * Returns the string representation of Dml3DEffectsRenderingMode
       */
    public static String toString(int dml3DEffectsRenderingMode)
        {
        // Returns mixed-case display text. fromName does not accept these forms.
        switch (dml3DEffectsRenderingMode)
        {
            case Dml3DEffectsRenderingMode.BASIC:
                return "Basic";
            case Dml3DEffectsRenderingMode.ADVANCED:
                return "Advanced";
        }

        return "Unknown Dml3DEffectsRenderingMode value.";
    }
    /**
     * Returns enum value from its string representation
     */
    public static int fromName(String dml3DEffectsRenderingModeName)
    {
        // Only the exact upper-case getName forms are accepted. Null or any other text throws
        // IllegalArgumentException.
        if ("BASIC".equals(dml3DEffectsRenderingModeName))
            return Dml3DEffectsRenderingMode.BASIC;
        if ("ADVANCED".equals(dml3DEffectsRenderingModeName))
            return Dml3DEffectsRenderingMode.ADVANCED;

        throw new IllegalArgumentException("Unknown Dml3DEffectsRenderingMode name.");
     }

    /**
     * Returns the values of all enumeration values.
     */
    public static int[] getValues()
    {
        // Entries follow the numeric order 0, 1.
        return new int[] {  BASIC, ADVANCED};
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private Dml3DEffectsRenderingMode()
    {
        // not called
    }
}
