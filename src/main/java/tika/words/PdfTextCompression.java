/*
 * Integer codes for text compression, with static helpers that convert between a code and its
 * names: getName gives the upper-case constant name, fromName reverses it, toString gives a
 * display name, and getValues lists every code.
 */
package tika.words;

/**
 Specifies the mode of the text compression.
 */
public final class PdfTextCompression
{
    /**
     No compression for text within the PDF.
     */
    public static final int NONE = 0;

    /**
     Perform Flate compression for text.
     */
    public static final int FLATE = 1;

    public static final int length = 2;

    private PdfTextCompression()
    {
    }

    public static String getName(int pdfTextCompression)
    {
        switch (pdfTextCompression)
        {
            case 0:
                return "NONE";
            case 1:
                return "FLATE";
            default:
                return "Unknown PdfTextCompression value.";
        }
    }

    public static String toString(int pdfTextCompression)
    {
        switch (pdfTextCompression)
        {
            case 0:
                return "None";
            case 1:
                return "Flate";
            default:
                return "Unknown PdfTextCompression value.";
        }
    }

    public static int fromName(String pdfTextCompressionName)
    {
        if ("NONE".equals(pdfTextCompressionName))
            return 0;
        if ("FLATE".equals(pdfTextCompressionName))
            return 1;
        // Matching is exact and case-sensitive, so a null name or a display name such as "Flate"
        // throws here, while getName and toString return a message for unknown codes instead of
        // throwing.
        throw new IllegalArgumentException("Unknown PdfTextCompression name.");
    }

    public static int[] getValues()
    {
        return new int[]{
                0, 1
        };
    }
}
