/*
 * Defines how custom document properties are exported, as int codes 0 to 2, with converters
 * between codes and text. getName and fromName use identifier spellings, and toString uses
 * camel-case labels.
 */
package tika.words;

/** Specifies how to export custom document properties. */
public final class PdfCustomPropertiesExport {
    /** Do not export any custom document properties. */
    public static final int NONE = 0;

    /** All the custom document properties are exported as PDF standard properties. */
    public static final int STANDARD = 1;

    /** Custom document properties are exported to XMP metadata. */
    public static final int METADATA = 2;

    /**
     * Number of codes. As they run from 0 to 2 with no gap, it is also an exclusive upper bound.
     */
    public static final int length = 3;

    private PdfCustomPropertiesExport() {
    }

    public static String getName(int pdfCustomPropertiesExport) {
        switch (pdfCustomPropertiesExport) {
            case NONE:
                return "NONE";
            case STANDARD:
                return "STANDARD";
            case METADATA:
                return "METADATA";
        }

        // Any other code, such as 3, yields this message instead of throwing.
        return "Unknown PdfCustomPropertiesExport value.";
    }

    public static String toString(int pdfCustomPropertiesExport) {
        switch (pdfCustomPropertiesExport) {
            case NONE:
                return "None";
            case STANDARD:
                return "Standard";
            case METADATA:
                return "Metadata";
        }

        return "Unknown PdfCustomPropertiesExport value.";
    }

    /**
     * Matching is exact and case-sensitive, so "None" from toString, or null, throws. Only "NONE",
     * "STANDARD" and "METADATA" succeed.
     */
    public static int fromName(String pdfCustomPropertiesExportName) {
        if ("NONE".equals(pdfCustomPropertiesExportName))
            return PdfCustomPropertiesExport.NONE;
        if ("STANDARD".equals(pdfCustomPropertiesExportName))
            return PdfCustomPropertiesExport.STANDARD;
        if ("METADATA".equals(pdfCustomPropertiesExportName))
            return PdfCustomPropertiesExport.METADATA;

        throw new IllegalArgumentException("Unknown PdfCustomPropertiesExport name.");
    }

    public static int[] getValues() {
        // Builds a fresh array on each call, in code order.
        return new int[] {
                NONE,
                STANDARD,
                METADATA,
        };
    }
}
