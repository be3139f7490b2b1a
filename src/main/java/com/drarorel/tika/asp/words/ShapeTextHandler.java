/*
 * Turns RTF section formatting control words into keyed section attributes. Each word's position
 * in VALUE_WORDS or FLAG_WORDS picks a switch case, and the case picks an attribute key and a
 * value. Every write goes through set, which sends it to the SectionFormat given at construction
 * or, when there is none, to the reader state's section properties. Both apply methods return
 * false for a word that is not in their table, so the token is left unhandled. A handler built
 * with a target never touches the reader state's section properties.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Handles the section formatting control words of RTF (\sectd, \sbk.., \pgwsxn, \marg..sxn,
 * \cols, \pgn.., \line.., \vertal.., ...). The values go into the reader state's section
 * properties (RtfReaderState.setProperty), or into the given section attributes when the handler
 * is built for one group (the old section properties of a revision, \oldsprops). The attribute
 * keys are those of SectionFormat, as SectionHandler sets them from a sectPr element.
 */
final class ShapeTextHandler extends PropertyHandler
{
    /**
     * Builds a handler with no target, so every value and every \sectd reset goes to the reader
     * state.
     */
    ShapeTextHandler(RtfReaderState readerState)
    {
        this(readerState, null);
    }

    ShapeTextHandler(RtfReaderState readerState, SectionFormat target)
    {
        super(readerState);
        // The target is fixed for the handler's lifetime, so whether it is null decides where
        // every later write goes.
        this.target = target;
    }

    /**
     * Control words that carry a value; the twips values are stored as they are.
     */
    @Override
    protected final boolean applyValueProperty(RtfToken token) throws Exception
    {
        // The case numbers are positions in VALUE_WORDS, so the two must stay in the same order:
        // inserting a word in the middle of the table shifts every case after it. Any index
        // without a case, such as that of a word not in the table, falls through to default.
        switch (VALUE_WORDS.indexOf(token.getName()))
        {
            case 0: // \pgwsxn
                set(2260, token.readParam());
                return true;
            case 1: // \pghsxn
                set(2270, token.readParam());
                return true;
            case 2: // \marglsxn
                set(2280, token.readParam());
                return true;
            case 3: // \margrsxn
                set(2290, token.readParam());
                return true;
            case 4: // \margtsxn
                set(2300, token.readParam());
                return true;
            case 5: // \margbsxn
                set(2310, token.readParam());
                return true;
            case 6: // \guttersxn
                set(2312, token.readParam());
                return true;
            case 7: // \headery
                set(2320, token.readParam());
                return true;
            case 8: // \footery
                set(2330, token.readParam());
                return true;
            case 9: // \cols
                set(2350, token.readParam());
                return true;
            case 10: // \colsx
                set(2370, token.readParam());
                return true;
            case 11: // \pgnstarts
                set(2200, token.readParam());
                return true;
            case 12: // \pgnhn
                set(2020, token.readParam());
                return true;
            case 13: // \linemod
                set(2120, token.readParam());
                return true;
            case 14: // \linex
                set(2400, token.readParam());
                return true;
            case 15: // \linestarts: RTF counts from 1, as the stored start does
                set(2180, token.readParam());
                return true;
            case 16: // \binfsxn
                set(2070, token.readParam());
                return true;
            case 17: // \binsxn
                set(2080, token.readParam());
                return true;
            case 18: // \sectlinegrid
                set(2170, token.readParam());
                return true;
            default:
                return false;
        }
    }

    /**
     * Control words without a value.
     */
    @Override
    protected final boolean applyFlagProperty(RtfToken token) throws Exception
    {
        // The case numbers are positions in FLAG_WORDS, and the grouped cases 18 to 22 and 23 to
        // 27 depend on those words staying next to each other in the table.
        switch (FLAG_WORDS.indexOf(token.getName()))
        {
            case 0: // \sectd: back to the default section formatting
                // With a target, only that group's attributes are cleared, so resetting inside an
                // \oldsprops group leaves the current section in the reader state untouched.
                if (target != null)
                    target.clear();
                else
                    getContext().resetSectionProperties();
                return true;
            case 1: // \sbknone
                set(2030, SectionStart.CONTINUOUS);
                return true;
            case 2: // \sbkcol
                set(2030, SectionStart.NEW_COLUMN);
                return true;
            case 3: // \sbkpage
                set(2030, SectionStart.NEW_PAGE);
                return true;
            case 4: // \sbkeven
                set(2030, SectionStart.EVEN_PAGE);
                return true;
            case 5: // \sbkodd
                set(2030, SectionStart.ODD_PAGE);
                return true;
            case 6: // \titlepg
                set(2040, true);
                return true;
            case 7: // \pgnrestart
                set(2050, true);
                return true;
            case 8: // \pgncont
                set(2050, false);
                return true;
            case 9: // \linebetcol
                set(2060, true);
                return true;
            case 10: // \lndscpsxn
                set(2210, Orientation.LANDSCAPE);
                return true;
            case 11: // \vertalt
                set(2340, 0);
                return true;
            case 12: // \vertalc
                set(2340, 1);
                return true;
            case 13: // \vertalj
                set(2340, 2);
                return true;
            case 14: // \vertalb
                set(2340, 3);
                return true;
            case 15: // \lineppage
                set(2110, LineNumberRestartMode.RESTART_PAGE);
                return true;
            case 16: // \linerestart
                set(2110, LineNumberRestartMode.RESTART_SECTION);
                return true;
            case 17: // \linecont
                set(2110, LineNumberRestartMode.CONTINUOUS);
                return true;
            case 18: // \pgndec
            case 19: // \pgnucrm
            case 20: // \pgnlcrm
            case 21: // \pgnucltr
            case 22: // \pgnlcltr
                // Arabic, upper and lower roman, upper and lower letters: NumberStyle 0 to 4.
                set(2010, FLAG_WORDS.indexOf(token.getName()) - 18);
                return true;
            case 23: // \pgnhnsh
            case 24: // \pgnhnsp
            case 25: // \pgnhnsc
            case 26: // \pgnhnsm
            case 27: // \pgnhnsn
                // Hyphen, period, colon, em dash, en dash: the chapter separators 0 to 4.
                set(2190, FLAG_WORDS.indexOf(token.getName()) - 23);
                return true;
            case 28: // \rtlsect
                set(2450, true);
                return true;
            case 29: // \ltrsect
                set(2450, false);
                return true;
            case 30: // \rtlgutter
                set(2410, true);
                return true;
            default:
                return false;
        }
    }

    private void set(int key, Object value)
    {
        // Every case in both switches writes through here, so the routing between target and
        // reader state lives in one place.
        if (target != null)
            target.set(key, value);
        else
            getContext().setProperty(key, value);
    }

    /** The group's own section attributes, or null to write into the reader state. */
    private final SectionFormat target;

    /**
     * The order of this table defines the case numbers in applyValueProperty.
     */
    private static final KeywordTable VALUE_WORDS = new KeywordTable("\\pgwsxn", "\\pghsxn", "\\marglsxn",
            "\\margrsxn", "\\margtsxn", "\\margbsxn", "\\guttersxn", "\\headery", "\\footery", "\\cols", "\\colsx",
            "\\pgnstarts", "\\pgnhn", "\\linemod", "\\linex", "\\linestarts", "\\binfsxn", "\\binsxn",
            "\\sectlinegrid");

    /**
     * The order of this table defines the case numbers in applyFlagProperty, including the two
     * runs of five words whose indexes are turned into style numbers.
     */
    private static final KeywordTable FLAG_WORDS = new KeywordTable("\\sectd", "\\sbknone", "\\sbkcol",
            "\\sbkpage", "\\sbkeven", "\\sbkodd", "\\titlepg", "\\pgnrestart", "\\pgncont", "\\linebetcol",
            "\\lndscpsxn", "\\vertalt", "\\vertalc", "\\vertalj", "\\vertalb", "\\lineppage", "\\linerestart",
            "\\linecont", "\\pgndec", "\\pgnucrm", "\\pgnlcrm", "\\pgnucltr", "\\pgnlcltr", "\\pgnhnsh",
            "\\pgnhnsp", "\\pgnhnsc", "\\pgnhnsm", "\\pgnhnsn", "\\rtlsect", "\\ltrsect", "\\rtlgutter");
}
