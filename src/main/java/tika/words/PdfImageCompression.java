package tika.words;

/// <summary>
/// Specifies the type of image compression performed when saving a document to PDF format.
/// </summary>
public final class PdfImageCompression {
    /// <summary>
    /// Tries to choose optimal compression automatically to create smaller files.
    /// </summary>
    public static final int AUTO = 0;

    /// <summary>
    /// All images will be saved as JPEGs.
    /// </summary>
    public static final int JPEG = 1;

    /// <summary>
    /// length.
    /// </summary>
    public static final int length = 2;

    /**
     * Only static constants and helpers live here; no instances.
     */
    private PdfImageCompression() {
    }

    /// <summary>
    /// Converts value of PdfImageCompression to its string name.
    /// </summary>
    /// <param name="pdfImageCompression">PdfImageCompression value.</param>
    /// <returns>String name of PdfImageCompression value.</returns>
    public static String getName(int pdfImageCompression) {
        // getName output ("JPEG") round-trips through fromName. toString output ("Jpeg") does not.
        switch (pdfImageCompression) {
            case AUTO:
                return "AUTO";
            case JPEG:
                return "JPEG";
            default:
                // An unknown value, such as 2, yields this message rather than an exception.
                return "Unknown " + PdfImageCompression.class.getSimpleName() + " value.";
        }
    }

    /// <summary>
    /// Converts value of PdfImageCompression to its string representation.
    /// </summary>
    /// <param name="pdfImageCompression">PdfImageCompression enumeration value.</param>
    /// <returns>String representation of PdfImageCompression value.</returns>
    public static String toString(int pdfImageCompression) {
        switch (pdfImageCompression) {
            case AUTO:
                return "Auto";
            case JPEG:
                return "Jpeg";
            default:
                return "Unknown " + PdfImageCompression.class.getSimpleName() + " value.";
        }
    }

    /// <summary>
    /// Gets value of PdfImageCompression from its name.
    /// </summary>
    /// <param name="pdfImageCompressionName">String name of PdfImageCompression value.</param>
    /// <returns>PdfImageCompression value.</returns>
    public static int fromName(String pdfImageCompressionName) {
        // Case-sensitive exact match. "Jpeg" or null throws IllegalArgumentException.
        if ("AUTO".equals(pdfImageCompressionName)) {
            return AUTO;
        }

        if ("JPEG".equals(pdfImageCompressionName)) {
            return JPEG;
        }

        throw new IllegalArgumentException("Unknown " + PdfImageCompression.class.getSimpleName() + " name.");
    }

    /**
     * Gets all values of PdfImageCompression.
     */
    public static int[] getValues() {
        // Returns a new array on each call. Its size must match length (2).
        return new int[]{
                AUTO,
                JPEG,};
    }
}
