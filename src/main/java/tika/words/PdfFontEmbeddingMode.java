package tika.words;

/// 
/// Pdf font embedding mode.
/// 
public final  class PdfFontEmbeddingMode  {
    /// <summary>
    /// Embed all used font subsets into a document.
    /// </summary>
    public static final int EMBED_ALL = 0;

    /// <summary>
    /// Embed only those fonts which were not initially in the document.
    /// </summary>
    public static final int EMBED_NONSTANDARD = 1;

    /// <summary>
    /// Do not embed any font subsets.
    /// </summary>
    public static final int EMBED_NONE = 2;

    /// <summary>
    /// length.
    /// </summary>
    public static final int length = 3;

    /**
     * Only static constants and helpers live here; no instances.
     */
    private PdfFontEmbeddingMode() {
    }

    /// <summary>
    /// Converts value of PdfFontEmbeddingMode to its string name.
    /// </summary>
    /// <param name="pdfFontEmbeddingMode">PdfFontEmbeddingMode value.</param>
    /// <returns>String name of PdfFontEmbeddingMode value.</returns>
    public static String getName(int pdfFontEmbeddingMode) {
        // getName returns identifiers such as "EMBED_NONSTANDARD", which fromName accepts back.
        // toString returns "EmbedNonstandard", which fromName rejects.
        switch (pdfFontEmbeddingMode) {
            case EMBED_ALL:
                return "EMBED_ALL";
            case EMBED_NONSTANDARD:
                return "EMBED_NONSTANDARD";
            case EMBED_NONE:
                return "EMBED_NONE";
            default:
                // An out-of-range value, such as 3, returns this message instead of throwing.
                return "Unknown " + PdfFontEmbeddingMode.class.getSimpleName() + " value.";
        }
    }

    /// <summary>
    /// Converts value of PdfFontEmbeddingMode to its string representation.
    /// </summary>
    /// <param name="pdfFontEmbeddingMode">PdfFontEmbeddingMode enumeration value.</param>
    /// <returns>String representation of PdfFontEmbeddingMode value.</returns>
    public static String toString(int pdfFontEmbeddingMode) {
        // Display form only; it is not accepted by fromName.
        switch (pdfFontEmbeddingMode) {
            case EMBED_ALL:
                return "EmbedAll";
            case EMBED_NONSTANDARD:
                return "EmbedNonstandard";
            case EMBED_NONE:
                return "EmbedNone";
            default:
                return "Unknown " + PdfFontEmbeddingMode.class.getSimpleName() + " value.";
        }
    }

    /// <summary>
    /// Gets value of PdfFontEmbeddingMode from its name.
    /// </summary>
    /// <param name="pdfFontEmbeddingModeName">String name of PdfFontEmbeddingMode value.</param>
    /// <returns>PdfFontEmbeddingMode value.</returns>
    public static int fromName(String pdfFontEmbeddingModeName) {
        // Exact, case-sensitive match. Null or lower-case names reach the exception.
        if ("EMBED_ALL".equals(pdfFontEmbeddingModeName)) {
            return EMBED_ALL;
        }

        if ("EMBED_NONSTANDARD".equals(pdfFontEmbeddingModeName)) {
            return EMBED_NONSTANDARD;
        }

        if ("EMBED_NONE".equals(pdfFontEmbeddingModeName)) {
            return EMBED_NONE;
        }

        throw new IllegalArgumentException("Unknown " + PdfFontEmbeddingMode.class.getSimpleName() + " name.");
    }

    /**
     * Gets all values of PdfFontEmbeddingMode.
     */
    public static int[] getValues() {
        // Returns a new array ordered by value 0 to 2. Keep it in step with length (3).
        return new int[]{
                EMBED_ALL,
                EMBED_NONSTANDARD,
                EMBED_NONE,};
    }
}
