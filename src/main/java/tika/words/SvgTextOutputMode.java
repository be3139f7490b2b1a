/*
 * Defines the three SVG text-output mode codes, 0 to 2, and converts them to and from strings:
 * getName and fromName round-trip the upper-case constant names, toString returns a camel-case
 * label, and getValues lists the codes in order. SvgSaveOptions defaults to
 * USE_TARGET_MACHINE_FONTS, and when it builds its renderer it passes each of these codes through
 * unchanged and turns any other value into 1.
 */
package tika.words;

/**
 Specifies how text is to be rendered in the SVG output.
 */
public final class SvgTextOutputMode {
    /**
     Text is rendered using SVG fonts.
     */
    public static final int USE_SVG_FONTS = 0;

    /**
     Text is rendered using the fonts of the target machine.
     */
    public static final int USE_TARGET_MACHINE_FONTS = 1;

    /**
     Text is rendered as placed glyphs.
     */
    public static final int USE_PLACED_GLYPHS = 2;

    /**
     * Equals the number of constants; since the codes start at 0, it is also one past the highest
     * code.
     */
    public static final int length = 3;

    private SvgTextOutputMode() {
    }

    public static String getName(int svgTextOutputMode) {
        switch (svgTextOutputMode) {
            case USE_SVG_FONTS:
                return "USE_SVG_FONTS";

            case USE_TARGET_MACHINE_FONTS:
                return "USE_TARGET_MACHINE_FONTS";

            case USE_PLACED_GLYPHS:
                return "USE_PLACED_GLYPHS";
            // An unknown code such as 3 returns this text rather than throwing, unlike fromName.
            default:
                return "Unknown SvgTextOutputMode value.";
        }
    }

    public static String toString(int svgTextOutputMode) {
        switch (svgTextOutputMode) {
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

    public static int fromName(String svgTextOutputModeName) {
        if ("USE_SVG_FONTS".equals(svgTextOutputModeName))
            return USE_SVG_FONTS;
        if ("USE_TARGET_MACHINE_FONTS".equals(svgTextOutputModeName))
            return USE_TARGET_MACHINE_FONTS;
        if ("USE_PLACED_GLYPHS".equals(svgTextOutputModeName))
            return USE_PLACED_GLYPHS;
        // Only the exact upper-case names are accepted; the camel-case strings from toString are
        // rejected.
        throw new IllegalArgumentException("Unknown SvgTextOutputMode name.");
    }

    public static int[] getValues() {
        return new int[]
                {
                        USE_SVG_FONTS,
                        USE_TARGET_MACHINE_FONTS,
                        USE_PLACED_GLYPHS
                };
    }
}
