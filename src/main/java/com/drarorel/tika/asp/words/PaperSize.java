/*
 * Gives each paper size an int code from 0 to 16 and converts between these codes, the upper-case
 * constant names and mixed-case display labels. getName and fromName are inverses over the
 * constant names, while toString output such as "EnvelopeDL" or "Paper10x14" is not accepted by
 * fromName. getValues lists the codes in ascending order.
 */
package com.drarorel.tika.asp.words;

/**
 * Specifies the size of the paper.
 */
public final class PaperSize {

    /**
     * Private so the class serves only as a holder of constants and static helpers.
     */
    private PaperSize()
    {
    }

    /**
     * Paper with width x length and size of 297x420 mm or 11.69 x 16.53 in.
     */
    public final static int A3 = 0;
    /**
     * Paper with width x length and size of 210x297 mm or 8.27 x 11.69 in.
     */
    public final static int A4 = 1;
    /**
     * Paper with width x length and size of 148x210 mm.
     */
    public final static int A5 = 2;
    /**
     * Paper with width x length and size of 250x353 mm.
     */
    public final static int B4 = 3;
    /**
     * Paper with width x length and size of 176x250 mm.
     */
    public final static int B5 = 4;
    /**
     * Codes continue consecutively from B5 without gaps; CUSTOM, the last, is 16.
     */
    public final static int EXECUTIVE = 5;
    public final static int FOLIO = 6;
    public final static int LEDGER = 7;
    public final static int LEGAL = 8;
    public final static int LETTER = 9;
    /**
     * Envelope with width x length and size of 110x220 mm or 4.33x8.60 in.
     */
    public final static int ENVELOPE_DL = 10;
    public final static int QUARTO = 11;
    public final static int STATEMENT = 12;
    public final static int TABLOID = 13;
    public final static int PAPER_10_X_14 = 14;
    public final static int PAPER_11_X_17 = 15;
    /**
     * A paper size that is custom sized.
     */
    public final static int CUSTOM = 16;

    /**
     * Equals the number of codes, 17, so a code c is valid when 0 <= c < length.
     */
    public final static int length = 17;

    /**
     * Returns the Java constant name for a code; for example 10 gives "ENVELOPE_DL".
     */
    public static String getName(int paperSize) {
        switch (paperSize) {
            case A3:
                return "A3";
            case A4:
                return "A4";
            case A5:
                return "A5";
            case B4:
                return "B4";
            case B5:
                return "B5";
            case EXECUTIVE:
                return "EXECUTIVE";
            case FOLIO:
                return "FOLIO";
            case LEDGER:
                return "LEDGER";
            case LEGAL:
                return "LEGAL";
            case LETTER:
                return "LETTER";
            case ENVELOPE_DL:
                return "ENVELOPE_DL";
            case QUARTO:
                return "QUARTO";
            case STATEMENT:
                return "STATEMENT";
            case TABLOID:
                return "TABLOID";
            case PAPER_10_X_14:
                return "PAPER_10_X_14";
            case PAPER_11_X_17:
                return "PAPER_11_X_17";
            case CUSTOM:
                return "CUSTOM";
            default:
                // Any code outside 0 to 16, such as -1 or 17, returns this message instead of
                // throwing.
                return "Unknown PaperSize value.";
        }
    }

    /**
     * Display labels use mixed case; only the first five, A3 to B5, match their constant names
     * exactly.
     */
    public static String toString(int paperSize) {
        switch (paperSize) {
            case A3:
                return "A3";
            case A4:
                return "A4";
            case A5:
                return "A5";
            case B4:
                return "B4";
            case B5:
                return "B5";
            case EXECUTIVE:
                return "Executive";
            case FOLIO:
                return "Folio";
            case LEDGER:
                return "Ledger";
            case LEGAL:
                return "Legal";
            case LETTER:
                return "Letter";
            case ENVELOPE_DL:
                // This label drops the underscore, so it differs from the "ENVELOPE_DL" name in
                // more than case.
                return "EnvelopeDL";
            case QUARTO:
                return "Quarto";
            case STATEMENT:
                return "Statement";
            case TABLOID:
                return "Tabloid";
            case PAPER_10_X_14:
                return "Paper10x14";
            case PAPER_11_X_17:
                return "Paper11x17";
            case CUSTOM:
                return "Custom";
            default:
                // Out-of-range codes yield the same message text as getName.
                return "Unknown PaperSize value.";
        }
    }

    /**
     * Matching is exact and case-sensitive against the constant names; a null argument matches
     * nothing and reaches the exception.
     */
    public static int fromName(String paperSizeName) {
        if ("A3".equals(paperSizeName))
            return PaperSize.A3;
        if ("A4".equals(paperSizeName))
            return PaperSize.A4;
        if ("A5".equals(paperSizeName))
            return PaperSize.A5;
        if ("B4".equals(paperSizeName))
            return PaperSize.B4;
        if ("B5".equals(paperSizeName))
            return PaperSize.B5;
        if ("EXECUTIVE".equals(paperSizeName))
            return PaperSize.EXECUTIVE;
        if ("FOLIO".equals(paperSizeName))
            return PaperSize.FOLIO;
        if ("LEDGER".equals(paperSizeName))
            return PaperSize.LEDGER;
        if ("LEGAL".equals(paperSizeName))
            return PaperSize.LEGAL;
        if ("LETTER".equals(paperSizeName))
            return PaperSize.LETTER;
        // Example: fromName(getName(ENVELOPE_DL)) returns 10, while fromName("EnvelopeDL") throws.
        if ("ENVELOPE_DL".equals(paperSizeName))
            return PaperSize.ENVELOPE_DL;
        if ("QUARTO".equals(paperSizeName))
            return PaperSize.QUARTO;
        if ("STATEMENT".equals(paperSizeName))
            return PaperSize.STATEMENT;
        if ("TABLOID".equals(paperSizeName))
            return PaperSize.TABLOID;
        if ("PAPER_10_X_14".equals(paperSizeName))
            return PaperSize.PAPER_10_X_14;
        if ("PAPER_11_X_17".equals(paperSizeName))
            return PaperSize.PAPER_11_X_17;
        if ("CUSTOM".equals(paperSizeName))
            return PaperSize.CUSTOM;
        // Reached for every toString label other than A3 through B5, and for unknown or null
        // names.
        throw new IllegalArgumentException("Unknown PaperSize name.");
    }

    /**
     * A fresh array is built on each call in ascending code order, so the element at index i
     * equals i.
     */
    public static int[] getValues() {
        return new int[] {
                PaperSize.A3,
                PaperSize.A4,
                PaperSize.A5,
                PaperSize.B4,
                PaperSize.B5,
                PaperSize.EXECUTIVE,
                PaperSize.FOLIO,
                PaperSize.LEDGER,
                PaperSize.LEGAL,
                PaperSize.LETTER,
                PaperSize.ENVELOPE_DL,
                PaperSize.QUARTO,
                PaperSize.STATEMENT,
                PaperSize.TABLOID,
                PaperSize.PAPER_10_X_14,
                PaperSize.PAPER_11_X_17,
                PaperSize.CUSTOM
        };
    }
}
