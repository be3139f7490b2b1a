package com.drarorel.tika.asp.words;

/**
 *  Determines how image color space is handled on image export to PDF.
 */
public final class PdfImageColorSpaceExportMode {
    /**
     *  Color space is defined automatically by the saver.
     */
    public static final int AUTO = 0;
    /**
     *  Color space is exported as either DeviceRGB, DeviceGray or DeviceCMYK.
     */
    public static final int SIMPLE_CMYK = 1;
    /**
     * Count of declared values; it must match the array size in getValues.
     */
    public static final int length = 2;

    /**
     * Get the name of the specified value of the PdfImageColorSpaceExportMode enum.
     * <param name="pdfImageColorSpaceExportMode">Value to get the name for.</param>
     * </summary>
     */
    public static String getName(int pdfImageColorSpaceExportMode) {
        // Returns the declaration name accepted by fromName. An unknown value returns a message
        // string instead of throwing.
        switch (pdfImageColorSpaceExportMode) {
            case PdfImageColorSpaceExportMode.AUTO:
                return "AUTO";
            case PdfImageColorSpaceExportMode.SIMPLE_CMYK:
                return "SIMPLE_CMYK";
            default:
                return "Unknown PdfImageColorSpaceExportMode value.";
        }
    }

    /**
     * Gets the String that represents this value.
     */
    public static String toString(int pdfImageColorSpaceExportMode) {
        // Camel-case display form such as "SimpleCmyk", which fromName does not accept.
        switch (pdfImageColorSpaceExportMode) {
            case PdfImageColorSpaceExportMode.AUTO:
                return "Auto";
            case PdfImageColorSpaceExportMode.SIMPLE_CMYK:
                return "SimpleCmyk";
           default:
                return "Unknown PdfImageColorSpaceExportMode value.";
        }
    }

    /**
     * <summary>
     * Gets the value from the specified string.
     * <param name="pdfImageColorSpaceExportModeName">A String that represents the value.
     * The description of the value to return. This is a case-sensitive string that must match one
     * of the declaration names of this enum.</param>
     * </summary>
     */
    public static int fromName(String pdfImageColorSpaceExportModeName) {
        // Matching is exact and case-sensitive. Null or an unmatched name falls through to the
        // exception.
        if ("AUTO".equals(pdfImageColorSpaceExportModeName)) {
            return PdfImageColorSpaceExportMode.AUTO;
        }

        if ("SIMPLE_CMYK".equals(pdfImageColorSpaceExportModeName)) {
            return PdfImageColorSpaceExportMode.SIMPLE_CMYK;
        }
        throw new IllegalArgumentException("Unknown PdfImageColorSpaceExportMode name.");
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
        values[1] = SIMPLE_CMYK;
        return values;
    }

    /**
     * <summary>
     * Prevent instantiating.
     * </summary>
     */
    private PdfImageColorSpaceExportMode() {
    }

}
