package com.drarorel.tika.asp.words;

/**
 *  Specifies the compression type to use on images in a PDF document.
 */
public final class PdfImageCompression {
    /**
     *  The compression applied to images depends on their type.
     */
    public static final int AUTO = 0;
    /**
     *  All images are compressed with JPEG using specified settings.
     */
    public static final int JPEG = 1;
    /**
     * Count of declared values; it must match the array size in getValues.
     */
    public static final int length = 2;

    /**
     * Get the name of the specified value of the PdfImageCompression enum.
     * <param name="pdfImageCompression">Value to get the name for.</param>
     * </summary>
     */
    public static String getName(int pdfImageCompression) {
        // Returns the declaration name accepted by fromName. An unknown value returns a message
        // string instead of throwing.
        switch (pdfImageCompression) {
            case PdfImageCompression.AUTO:
                return "AUTO";
            case PdfImageCompression.JPEG:
                return "JPEG";
            default:
                return "Unknown PdfImageCompression value.";
        }
    }

    /**
     * Gets the String that represents this value.
     */
    public static String toString(int pdfImageCompression) {
        // Camel-case display form such as "Jpeg", which fromName does not accept.
        switch (pdfImageCompression) {
            case PdfImageCompression.AUTO:
                return "Auto";
            case PdfImageCompression.JPEG:
                return "Jpeg";
            default:
                return "Unknown PdfImageCompression value.";
        }
    }

    /**
     * <summary>
     * Gets the value from the specified string.
     * <param name="pdfImageCompressionName">A String that represents the value.
     * The description of the value to return. This is a case-sensitive string that must match one
     * of the declaration names of this enum.</param>
     * </summary>
     */
    public static int fromName(String pdfImageCompressionName) {
        // Matching is exact and case-sensitive. Null or an unmatched name falls through to the
        // exception.
        if ("AUTO".equals(pdfImageCompressionName)) {
            return PdfImageCompression.AUTO;
        }
        if ("JPEG".equals(pdfImageCompressionName)) {
            return PdfImageCompression.JPEG;
        }
        throw new IllegalArgumentException("Unknown PdfImageCompression name.");
    }

    /**
     * <summary>
     * Gets the values of this enum.
     * </summary>
     */
    public static int[] getValues() {
        // Order follows the numeric values, so values[i] equals i.
        int[] values = new int[2];
        values[0] = AUTO;
        values[1] = JPEG;
        return values;
    }

    /**
     * <summary>
     * Prevent instantiating.
     * </summary>
     */
    private PdfImageCompression() {
    }


}
