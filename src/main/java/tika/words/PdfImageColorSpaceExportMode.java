package tika.words;

/// <summary>
/// Defines mode which is used to choose certain color space to save image.
/// </summary>
public final class PdfImageColorSpaceExportMode {
    /// <summary>
    /// Tries to choose optimal color space to save image.
    /// </summary>
    public static final int AUTO = 0;

    /// <summary>
    /// Does not consider color profile embedded into an image.
    /// </summary>
    public static final int SIMPLE_CMYK = 1;

    /// <summary>
    /// length.
    /// </summary>
    public static final int length = 2;

    /**
     * Only static constants and helpers live here; no instances.
     */
    private PdfImageColorSpaceExportMode() {
    }

    /// <summary>
    /// Converts value of PdfImageColorSpaceExportMode to its string name.
    /// </summary>
    /// <param name="pdfImageColorSpaceExportMode">PdfImageColorSpaceExportMode value.</param>
    /// <returns>String name of PdfImageColorSpaceExportMode value.</returns>
    public static String getName(int pdfImageColorSpaceExportMode) {
        // getName output ("SIMPLE_CMYK") round-trips through fromName. toString output
        // ("SimpleCmyk") does not.
        switch (pdfImageColorSpaceExportMode) {
            case AUTO:
                return "AUTO";
            case SIMPLE_CMYK:
                return "SIMPLE_CMYK";
            default:
                // An unknown value, such as 2, yields a message rather than an exception.
                return "Unknown " + PdfImageColorSpaceExportMode.class.getSimpleName() + " value.";
        }
    }

    /// <summary>
    /// Converts value of PdfImageColorSpaceExportMode to its string representation.
    /// </summary>
    /// <param name="pdfImageColorSpaceExportMode">PdfImageColorSpaceExportMode enumeration value.</param>
    /// <returns>String representation of PdfImageColorSpaceExportMode value.</returns>
    public static String toString(int pdfImageColorSpaceExportMode) {
        // Display form only; fromName rejects these strings.
        switch (pdfImageColorSpaceExportMode) {
            case AUTO:
                return "Auto";
            case SIMPLE_CMYK:
                return "SimpleCmyk";
            default:
                return "Unknown " + PdfImageColorSpaceExportMode.class.getSimpleName() + " value.";
        }
    }

    /// <summary>
    /// Gets value of PdfImageColorSpaceExportMode from its name.
    /// </summary>
    /// <param name="pdfImageColorSpaceExportModeName">String name of PdfImageColorSpaceExportMode value.</param>
    /// <returns>PdfImageColorSpaceExportMode value.</returns>
    public static int fromName(String pdfImageColorSpaceExportModeName) {
        // Case-sensitive exact match. "Auto" or null throws IllegalArgumentException.
        if ("AUTO".equals(pdfImageColorSpaceExportModeName)) {
            return AUTO;
        }

        if ("SIMPLE_CMYK".equals(pdfImageColorSpaceExportModeName)) {
            return SIMPLE_CMYK;
        }

        throw new IllegalArgumentException("Unknown " + PdfImageColorSpaceExportMode.class.getSimpleName() + " name.");
    }

    /**
     * Gets all values of PdfImageColorSpaceExportMode.
     */
    public static int[] getValues() {
        // Returns a new array on each call. Its size must match length (2).
        return new int[]{
                AUTO,
                SIMPLE_CMYK,};
    }
}
