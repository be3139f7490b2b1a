/*
 * Maps the PDF compliance levels to int constants 0 to 3 and converts between each value and its
 * text forms. getName returns the constant's identifier, which fromName parses back. toString
 * returns a shorter display form that fromName does not accept. getValues and length describe the
 * same four values.
 */
package com.drarorel.tika.asp.words;

/// <summary>
/// Specifies the compliance for the PDF document.
/// </summary>
public final class PdfCompliance {
    /**
     * The private constructor stops instantiation, since the class only holds constants.
     */
    private PdfCompliance() {
    }

    /// <summary>
    /// PDF 1.7 compliance.
    /// </summary>
    public static final int PDF_17 = 0;

    /// <summary>
    /// PDF 1.5 compliance.
    /// </summary>
    @Deprecated
    public static final int PDF_15 = 1;

    /// <summary>
    /// PDF/A-1a compliance.
    /// </summary>
    public static final int PDF_A_1_A = 2;

    /// <summary>
    /// PDF/A-1b compliance.
    /// </summary>
    public static final int PDF_A_1_B = 3;

    /**
     * This is the number of constants, equal to getValues().length.
     */
    public static final int length = 4;

    public static String getName(int pdfCompliance) {
        switch (pdfCompliance) {
            case PDF_17:
                return "PDF_17";
            case PDF_15:
                return "PDF_15";
            case PDF_A_1_A:
                return "PDF_A_1_A";
            case PDF_A_1_B:
                return "PDF_A_1_B";
            default:
                // An unknown code returns this message string instead of throwing, unlike
                // fromName.
                return "Unknown PdfCompliance value.";
        }
    }

    public static String toString(int pdfCompliance) {
        switch (pdfCompliance) {
            case PDF_17:
                return "Pdf17";
            case PDF_15:
                return "Pdf15";
            case PDF_A_1_A:
                return "PdfA1a";
            case PDF_A_1_B:
                return "PdfA1b";
            default:
                return "Unknown PdfCompliance value.";
        }
    }

    /**
     * Matching is exact and case-sensitive, so "pdf_17", a toString form such as "Pdf17", or null
     * all reach the throw.
     */
    public static int fromName(String pdfComplianceName) {
        if ("PDF_17".equals(pdfComplianceName))
            return PDF_17;
        if ("PDF_15".equals(pdfComplianceName))
            return PDF_15;
        if ("PDF_A_1_A".equals(pdfComplianceName))
            return PDF_A_1_A;
        if ("PDF_A_1_B".equals(pdfComplianceName))
            return PDF_A_1_B;

        throw new IllegalArgumentException("Unknown PdfCompliance name.");
    }

    public static int[] getValues() {
        // A new array is built on each call, so a caller may change it without affecting later
        // calls.
        return new int[]{
                PDF_17,
                PDF_15,
                PDF_A_1_A,
                PDF_A_1_B
        };
    }
}
