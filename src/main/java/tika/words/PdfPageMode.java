package tika.words;

/// <summary>
/// Specifies what the PDF reader should display when the document is opened.
/// </summary>
public final class PdfPageMode {
    /// <summary>
    /// Specifies that the reader should use a default setting. Usually, this means that the document outline and thumbnail images are hidden, and the document is opened to 
    /// a user-defined page layout.
    /// </summary>
    public static final int USE_NONE = 0;

    /// <summary>
    /// Specifies that the reader should open to the document outline (if any), rather than to the last viewed page or a user-defined page layout.
    /// </summary>
    public static final int USE_OUTLINES = 1;

    /// <summary>
    /// Specifies that the reader should open to the thumbnail images (if any), rather than to the last viewed page or a user-defined page layout.
    /// </summary>
    public static final int USE_THUMBS = 2;

    /// <summary>
    /// Specifies that the reader should open in full-screen mode, with no menu bar, window controls, and any other window visible.
    /// </summary>
    public static final int FULL_SCREEN = 3;

    /// <summary>
    /// Specifies that the reader should open to an optional content (layers) panel. Used to expose optional content only when a document is opened, by making that panel 
    /// visible when the document is loaded.
    /// </summary>
    public static final int USE_OC = 4;

    /// <summary>
    /// length.
    /// </summary>
    public static final int length = 5;

    /**
     * Only static constants and helpers live here; no instances.
     */
    private PdfPageMode() {
    }

    /// <summary>
    /// Converts value of PdfPageMode to its string name.
    /// </summary>
    /// <param name="pdfPageMode">PdfPageMode value.</param>
    /// <returns>String name of PdfPageMode value.</returns>
    public static String getName(int pdfPageMode) {
        // getName returns identifiers such as "FULL_SCREEN", which fromName accepts back. toString
        // returns "FullScreen", which fromName rejects.
        switch (pdfPageMode) {
            case USE_NONE:
                return "USE_NONE";
            case USE_OUTLINES:
                return "USE_OUTLINES";
            case USE_THUMBS:
                return "USE_THUMBS";
            case FULL_SCREEN:
                return "FULL_SCREEN";
            case USE_OC:
                return "USE_OC";
            default:
                // An unknown value, such as 5, returns this message instead of throwing.
                return "Unknown " + PdfPageMode.class.getSimpleName() + " value.";
        }
    }

    /// <summary>
    /// Converts value of PdfPageMode to its string representation.
    /// </summary>
    /// <param name="pdfPageMode">PdfPageMode enumeration value.</param>
    /// <returns>String representation of PdfPageMode value.</returns>
    public static String toString(int pdfPageMode) {
        switch (pdfPageMode) {
            case USE_NONE:
                return "UseNone";
            case USE_OUTLINES:
                return "UseOutlines";
            case USE_THUMBS:
                return "UseThumbs";
            case FULL_SCREEN:
                return "FullScreen";
            case USE_OC:
                // This keeps "OC" upper case, unlike the camel case used for the other values.
                return "UseOC";
            default:
                return "Unknown " + PdfPageMode.class.getSimpleName() + " value.";
        }
    }

    /// <summary>
    /// Gets value of PdfPageMode from its name.
    /// </summary>
    /// <param name="pdfPageModeName">String name of PdfPageMode value.</param>
    /// <returns>PdfPageMode value.</returns>
    public static int fromName(String pdfPageModeName) {
        // Exact, case-sensitive match. "UseOC", null or any other text reaches the exception.
        if ("USE_NONE".equals(pdfPageModeName)) {
            return USE_NONE;
        }

        if ("USE_OUTLINES".equals(pdfPageModeName)) {
            return USE_OUTLINES;
        }

        if ("USE_THUMBS".equals(pdfPageModeName)) {
            return USE_THUMBS;
        }

        if ("FULL_SCREEN".equals(pdfPageModeName)) {
            return FULL_SCREEN;
        }

        if ("USE_OC".equals(pdfPageModeName)) {
            return USE_OC;
        }

        throw new IllegalArgumentException("Unknown " + PdfPageMode.class.getSimpleName() + " name.");
    }

    /**
     * Gets all values of PdfPageMode.
     */
    public static int[] getValues() {
        // Returns a new array ordered by value 0 to 4. Its size must match length (5).
        return new int[]{
                USE_NONE,
                USE_OUTLINES,
                USE_THUMBS,
                FULL_SCREEN,
                USE_OC,};
    }
}
