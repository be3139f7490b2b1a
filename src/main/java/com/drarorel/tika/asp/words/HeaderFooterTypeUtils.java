/*
 * Converts between internal codes for header and footer types, footnote numbering rules and note
 * positions and the attribute strings of two XML dialects, chosen by the ooxml flag. OOXML uses
 * camel-case words and the other dialect uses hyphenated ones. "even", "first" and "continuous"
 * are the same in both.
 */
package com.drarorel.tika.asp.words;

/**
 * The attribute values of header and footer types and of footnote and endnote settings, in
 * WordprocessingML (ooxml true) and in the Word 2003 XML format.
 */
final class HeaderFooterTypeUtils
{
    private HeaderFooterTypeUtils()
    {
    }

    /**
     * The w:type of a header or footer reference: "even", "first", or for the primary ones
     * "default" (Word 2003 XML: "odd").
     */
    static String toXmlType(int headerFooterType, boolean ooxml)
    {
        switch (headerFooterType)
        {
            case HeaderFooterType.HEADER_EVEN:
            case HeaderFooterType.FOOTER_EVEN:
                return "even";
            case HeaderFooterType.HEADER_FIRST:
            case HeaderFooterType.FOOTER_FIRST:
                return "first";
            // Covers both primary types and any unknown code, so this method never throws.
            default:
                return ooxml ? "default" : "odd";
        }
    }

    /**
     * The header or footer type a w:type value gives; any value but "even" and "first" is the
     * primary one.
     */
    static int parseType(String type, boolean isHeader)
    {
        // A null type equals neither string and gives the primary type.
        if ("even".equals(type))
        {
            return isHeader ? HeaderFooterType.HEADER_EVEN : HeaderFooterType.FOOTER_EVEN;
        }
        if ("first".equals(type))
        {
            return isHeader ? HeaderFooterType.HEADER_FIRST : HeaderFooterType.FOOTER_FIRST;
        }
        // Example: parseType("odd", true) gives HEADER_PRIMARY, which toXmlType writes back as
        // "default" when ooxml is true.
        return isHeader ? HeaderFooterType.HEADER_PRIMARY : HeaderFooterType.FOOTER_PRIMARY;
    }

    /**
     * The w:numRestart value of a footnote numbering rule: 0 continuous, 1 each section, 2 each
     * page.
     */
    static String numberRestartToString(int rule, boolean ooxml)
    {
        switch (rule)
        {
            case FootnoteNumberingRule.RESTART_SECTION:
                return ooxml ? "eachSect" : "each-sect";
            case FootnoteNumberingRule.RESTART_PAGE:
                return ooxml ? "eachPage" : "each-page";
            // An unknown rule also writes "continuous".
            default:
                return "continuous";
        }
    }

    /**
     * The w:pos of footnotes: 1 the bottom of the page, 2 beneath the text. Notes share one
     * numbering of positions with endnotes (0 section end, 3 document end).
     */
    static String footnotePositionToString(int position, boolean ooxml)
    {
        // Footnote and endnote positions share one encoding. Both methods delegate here, and
        // neither limits the value to its own kind of note.
        return positionToString(position, ooxml);
    }

    /**
     * The w:pos of endnotes: 0 the end of the section, 3 the end of the document.
     */
    static String endnotePositionToString(int position, boolean ooxml)
    {
        return positionToString(position, ooxml);
    }

    private static String positionToString(int position, boolean ooxml)
    {
        switch (position)
        {
            case 0:
                return ooxml ? "sectEnd" : "sect-end";
            case FootnotePosition.BOTTOM_OF_PAGE:
                return ooxml ? "pageBottom" : "page-bottom";
            case FootnotePosition.BENEATH_TEXT:
                return ooxml ? "beneathText" : "beneath-text";
            case 3:
                return ooxml ? "docEnd" : "doc-end";
            // Unlike the other converters, an unknown position throws instead of falling back; for
            // example, 4 gives IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Unknown note position: " + position);
        }
    }
}
