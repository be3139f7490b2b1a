package tika.words;

/**
 * Represents font features.
 **/
public final class FontFeature
{
    /** Composes or decomposes glyphs. */
    public static final int GLYPH_COMPOSITION_DECOMPOSITION = 1667460464;

    /** Replaces characters fi, fl, ffi, etc with combined versions. */
    public static final int STANDARD_LIGATURES = 1818847073;

    /** Similar to StandardLigatures but can not be turned off by the user. */
    public static final int REQUIRED_LIGATURES = 1919707495;

    /** Replaces adjacent ligatured characters to improve readability. */
    public static final int CONTEXTUAL_LIGATURES = 1668049255;

    /** Application specific, user applied ligatures. */
    public static final int DISCRETIONARY_LIGATURES = 1684826471;

    /** Ligatures used for historical spelling of text. */
    public static final int HISTORICAL_LIGATURES = 1751935335;

    /** Changes font figure style to proportional where digit widths are different for digits in the same line. */
    public static final int PROPORTIONAL_FIGURES = 1886287213;

    /** Changes font figure style to tabular where all digits have the same width. */
    public static final int TABULAR_FIGURES = 1953396077;

    /** Makes the figure baseline the same as that of the text. */
    public static final int LINING_FIGURES = 1819178349;

    /**
     * Figures have a descender.
     * Also known as Figure Style, Text Figure, and Non-aligning.
     */
    public static final int OLDSTYLE_FIGURES = 1869509997;

    /** Changes font orientation to vertical. */
    public static final int VERTICAL_ALTERNATES = 1986359924;

    /** Rotates a vertical character through 90 degrees. */
    public static final int VERTICAL_ALTERNATES_AND_ROTATION = 1987212338;

    /** Adjusts position between some pairs of characters. */
    public static final int KERNING = 1801810542;

    /** The total length of font features. */
    public static final int length = 13;

    /**
     * Holds only int constants and static helpers, and the private constructor prevents instances.
     * The feature codes are large and not contiguous, so they cannot serve as array indexes.
     * Iterate getValues() instead, whose 13 entries must stay in step with length.
     */
    private FontFeature(){}

    /**
     * Retrieves a textual representation of the value
     *
     * @param fontFeature Represents an instance of a {@link FontFeature}.
     * @return A {@link String} object.
     */
    public static String getName(int fontFeature)
    {
        // Returns the upper-case constant name, the only form fromName accepts. An unrecognised
        // code returns a message string instead of throwing, so callers cannot tell a failed
        // lookup from a name by type alone.
        switch (fontFeature) {
            case GLYPH_COMPOSITION_DECOMPOSITION:
                return "GLYPH_COMPOSITION_DECOMPOSITION";
            case STANDARD_LIGATURES:
                return "STANDARD_LIGATURES";
            case REQUIRED_LIGATURES:
                return "REQUIRED_LIGATURES";
            case CONTEXTUAL_LIGATURES:
                return "CONTEXTUAL_LIGATURES";
            case DISCRETIONARY_LIGATURES:
                return "DISCRETIONARY_LIGATURES";
            case HISTORICAL_LIGATURES:
                return "HISTORICAL_LIGATURES";
            case PROPORTIONAL_FIGURES:
                return "PROPORTIONAL_FIGURES";
            case TABULAR_FIGURES:
                return "TABULAR_FIGURES";
            case LINING_FIGURES:
                return "LINING_FIGURES";
            case OLDSTYLE_FIGURES:
                return "OLDSTYLE_FIGURES";
            case VERTICAL_ALTERNATES:
                return "VERTICAL_ALTERNATES";
            case VERTICAL_ALTERNATES_AND_ROTATION:
                return "VERTICAL_ALTERNATES_AND_ROTATION";
            case KERNING:
                return "KERNING";
            default:
                return "Unknown FontFeature value.";
        }
    }

    /**
     * Retrieves a textual representation of the value
     *
     * @param fontFeature Represents an instance of a {@link FontFeature}.
     * @return A {@link String} object.
     */
    public static String toString(int fontFeature)
    {
        // Returns the mixed-case display form, e.g. STANDARD_LIGATURES gives "StandardLigatures".
        // fromName does not accept this form, so it cannot be used for round trips. Unknown codes
        // yield the same message string as getName.
        switch (fontFeature) {
            case GLYPH_COMPOSITION_DECOMPOSITION:
                return "GlyphCompositionDecomposition";
            case STANDARD_LIGATURES:
                return "StandardLigatures";
            case REQUIRED_LIGATURES:
                return "RequiredLigatures";
            case CONTEXTUAL_LIGATURES:
                return "ContextualLigatures";
            case DISCRETIONARY_LIGATURES:
                return "DiscretionaryLigatures";
            case HISTORICAL_LIGATURES:
                return "HistoricalLigatures";
            case PROPORTIONAL_FIGURES:
                return "ProportionalFigures";
            case TABULAR_FIGURES:
                return "TabularFigures";
            case LINING_FIGURES:
                return "LiningFigures";
            case OLDSTYLE_FIGURES:
                return "OldstyleFigures";
            case VERTICAL_ALTERNATES:
                return "VerticalAlternates";
            case VERTICAL_ALTERNATES_AND_ROTATION:
                return "VerticalAlternatesAndRotation";
            case KERNING:
                return "Kerning";
            default:
                return "Unknown FontFeature value.";
        }
    }

    /**
     * Inverse of getName, with exact and case-sensitive matching. A null name matches no branch,
     * because equals on a literal returns false for null, so it ends in the exception below.
     */
    public static int fromName(String fontFeatureName)
    {
        if ("GLYPH_COMPOSITION_DECOMPOSITION".equals(fontFeatureName))
            return GLYPH_COMPOSITION_DECOMPOSITION;
        if ("STANDARD_LIGATURES".equals(fontFeatureName))
            return STANDARD_LIGATURES;
        if ("REQUIRED_LIGATURES".equals(fontFeatureName))
            return REQUIRED_LIGATURES;
        if ("CONTEXTUAL_LIGATURES".equals(fontFeatureName))
            return CONTEXTUAL_LIGATURES;
        if ("DISCRETIONARY_LIGATURES".equals(fontFeatureName))
            return DISCRETIONARY_LIGATURES;
        if ("HISTORICAL_LIGATURES".equals(fontFeatureName))
            return HISTORICAL_LIGATURES;
        if ("PROPORTIONAL_FIGURES".equals(fontFeatureName))
            return PROPORTIONAL_FIGURES;
        if ("TABULAR_FIGURES".equals(fontFeatureName))
            return TABULAR_FIGURES;
        if ("LINING_FIGURES".equals(fontFeatureName))
            return LINING_FIGURES;
        if ("OLDSTYLE_FIGURES".equals(fontFeatureName))
            return OLDSTYLE_FIGURES;
        if ("VERTICAL_ALTERNATES".equals(fontFeatureName))
            return VERTICAL_ALTERNATES;
        if ("VERTICAL_ALTERNATES_AND_ROTATION".equals(fontFeatureName))
            return VERTICAL_ALTERNATES_AND_ROTATION;
        if ("KERNING".equals(fontFeatureName))
            return KERNING;

        // Thrown for any unmatched name, including the message string that getName returns for
        // unknown codes.
        throw new IllegalArgumentException("Unknown FontFeature name.");
    }

    /**
     * Returns all possible values for the type.
     *
     * @return An array of {@link int} objects.
     */
    public static int[] getValues()
    {
        // A new array is built on each call, so callers may modify it freely. Adding a constant
        // means updating this list, length, getName, toString and fromName together.
        return new int[]
               {
                   GLYPH_COMPOSITION_DECOMPOSITION,
                   STANDARD_LIGATURES,
                   REQUIRED_LIGATURES,
                   CONTEXTUAL_LIGATURES,
                   DISCRETIONARY_LIGATURES,
                   HISTORICAL_LIGATURES,
                   PROPORTIONAL_FIGURES,
                   TABULAR_FIGURES,
                   LINING_FIGURES,
                   OLDSTYLE_FIGURES,
                   VERTICAL_ALTERNATES,
                   VERTICAL_ALTERNATES_AND_ROTATION,
                   KERNING,
               };
    }
}
