/*
 * Holds the RtfWriterContext and emits page and section control words through its RtfTokenWriter.
 * writeAll reads only the first section and writes the document-level words. writeSection runs per
 * section and starts with \sectd, so the words after it are measured against the defaults that
 * word restores. Every value goes through intValue or booleanValue, which turn a value of any
 * other type into 0 or false. The order of the calls fixes the order of the words in the output.
 */
package com.drarorel.tika.asp.words;

/**
 * Writes the section formatting of RTF: the document's page formatting in the header and the
 * section properties (\sectd and the words after it) at the start of each section. It is the
 * inverse of ShapeTextHandler, which reads the same control words into the same SectionFormat
 * keys; lengths are stored in twips and written as they are.
 */
final class RtfSectionWriter
{
    RtfSectionWriter(RtfWriterContext context)
    {
        this.context = context;
    }

    /**
     * The document formatting words for the page, taken from the first section: paper size,
     * margins and gutter, landscape orientation, and facing pages when odd and even pages have
     * different headers and footers.
     */
    final void writeAll() throws Exception
    {
        Section first = context.getDocument().getFirstSection();
        // A document without sections writes nothing, not even the new line.
        if (first == null)
            return;

        SectionFormat props = first.getSectionProperties();
        RtfTokenWriter writer = context.getWriter();
        writer.newLine();
        // Paper size and the four margins are always written, even when they are 0.
        writer.writeControlWordValue("\\paperw", intValue(props, 2260));
        writer.writeControlWordValue("\\paperh", intValue(props, 2270));
        writer.writeControlWordValue("\\margl", intValue(props, 2280));
        writer.writeControlWordValue("\\margr", intValue(props, 2290));
        writer.writeControlWordValue("\\margt", intValue(props, 2300));
        writer.writeControlWordValue("\\margb", intValue(props, 2310));
        // The last argument is the value that writeIntIfChanged compares against, here 0.
        writer.writeIntIfChanged("\\gutter", intValue(props, 2312), 0);
        if (intValue(props, 2210) == Orientation.LANDSCAPE)
            writer.writeControlWord("\\landscape");
        // Facing pages come from the page setup, not from the SectionFormat keys.
        if (first.getPageSetup().getOddAndEvenPagesHeaderFooter())
            writer.writeControlWord("\\facingp");
    }

    /**
     * \sectd and the properties of the section. Page size, margins, gutter and the header and
     * footer distances are always written; the other words only where the section differs from
     * the defaults \sectd restores.
     */
    final void writeSection(SectionFormat props) throws Exception
    {
        RtfTokenWriter writer = context.getWriter();
        // \sectd comes first because it resets section formatting; every word after it describes
        // this section alone.
        writer.writeControlWord("\\sectd");

        if (booleanValue(props, 2450))
            writer.writeControlWord("\\rtlsect");

        switch (intValue(props, 2030))
        {
            case SectionStart.CONTINUOUS:
                writer.writeControlWord("\\sbknone");
                break;
            case SectionStart.NEW_COLUMN:
                writer.writeControlWord("\\sbkcol");
                break;
            case SectionStart.EVEN_PAGE:
                writer.writeControlWord("\\sbkeven");
                break;
            case SectionStart.ODD_PAGE:
                writer.writeControlWord("\\sbkodd");
                break;
            // Any value not listed here, including a new page, writes no break word.
            default:
                // A new page is the default of \sectd.
                break;
        }

        // These per-section forms repeat the page size and margins, so each section can differ
        // from the words writeAll wrote.
        writer.writeControlWordValue("\\pgwsxn", intValue(props, 2260));
        writer.writeControlWordValue("\\pghsxn", intValue(props, 2270));
        writer.writeControlWordValue("\\marglsxn", intValue(props, 2280));
        writer.writeControlWordValue("\\margrsxn", intValue(props, 2290));
        writer.writeControlWordValue("\\margtsxn", intValue(props, 2300));
        writer.writeControlWordValue("\\margbsxn", intValue(props, 2310));
        writer.writeControlWordValue("\\guttersxn", intValue(props, 2312));
        writer.writeControlWordValue("\\headery", intValue(props, 2320));
        writer.writeControlWordValue("\\footery", intValue(props, 2330));
        if (booleanValue(props, 2410))
            writer.writeControlWord("\\rtlgutter");
        if (intValue(props, 2210) == Orientation.LANDSCAPE)
            writer.writeControlWord("\\lndscpsxn");
        // Paper bins for the first page and for the other pages; with 0 each is left out.
        writer.writeIntIfChanged("\\binfsxn", intValue(props, 2070), 0);
        writer.writeIntIfChanged("\\binsxn", intValue(props, 2080), 0);

        // Columns: \cols 1 and no line between them are the defaults.
        writer.writeIntIfChanged("\\cols", intValue(props, 2350), 1);
        // The column spacing is written even when there is only one column.
        writer.writeControlWordValue("\\colsx", intValue(props, 2370));
        if (booleanValue(props, 2060))
            writer.writeControlWord("\\linebetcol");

        if (booleanValue(props, 2040))
            writer.writeControlWord("\\titlepg");

        // Vertical alignment, page numbering and line numbering follow in this order.
        writeVerticalAlignment(writer, intValue(props, 2340));
        writePageNumbering(writer, props);
        writeLineNumbering(writer, props);
        writer.writeIntIfChanged("\\sectlinegrid", intValue(props, 2170), 0);
    }

    private static void writeVerticalAlignment(RtfTokenWriter writer, int alignment) throws Exception
    {
        // 0 top (the default), 1 centre, 2 justified, 3 bottom.
        switch (alignment)
        {
            case 1:
                writer.writeControlWord("\\vertalc");
                break;
            case 2:
                writer.writeControlWord("\\vertalj");
                break;
            case 3:
                writer.writeControlWord("\\vertalb");
                break;
            default:
                break;
        }
    }

    /**
     * Restart and start number, number style (arabic, upper and lower roman, upper and lower
     * letters), and the chapter number: its heading level and separator.
     */
    private static void writePageNumbering(RtfTokenWriter writer, SectionFormat props) throws Exception
    {
        // The start number is written only together with \pgnrestart; without a restart, key 2200
        // is not written.
        if (booleanValue(props, 2050))
        {
            writer.writeControlWord("\\pgnrestart");
            writer.writeControlWordValue("\\pgnstarts", intValue(props, 2200));
        }

        int style = intValue(props, 2010);
        // style > 0 leaves out index 0, \pgndec, the decimal default; a value past the table
        // writes nothing. Example: style 2 writes \pgnlcrm.
        if (style > 0 && style < PAGE_NUMBER_STYLES.length)
            writer.writeControlWord(PAGE_NUMBER_STYLES[style]);

        int chapterLevel = intValue(props, 2020);
        // Level 0 turns chapter numbering off and also skips the separator. Example: level 1 with
        // separator 0 writes \pgnhn with value 1, then \pgnhnsh.
        if (chapterLevel != 0)
        {
            writer.writeControlWordValue("\\pgnhn", chapterLevel);
            int separator = intValue(props, 2190);
            if (separator >= 0 && separator < CHAPTER_SEPARATORS.length)
                writer.writeControlWord(CHAPTER_SEPARATORS[separator]);
        }
    }

    /**
     * Line numbers are on when they are counted by a step above 0: the step, distance from the
     * text, start number and restart mode follow.
     */
    private static void writeLineNumbering(RtfTokenWriter writer, SectionFormat props) throws Exception
    {
        int countBy = intValue(props, 2120);
        // A step of 0 or below, which includes a missing value read as 0, writes no line-numbering
        // words at all.
        if (countBy <= 0)
            return;

        writer.writeControlWordValue("\\linemod", countBy);
        // \linex is left out when it is 0, and \linestarts when it is 1.
        writer.writeIntIfChanged("\\linex", intValue(props, 2400), 0);
        writer.writeIntIfChanged("\\linestarts", intValue(props, 2180), 1);
        switch (intValue(props, 2110))
        {
            case LineNumberRestartMode.RESTART_PAGE:
                writer.writeControlWord("\\lineppage");
                break;
            case LineNumberRestartMode.RESTART_SECTION:
                writer.writeControlWord("\\linerestart");
                break;
            // Every other restart value, including an unknown one, writes \linecont.
            default:
                writer.writeControlWord("\\linecont");
                break;
        }
    }

    private static int intValue(SectionFormat props, int key)
    {
        Object value = props.getValueOrDefault(key);
        // A null or a value that is not an Integer becomes 0, so a missing value cannot be told
        // apart from 0.
        return value instanceof Integer ? (Integer) value : 0;
    }

    private static boolean booleanValue(SectionFormat props, int key)
    {
        Object value = props.getValueOrDefault(key);
        // A null or a value that is not a Boolean counts as false.
        return value instanceof Boolean && (Boolean) value;
    }

    private final RtfWriterContext context;

    /**
     * Indexed by the stored number-style value. Index 0 is never written, because
     * writePageNumbering requires style > 0.
     */
    private static final String[] PAGE_NUMBER_STYLES = { "\\pgndec", "\\pgnucrm", "\\pgnlcrm", "\\pgnucltr",
            "\\pgnlcltr" };
    /**
     * Indexed by separator values 0 to 4; other values write no separator.
     */
    private static final String[] CHAPTER_SEPARATORS = { "\\pgnhnsh", "\\pgnhnsp", "\\pgnhnsc", "\\pgnhnsm",
            "\\pgnhnsn" };
}
