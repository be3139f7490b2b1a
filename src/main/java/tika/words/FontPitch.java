package tika.words;

/**
 * Represents the pitch of the font.
 */
public final class FontPitch
{
    /** The default pitch of the font. */
    public static final int DEFAULT = 0;

    /** The fixed pitch (equal width of characters). */
    public static final int FIXED = 1;

    /** The variable pitch (different widths of characters). */
    public static final int VARIABLE = 2;

    /** The total length of font pitches. */
    public static final int length = 3;

    /**
     * The values 0, 1 and 2 are contiguous and match length. FontInfo.mapPitch passes exactly
     * these through and turns anything else into DEFAULT.
     */
    private FontPitch(){}

    /**
     * Retrieves a textual representation of the value
     *
     * @param fontPitch Represents an instance of a {@link FontPitch}.
     * @return A {@link String} object.
     */
    public static String getName(int fontPitch)
    {
        switch (fontPitch) {
            case DEFAULT:
                return "DEFAULT";
            case FIXED:
                return "FIXED";
            case VARIABLE:
                return "VARIABLE";
            default:
                return "Unknown FontPitch value.";
        }
    }

    /**
     * Retrieves a textual representation of the value
     *
     * @param fontPitch Represents an instance of a {@link FontPitch}.
     * @return A {@link String} object.
     */
    public static String toString(int fontPitch)
    {
        // Mixed-case display form, which fromName does not accept.
        switch (fontPitch) {
            case DEFAULT:
                return "Default";
            case FIXED:
                return "Fixed";
            case VARIABLE:
                return "Variable";
            default:
                return "Unknown FontPitch value.";
        }
    }

    /**
     * Accepts only the upper-case names from getName, case-sensitively. null or any other text
     * throws.
     */
    public static int fromName(String fontPitchName)
    {
        if ("DEFAULT".equals(fontPitchName))
            return DEFAULT;
        if ("FIXED".equals(fontPitchName))
            return FIXED;
        if ("VARIABLE".equals(fontPitchName))
            return VARIABLE;

        throw new IllegalArgumentException("Unknown FontPitch name.");
    }

    /**
     * Returns all possible values for the type.
     *
     * @return An array of {@link int} objects.
     */
    public static int[] getValues()
    {
        return new int[]
               {
                   DEFAULT,
                   FIXED,
                   VARIABLE,
               };
    }
}
