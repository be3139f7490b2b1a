/*
 * Maps the children of a section's footnote or endnote property element onto section format
 * attributes. readReference walks the children of the named element and looks each local name up
 * in one shared keyword table. It then stores the converted value. Position and restart values are
 * matched against the same table, so every case number below is an index into NAMES, and two
 * consecutive indexes hold the two spellings of one value.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Reads the footnote or endnote properties of a section (w:footnotePr, w:endnotePr inside
 * w:sectPr) into the section format: position 2500, restart rule 2510, start number 2520 and number
 * format 2530 for footnotes, the same ids plus 100 for endnotes. These are the ids NoteProperties
 * writes back; both spellings of the values (eachSect and each-sect) are read.
 */
final class HeaderFooterRefReader
{
    private HeaderFooterRefReader()
    {
    }

    static void readReference(XmlDocumentReaderBase builder, String elementName, SectionFormat sectionProps) throws Exception
    {
        XmlReader reader = builder.getNodeBuilder();
        // Any element name other than endnotePr is treated as footnote properties and keeps the
        // base ids.
        int offset = "endnotePr".equals(elementName) ? 100 : 0;
        while (reader.moveToNextChild(elementName))
        {
            switch (NAMES.indexOf(reader.getLocalName()))
            {
                case 0: // pos
                    sectionProps.set(offset + 2500, position(reader.getAttribute("val", null)));
                    break;
                case 1: // numRestart
                    sectionProps.set(offset + 2510, restartRule(reader.getAttribute("val", null)));
                    break;
                case 2: // numStart
                    // numStart is stored as read, with no range check.
                    sectionProps.set(offset + 2520, reader.readIntValue());
                    break;
                case 3: // numFmt
                    sectionProps.set(offset + 2530, SdtEnumParser.parseNumberStyle(reader.getAttribute("val", null)));
                    break;
                default:
                    // Children that are not one of the four known names are skipped, not stored.
                    reader.skipElement();
                    break;
            }
        }
    }

    /** 0 the end of the section, 1 the bottom of the page, 2 beneath the text, 3 the end of the document. */
    private static int position(String value)
    {
        // A missing value becomes the empty string, which matches nothing and takes the default.
        // An element name such as "pos" (index 0) also falls to the default. Example:
        // "page-bottom" is index 7 and gives BOTTOM_OF_PAGE.
        switch (NAMES.indexOf(value == null ? "" : value))
        {
            case 4:
            case 5:
                return 0;
            case 6:
            case 7:
                return FootnotePosition.BOTTOM_OF_PAGE;
            case 8:
            case 9:
                return FootnotePosition.BENEATH_TEXT;
            case 10:
            case 11:
                return 3;
            default:
                return FootnotePosition.BOTTOM_OF_PAGE;
        }
    }

    /** 0 continuous, then FootnoteNumberingRule.RESTART_SECTION and RESTART_PAGE. */
    private static int restartRule(String value)
    {
        // "continuous" is not in NAMES, so it ends up in the default together with missing and
        // unknown values.
        switch (NAMES.indexOf(value == null ? "" : value))
        {
            case 12:
            case 13:
                return FootnoteNumberingRule.RESTART_SECTION;
            case 14:
            case 15:
                return FootnoteNumberingRule.RESTART_PAGE;
            default:
                return FootnoteNumberingRule.CONTINUOUS;
        }
    }

    /**
     * The switch cases above depend on these positions, so new names must go at the end.
     */
    private static final KeywordTable NAMES = new KeywordTable("pos", "numRestart", "numStart", "numFmt",
            "sectEnd", "sect-end", "pageBottom", "page-bottom", "beneathText", "beneath-text", "docEnd", "doc-end",
            "eachSect", "each-sect", "eachPage", "each-page");
}
