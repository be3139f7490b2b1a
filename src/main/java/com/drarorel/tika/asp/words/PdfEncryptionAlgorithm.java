package com.drarorel.tika.asp.words;

/**
 *  Cryptographic algorithm used to encrypt the document.
 */
public final class PdfEncryptionAlgorithm {
    /**
     *  The RC4 algorithm with a key length of 40 bits.
     */
    public static final int RC_4_40 = 0;
    /**
     *  The RC4 algorithm with a key length of 128 bits.
     */
    public static final int RC_4_128 = 1;
    /**
     * Count of declared values; it must stay equal to the size of the array built in getValues.
     */
    public static final int length = 2;

    /**
     * Get the name of the specified value of the PdfEncryptionAlgorithm enum.
     * <param name="pdfEncryptionAlgorithm">Value to get the name for.</param>
     * </summary>
     */
    public static String getName(int pdfEncryptionAlgorithm) {
        // Returns the declaration name, which fromName accepts back. An unknown value returns a
        // message string instead of throwing.
        switch (pdfEncryptionAlgorithm) {
            case PdfEncryptionAlgorithm.RC_4_40:
                return "RC_4_40";
            case PdfEncryptionAlgorithm.RC_4_128:
                return "RC_4_128";
            default:
                return "Unknown PdfEncryptionAlgorithm value.";
        }
    }

    /**
     * Gets the String that represents this value.
     */
    public static String toString(int pdfEncryptionAlgorithm) {
        // Display form without the second underscore, such as "RC4_40". fromName does not accept
        // these strings, so they do not round-trip.
        switch (pdfEncryptionAlgorithm) {
            case PdfEncryptionAlgorithm.RC_4_40:
                return "RC4_40";
            case PdfEncryptionAlgorithm.RC_4_128:
                return "RC4_128";
            default:
                return "Unknown PdfEncryptionAlgorithm value.";
        }
    }

    /**
     * <summary>
     * Gets the value from the specified string.
     * <param name="pdfEncryptionAlgorithmName">A String that represents the value.
     * The description of the value to return. This is a case-sensitive string that must match one
     * of the declaration names of this enum.</param>
     * </summary>
     */
    public static int fromName(String pdfEncryptionAlgorithmName) {
        // Matching is exact and case-sensitive. Null or any other name matches nothing and reaches
        // the exception below.
        if ("RC_4_40".equals(pdfEncryptionAlgorithmName)) {
            return PdfEncryptionAlgorithm.RC_4_40;
        }

        if ("RC_4_128".equals(pdfEncryptionAlgorithmName)) {
            return PdfEncryptionAlgorithm.RC_4_128;
        }

        throw new IllegalArgumentException("Unknown PdfEncryptionAlgorithm name.");
    }

    /**
     * <summary>
     * Gets the values of this enum.
     * </summary>
     */
    public static int[] getValues() {
        // Order follows the numeric values, so values[i] equals i for this enum.
        int[] values = new int[2];
        values[0] = RC_4_40;
        values[1] = RC_4_128;
        return values;
    }

    /**
     * <summary>
     * Prevent instantiating.
     * </summary>
     */
    private PdfEncryptionAlgorithm() {
    }

}
