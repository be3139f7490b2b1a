/*
 * Defines PDF compliance levels as int codes 0 to 3 and converts them to and from text. getName
 * returns the identifier spelling that fromName reverses, toString returns a short label, and
 * getValues returns every code in ascending order.
 */
package tika.words;

/** Specifies the PDF standards compliance level. */
public final class PdfCompliance {
    /** The PDF conforms to the PDF 1.7 standard (ISO 32000-1). */
    public static final int PDF_17 = 0;

    /** The PDF conforms to the PDF 1.5 standard. */
    @Deprecated
    public static final int PDF_15 = 1;

    /** The PDF conforms to the PDF/A-1a standard */
    public static final int PDF_A_1_A = 2;

    /** The PDF conforms to the PDF/A-1b standard */
    public static final int PDF_A_1_B = 3;

    /**
     * Equals the number of codes. Since they run from 0 to 3 without gaps, it is also one more
     * than the largest code.
     */
    public static final int length = 4;

    private PdfCompliance() {
    }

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
        }

        // Unmatched codes return this message instead of throwing an exception.
        return "Unknown PdfCompliance value.";
    }

    public static String toString(int pdfCompliance) {
        switch (pdfCompliance) {
            case PDF_17:
                return "Pdf17";
            case PDF_15:
                return "Pdf15";
            case PDF_A_1_A:
                // For example, PDF_A_1_A (2) becomes "PdfA1a", a label that fromName rejects.
                return "PdfA1a";
            case PDF_A_1_B:
                return "PdfA1b";
        }

        return "Unknown PdfCompliance value.";
    }

    public static int fromName(String pdfComplianceName) {
        if ("PDF_17".equals(pdfComplianceName))
            return PdfCompliance.PDF_17;
        if ("PDF_15".equals(pdfComplianceName))
            return PdfCompliance.PDF_15;
        if ("PDF_A_1_A".equals(pdfComplianceName))
            return PdfCompliance.PDF_A_1_A;
        if ("PDF_A_1_B".equals(pdfComplianceName))
            return PdfCompliance.PDF_A_1_B;

        // A null name or any toString label ends up here, because matching is exact against the
        // getName spellings.
        throw new IllegalArgumentException("Unknown PdfCompliance name.");
    }

    public static int[] getValues() {
        // Includes the deprecated PDF_15, so callers that iterate the codes still see it.
        return new int[] {
                PDF_17,
                PDF_15,
                PDF_A_1_A,
                PDF_A_1_B,
        };
    }
}
