package tika.words;

/// <summary>
/// Specifies hash algorithm used in digital signature process.
/// </summary>
public final class PdfDigitalSignatureHashAlgorithm {
    /// <summary>
    /// SHA1.
    /// </summary>
    public static final int SHA_1 = 0;

    /// <summary>
    /// SHA256.
    /// </summary>
    public static final int SHA_256 = 1;

    /// <summary>
    /// SHA384.
    /// </summary>
    public static final int SHA_384 = 2;

    /// <summary>
    /// SHA512.
    /// </summary>
    public static final int SHA_512 = 3;

    /// <summary>
    /// MD5.
    /// </summary>
    public static final int MD_5 = 4;

    /// <summary>
    /// length.
    /// </summary>
    public static final int length = 5;

    /**
     * Only static constants and helpers live here, so the class cannot be instantiated.
     */
    private PdfDigitalSignatureHashAlgorithm() {
    }

    /// <summary>
    /// Converts value of PdfDigitalSignatureHashAlgorithm to its string name.
    /// </summary>
    /// <param name="pdfDigitalSignatureHashAlgorithm">PdfDigitalSignatureHashAlgorithm value.</param>
    /// <returns>String name of PdfDigitalSignatureHashAlgorithm value.</returns>
    public static String getName(int pdfDigitalSignatureHashAlgorithm) {
        // getName returns the constant identifier, which fromName accepts back: 3 gives "SHA_512".
        // toString gives display text such as "Sha512", which fromName rejects.
        switch (pdfDigitalSignatureHashAlgorithm) {
            case SHA_1:
                return "SHA_1";
            case SHA_256:
                return "SHA_256";
            case SHA_384:
                return "SHA_384";
            case SHA_512:
                return "SHA_512";
            case MD_5:
                return "MD_5";
            default:
                // An unknown value returns a message instead of throwing. For example, getName(5)
                // returns "Unknown PdfDigitalSignatureHashAlgorithm value.".
                return "Unknown " + PdfDigitalSignatureHashAlgorithm.class.getSimpleName() + " value.";
        }
    }

    /// <summary>
    /// Converts value of PdfDigitalSignatureHashAlgorithm to its string representation.
    /// </summary>
    /// <param name="pdfDigitalSignatureHashAlgorithm">PdfDigitalSignatureHashAlgorithm enumeration value.</param>
    /// <returns>String representation of PdfDigitalSignatureHashAlgorithm value.</returns>
    public static String toString(int pdfDigitalSignatureHashAlgorithm) {
        switch (pdfDigitalSignatureHashAlgorithm) {
            case SHA_1:
                return "Sha1";
            case SHA_256:
                return "Sha256";
            case SHA_384:
                return "Sha384";
            case SHA_512:
                return "Sha512";
            case MD_5:
                return "Md5";
            default:
                return "Unknown " + PdfDigitalSignatureHashAlgorithm.class.getSimpleName() + " value.";
        }
    }

    /// <summary>
    /// Gets value of PdfDigitalSignatureHashAlgorithm from its name.
    /// </summary>
    /// <param name="pdfDigitalSignatureHashAlgorithmName">String name of PdfDigitalSignatureHashAlgorithm value.</param>
    /// <returns>PdfDigitalSignatureHashAlgorithm value.</returns>
    public static int fromName(String pdfDigitalSignatureHashAlgorithmName) {
        // Matching is exact and case sensitive. A null name matches nothing and ends in the
        // exception below.
        if ("SHA_1".equals(pdfDigitalSignatureHashAlgorithmName)) {
            return SHA_1;
        }

        if ("SHA_256".equals(pdfDigitalSignatureHashAlgorithmName)) {
            return SHA_256;
        }

        if ("SHA_384".equals(pdfDigitalSignatureHashAlgorithmName)) {
            return SHA_384;
        }

        if ("SHA_512".equals(pdfDigitalSignatureHashAlgorithmName)) {
            return SHA_512;
        }

        if ("MD_5".equals(pdfDigitalSignatureHashAlgorithmName)) {
            return MD_5;
        }

        throw new IllegalArgumentException("Unknown " + PdfDigitalSignatureHashAlgorithm.class.getSimpleName() + " name.");
    }

    /**
     * Gets all values of PdfDigitalSignatureHashAlgorithm.
     */
    public static int[] getValues() {
        // Returns a new array on each call, ordered by value 0 to 4. Its size must stay equal to
        // length (5) when a value is added.
        return new int[]{
                SHA_1,
                SHA_256,
                SHA_384,
                SHA_512,
                MD_5,};
    }
}
