/*
 * Reads the section-property children that SectionHandler leaves to subclasses, choosing a reader
 * by the element's local name. Header and footer references go to HeaderFooterReference. Footnote
 * and endnote properties go to HeaderFooterRefReader, which fills the section format passed in. A
 * sectPrChange goes to the TrackedChangesHandler given through setBodyHandler, so that setter must
 * run before any parsing that can meet one.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Reads the WordprocessingML section properties (w:sectPr). The common children are read by
 * SectionHandler; this class adds the header and footer references, the footnote and endnote
 * properties and the tracked change of the section properties.
 */
final class SectionReader extends SectionHandler
{
    @Override
    protected final void parseHeaderElement(String localName, XmlDocumentReaderBase builder, SectionFormat sectionProps,
            boolean hasProps, boolean hasHeaders) throws Exception
    {
        // The case numbers follow the order of the names in ELEMENT_NAMES, so reordering that
        // table changes which reader handles each element.
        switch (ELEMENT_NAMES.indexOf(localName))
        {
            case 0:
            case 1:
                // References are read only while neither the section format nor the section had
                // content on entry, i.e. for the first sectPr of a section. Otherwise the element
                // is left unread and skipped.
                if (!hasProps && !hasHeaders)
                    HeaderFooterReference.parse(builder);
                break;
            case 2:
            case 3:
                // Both note kinds share one reader, which gets the local name to tell footnotePr
                // from endnotePr.
                HeaderFooterRefReader.readReference(builder, localName, sectionProps);
                break;
            case 4:
                // setBodyHandler must have been called before a sectPrChange is met.
                bodyHandler.readSectionPropsChange(builder, sectionProps);
                break;
            default:
                // Any other child is left unread; the caller's loop skips it.
                break;
        }
    }

    /**
     * The tracked changes reader that reads sectPrChange; it reads the earlier properties back
     * through this reader.
     */
    final void setBodyHandler(TrackedChangesHandler value)
    {
        bodyHandler = value;
    }

    /**
     * Null until setBodyHandler is called, so a sectPrChange met before then throws
     * NullPointerException.
     */
    private TrackedChangesHandler bodyHandler;

    private static final KeywordTable ELEMENT_NAMES = new KeywordTable(
        "headerReference",  // 0
        "footerReference",  // 1
        "footnotePr",       // 2
        "endnotePr",        // 3
        "sectPrChange");    // 4
}
