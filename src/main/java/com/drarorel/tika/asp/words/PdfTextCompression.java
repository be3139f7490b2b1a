package com.drarorel.tika.asp.words;

/**
 *  Specifies how text should be compressed in the generated PDF document.
 */
public final class PdfTextCompression {
    /**
     *  Text is not compressed.
     */
    public static final int NONE = 0;
    /**
     *  Text is compressed using the Flate algorithm.
     */
    public static final int FLATE = 1;
    /**
     * Count of declared values; it must match the array size in getValues.
     */
    public static final int length = 2;

    /**
     * <summary>
     * Get the name of the specified value of the <see cref="PdfTextCompression"/> enum.
     * </summary>
     * <param name="pdfTextCompression">Value to get the name for.</param>
     */
    public static String getName(int pdfTextCompression) {
        // Returns the declaration name accepted by fromName. An unknown value returns a message
        // string instead of throwing.
        switch (pdfTextCompression) {
            case PdfTextCompression.NONE:
                return "NONE";
            case PdfTextCompression.FLATE:
                return "FLATE";
            default:
                return "Unknown PdfTextCompression value.";
        }
    }

    /**
     * Gets the String that represents this value.
     */
    public static String toString(int pdfTextCompression) {
        // Capitalised display form such as "Flate", which fromName does not accept.
        switch (pdfTextCompression) {
            case PdfTextCompression.NONE:
                return "None";
            case PdfTextCompression.FLATE:
                return "Flate";
            default:
                return "Unknown PdfTextCompression value.";
        }
    }

    /**
     * <summary>
     * Gets the value from the specified string.
     * </summary>
     * <param name="pdfTextCompressionName">A String that represents the value.
     * The description of the value to return. This is a case-sensitive string that must match one
     * of the declaration names of this enum.</param>
     */
    public static int fromName(String pdfTextCompressionName) {
        // Exact, case-sensitive match. Null or an unmatched name falls through to the exception.
        if ("NONE".equals(pdfTextCompressionName)) {
            return PdfTextCompression.NONE;
        }
        if ("FLATE".equals(pdfTextCompressionName)) {
            return PdfTextCompression.FLATE;
        }
        throw new IllegalArgumentException("Unknown PdfTextCompression name.");
    }

    /**
     * <summary>
     * Gets the values of this enum.
     * </summary>
     */
    public static int[] getValues() {
        // Order follows the numeric values, so values[i] equals i.
        int[] values = new int[2];
        values[0] = NONE;
        values[1] = FLATE;
        return values;
    }

    /**
     * <summary>
     * Prevent instantiating.
     * </summary>
     */
    private PdfTextCompression() {
    }


}
