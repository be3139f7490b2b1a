package tika.words;

/// <summary>
/// Pdf encryption algorithm.
/// </summary>
public final class PdfEncryptionAlgorithm {
    /// <summary>
    /// RC4 with 40 bits key.
    /// </summary>
    public static final int RC_4_40 = 0;

    /// <summary>
    /// RC4 with 128 bits key.
    /// </summary>
    public static final int RC_4_128 = 1;

    /// <summary>
    /// length.
    /// </summary>
    public static final int length = 2;

    /**
     * Only static constants and helpers live here; no instances.
     */
    private PdfEncryptionAlgorithm() {
    }

    /// <summary>
    /// Converts value of PdfEncryptionAlgorithm to its string name.
    /// </summary>
    /// <param name="pdfEncryptionAlgorithm">PdfEncryptionAlgorithm value.</param>
    /// <returns>String name of PdfEncryptionAlgorithm value.</returns>
    public static String getName(int pdfEncryptionAlgorithm) {
        // getName output such as "RC_4_40" is what fromName accepts. toString gives "RC4_40",
        // which fromName rejects.
        switch (pdfEncryptionAlgorithm) {
            case RC_4_40:
                return "RC_4_40";
            case RC_4_128:
                return "RC_4_128";
            default:
                // An unknown value yields this message rather than an exception.
                return "Unknown " + PdfEncryptionAlgorithm.class.getSimpleName() + " value.";
        }
    }

    /// <summary>
    /// Converts value of PdfEncryptionAlgorithm to its string representation.
    /// </summary>
    /// <param name="pdfEncryptionAlgorithm">PdfEncryptionAlgorithm enumeration value.</param>
    /// <returns>String representation of PdfEncryptionAlgorithm value.</returns>
    public static String toString(int pdfEncryptionAlgorithm) {
        switch (pdfEncryptionAlgorithm) {
            case RC_4_40:
                return "RC4_40";
            case RC_4_128:
                return "RC4_128";
            default:
                return "Unknown " + PdfEncryptionAlgorithm.class.getSimpleName() + " value.";
        }
    }

    /// <summary>
    /// Gets value of PdfEncryptionAlgorithm from its name.
    /// </summary>
    /// <param name="pdfEncryptionAlgorithmName">String name of PdfEncryptionAlgorithm value.</param>
    /// <returns>PdfEncryptionAlgorithm value.</returns>
    public static int fromName(String pdfEncryptionAlgorithmName) {
        // Exact, case-sensitive match. Null or any other text ends in IllegalArgumentException.
        if ("RC_4_40".equals(pdfEncryptionAlgorithmName)) {
            return RC_4_40;
        }

        if ("RC_4_128".equals(pdfEncryptionAlgorithmName)) {
            return RC_4_128;
        }

        throw new IllegalArgumentException("Unknown " + PdfEncryptionAlgorithm.class.getSimpleName() + " name.");
    }

    /**
     * Gets all values of PdfEncryptionAlgorithm.
     */
    public static int[] getValues() {
        // Returns a new array ordered by value. Its size must stay equal to length (2).
        return new int[]{
                RC_4_40,
                RC_4_128,};
    }
}
