/*
 * Maps three SVG text output modes to int codes, and converts between each code, its upper-case
 * constant name and a mixed-case display string. The codes are plain ints rather than an enum, so
 * any int can reach these methods. Lookups by code fall back to a message string, while lookup by
 * name throws.
 */
package com.drarorel.tika.asp.words;

public final class SvgTextOutputMode {
    private SvgTextOutputMode() {}    

    public final static int USE_SVG_FONTS            = 0;
    public final static int USE_TARGET_MACHINE_FONTS = 1;
    public final static int USE_PLACED_GLYPHS        = 2;

    /**
     * Builds a fresh array on each call, so a caller that changes it does not affect later calls.
     */
    public static int[] getValues()
    {
        int[] values =
          { USE_SVG_FONTS,  USE_TARGET_MACHINE_FONTS,  USE_PLACED_GLYPHS };
        return values;
    }

    public final static int length = 3;

    public static String getName(int value)
    {
        switch (value)
        {
            case USE_SVG_FONTS:
                return "USE_SVG_FONTS";
            case USE_TARGET_MACHINE_FONTS:
                return "USE_TARGET_MACHINE_FONTS";
            case USE_PLACED_GLYPHS:
                return "USE_PLACED_GLYPHS";
            default:
                return "Unknown SvgTextOutputMode value.";
        }
    }

    public static String toString(int value)
    {
        switch (value)
        {
            case USE_SVG_FONTS:
                return "UseSvgFonts";
            case USE_TARGET_MACHINE_FONTS:
                return "UseTargetMachineFonts";
            case USE_PLACED_GLYPHS:
                return "UsePlacedGlyphs";
            default:
                return "Unknown SvgTextOutputMode value.";
        }
    }

    /**
     * Matches only the exact upper-case names from getName, so "UseSvgFonts" or null reaches the
     * throw.
     */
    public static int fromName(String name)
    {
        if ("USE_SVG_FONTS".equals(name))
            return USE_SVG_FONTS;
        if ("USE_TARGET_MACHINE_FONTS".equals(name))
            return USE_TARGET_MACHINE_FONTS;
        if ("USE_PLACED_GLYPHS".equals(name))
            return USE_PLACED_GLYPHS;
        throw new IllegalArgumentException("Unknown SvgTextOutputMode name.");
    }
}
