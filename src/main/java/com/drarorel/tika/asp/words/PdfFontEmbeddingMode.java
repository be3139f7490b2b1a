package com.drarorel.tika.asp.words;

/**
 *  Specifies if and how fonts should be embedded into the PDF document.
 */
public final class PdfFontEmbeddingMode {
    /**
     *  All fonts are embedded.
     */
    public static final int EMBED_ALL = 0;
    /**
     *  Only non-standard fonts are embedded.
     */
    public static final int EMBED_NONSTANDARD = 1;
    /**
     *  No fonts are embedded.
     */
    public static final int EMBED_NONE = 2;
    /**
     * Count of declared values; it must match the array size in getValues.
     */
    public static final int length = 3;

    /**
     * Get the name of the specified value of the PdfFontEmbeddingMode enum.
     * <param name="pdfFontEmbeddingMode">Value to get the name for.</param>
     * </summary>
     */
    public static String getName(int pdfFontEmbeddingMode) {
        // Returns the declaration name accepted by fromName. An unknown value returns a message
        // string rather than an exception.
        switch (pdfFontEmbeddingMode) {
            case PdfFontEmbeddingMode.EMBED_ALL:
                return "EMBED_ALL";
            case PdfFontEmbeddingMode.EMBED_NONSTANDARD:
                return "EMBED_NONSTANDARD";
            case PdfFontEmbeddingMode.EMBED_NONE:
                return "EMBED_NONE";
            default:
                return "Unknown PdfFontEmbeddingMode value.";
        }
    }

    /**
     * Gets the String that represents this value.
     */
    public static String toString(int pdfFontEmbeddingMode) {
        // Camel-case display form such as "EmbedAll". fromName rejects these strings, so they do
        // not round-trip.
        switch (pdfFontEmbeddingMode) {
            case PdfFontEmbeddingMode.EMBED_ALL:
                return "EmbedAll";
            case PdfFontEmbeddingMode.EMBED_NONSTANDARD:
                return "EmbedNonstandard";
            case PdfFontEmbeddingMode.EMBED_NONE:
                return "EmbedNone";
            default:
                return "Unknown PdfFontEmbeddingMode value.";
        }
    }

    /**
     * <summary>
     * Gets the value from the specified string.
     * <param name="pdfFontEmbeddingModeName">A String that represents the value.
     * The description of the value to return. This is a case-sensitive string that must match one
     * of the declaration names of this enum.</param>
     * </summary>
     */
    public static int fromName(String pdfFontEmbeddingModeName) {
        // Matching is exact and case-sensitive. Null matches nothing and ends in the exception
        // below.
        if ("EMBED_ALL".equals(pdfFontEmbeddingModeName)) {
            return PdfFontEmbeddingMode.EMBED_ALL;
        }

        if ("EMBED_NONSTANDARD".equals(pdfFontEmbeddingModeName)) {
            return PdfFontEmbeddingMode.EMBED_NONSTANDARD;
        }

        if ("EMBED_NONE".equals(pdfFontEmbeddingModeName)) {
            return PdfFontEmbeddingMode.EMBED_NONE;
        }

        throw new IllegalArgumentException("Unknown PdfFontEmbeddingMode name.");
    }

    /**
     * <summary>
     * Gets the values of this enum.
     * </summary>
     */
    public static int[] getValues() {
        // Order follows the numeric values 0, 1, 2, so values[i] equals i.
        int[] values = new int[3];
        values[0] = EMBED_ALL;
        values[1] = EMBED_NONSTANDARD;
        values[2] = EMBED_NONE;
        return values;
    }

    /**
     * <summary>
     * Prevent instantiating.
     * </summary>
     */
    private PdfFontEmbeddingMode() {
    }

}
