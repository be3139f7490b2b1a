package tika.words;

/**
 * Provides <code>final static</code> fields with integer values that specify
 *  the size of the paper.
 */
public final class PaperSize {

    /**
     * Specifies a paper size of 297 x 420 mm.
     */
    public static final int A3 = 0;
    /**
     * Specifies a paper size of 210 x 297 mm.
     */
    public static final int A4 = 1;
    /**
     * Specifies a paper size of 148 x 210 mm.
     */
    public static final int A5 = 2;
    /**
     * Specifies a paper size of 250 x 353 mm.
     */
    public static final int B4 = 3;
    /**
     * Specifies a paper size of 176 x 250 mm.
     */
    public static final int B5 = 4;
    /**
     * Specifies a paper size of 7.25 x 10.5 in.
     */
    public static final int EXECUTIVE = 5;
    /**
     * Specifies a paper size of 8.5 x 13 in.
     */
    public static final int FOLIO = 6;
    /**
     * Specifies a paper size of 17 x 11 in.
     */
    public static final int LEDGER = 7;
    /**
     * Specifies a paper size of 8.5 x 14 in.
     */
    public static final int LEGAL = 8;
    /**
     * Specifies a paper size of 8.5 x 11 in.
     */
    public static final int LETTER = 9;
    /**
     * Specifies an envelope size of 110 x 220 mm.
     */
    public static final int ENVELOPE_DL = 10;
    /**
     * Specifies a paper size of 215 x 275 mm.
     */
    public static final int QUARTO = 11;
    /**
     * Specifies a paper size of 5.5 x 8.5 in.
     */
    public static final int STATEMENT = 12;
    /**
     * Specifies a paper size of 11 x 17 in.
     */
    public static final int TABLOID = 13;
    /**
     * Specifies a paper size of 10 x 14 in.
     */
    public static final int PAPER_10_X_14 = 14;
    /**
     * Specifies a paper size of 11 x 17 in.
     */
    public static final int PAPER_11_X_17 = 15;
    /**
     * Specifies a custom paper size.
     */
    public static final int CUSTOM = 16;

    /**
     * The number of elements of the {@code PaperSize} enumeration.
     */
    public static final int length = 17;

    /**
     * Holds constants only and is never instantiated. The values run from 0 to 16 without gaps, so
     * length is CUSTOM + 1.
     */
    private PaperSize() 
    {

    }

    /**
     * Returns the name of the specified {@code paperSize} value.
     */
    public static String getName(int paperSize) {
        // Returns the constant's name, which fromName accepts. TABLOID and PAPER_11_X_17 are
        // documented with the same size, but they remain distinct values.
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
            // An unknown value returns this text instead of throwing.
            return "Unknown PaperSize value.";
        }
    }

    /**
     * Returns the string representation of the specified {@code paperSize} value.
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
            return "Unknown PaperSize value.";
        }
    }

    /**
     * Returns the {@code PaperSize} which corresponds to the specified name.
     */
    public static int fromName(String paperSizeName) {
        // Only getName forms are accepted, matched exactly and case-sensitively. The toString form
        // "Executive" fails, while "A3" works for both. A null name ends in
        // IllegalArgumentException.
        if ("A3".equals(paperSizeName))
            return A3;
        if ("A4".equals(paperSizeName))
            return A4;
        if ("A5".equals(paperSizeName))
            return A5;
        if ("B4".equals(paperSizeName))
            return B4;
        if ("B5".equals(paperSizeName))
            return B5;
        if ("EXECUTIVE".equals(paperSizeName))
            return EXECUTIVE;
        if ("FOLIO".equals(paperSizeName))
            return FOLIO;
        if ("LEDGER".equals(paperSizeName))
            return LEDGER;
        if ("LEGAL".equals(paperSizeName))
            return LEGAL;
        if ("LETTER".equals(paperSizeName))
            return LETTER;
        if ("ENVELOPE_DL".equals(paperSizeName))
            return ENVELOPE_DL;
        if ("QUARTO".equals(paperSizeName))
            return QUARTO;
        if ("STATEMENT".equals(paperSizeName))
            return STATEMENT;
        if ("TABLOID".equals(paperSizeName))
            return TABLOID;
        if ("PAPER_10_X_14".equals(paperSizeName))
            return PAPER_10_X_14;
        if ("PAPER_11_X_17".equals(paperSizeName))
            return PAPER_11_X_17;
        if ("CUSTOM".equals(paperSizeName))
            return CUSTOM;

        throw new IllegalArgumentException("Unknown PaperSize name.");
    }

    /**
     * Returns array that contains values of all elements of {@code PaperSize} enumeration.
     */
    public static int[] getValues() {
        // Listed in numeric order and includes CUSTOM, although PageSetup.setPaperSize ignores
        // that value.
        return new int[] { A3, A4, A5, B4, B5, EXECUTIVE, FOLIO, LEDGER, LEGAL, LETTER, ENVELOPE_DL, QUARTO, STATEMENT,
            TABLOID, PAPER_10_X_14, PAPER_11_X_17, CUSTOM };
    }
}
