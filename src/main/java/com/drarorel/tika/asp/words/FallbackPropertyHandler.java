/*
 * Each control word reaches one of two hooks: applyValueProperty for words with a numeric
 * parameter and applyFlagProperty for bare words. Each returns false for a word it does not know.
 * The protection words only remember a protection type in this handler. The document is protected
 * when a later \enforceprot with a non-zero parameter arrives, so the words must come in that
 * order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Handles the document formatting control words of RTF, the ones the writer puts after the
 * header (NodeUtils.writeDocumentData): the default tab stop (\deftab), the view kind and zoom
 * (\viewkind, \viewscale), revision tracking (\revisions) and the editing protection (\revprot,
 * \annotprot, \formprot, \readprot, put in force by \enforceprot). It is asked last, after the
 * paragraph, character, table, section and border handlers.
 */
final class FallbackPropertyHandler extends PropertyHandler
{
    FallbackPropertyHandler(RtfReaderState readerState)
    {
        super(readerState);
    }

    @Override
    protected final boolean applyValueProperty(RtfToken token) throws Exception
    {
        Document doc = getContext().getDocument();
        // The case numbers are positions in VALUE_WORDS, so the table's order and the cases must
        // change together.
        switch (VALUE_WORDS.indexOf(token.getName()))
        {
            case 0: // \deftab, in twips
            {
                // The parameter is in twips, twenty to a point: \deftab720 sets a default tab stop
                // of 36.0.
                int twips = token.readParam();
                // A negative tab stop cannot be set; it is left at the document's default.
                if (twips >= 0)
                    doc.setDefaultTabStop(twips / 20.0d);
                return true;
            }
            case 1: // \viewkind
                // Only 1, 2, 4 and 5 are mapped; 0, 3 and any other value give ViewType.NONE.
                switch (token.readParam())
                {
                    case 1:
                        doc.getViewOptions().setViewType(ViewType.PAGE_LAYOUT);
                        break;
                    case 2:
                        doc.getViewOptions().setViewType(ViewType.OUTLINE);
                        break;
                    case 4:
                        doc.getViewOptions().setViewType(ViewType.NORMAL);
                        break;
                    case 5:
                        doc.getViewOptions().setViewType(ViewType.WEB);
                        break;
                    default:
                        doc.getViewOptions().setViewType(ViewType.NONE);
                        break;
                }
                return true;
            case 2: // \viewscale, a percentage
                // The parameter is passed on as it is, with no range check here.
                doc.getViewOptions().setZoomPercent(token.readParam());
                return true;
            case 3: // \enforceprot: the protection named before is in force when not 0
                // Example: \annotprot then \enforceprot1 protects with ALLOW_ONLY_COMMENTS.
                // \enforceprot0, or \enforceprot1 with no protection word before it, leaves the
                // document as it is. protectionType is not cleared afterwards, so a further
                // \enforceprot1 applies the same type again.
                if (token.readParam() != 0 && protectionType != ProtectionType.NO_PROTECTION)
                    doc.protect(protectionType);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected final boolean applyFlagProperty(RtfToken token) throws Exception
    {
        // As with the value words, the cases follow the order of FLAG_WORDS.
        switch (FLAG_WORDS.indexOf(token.getName()))
        {
            case 0: // \revisions
                getContext().getDocument().setTrackRevisions(true);
                return true;
            case 1: // \revprot
                // A later protection word overwrites an earlier one: \revprot\readprot ends with
                // READ_ONLY.
                protectionType = ProtectionType.ALLOW_ONLY_REVISIONS;
                return true;
            case 2: // \annotprot
                protectionType = ProtectionType.ALLOW_ONLY_COMMENTS;
                return true;
            case 3: // \formprot
                protectionType = ProtectionType.ALLOW_ONLY_FORM_FIELDS;
                return true;
            case 4: // \readprot
                protectionType = ProtectionType.READ_ONLY;
                return true;
            default:
                return false;
        }
    }

    /** The protection a protection word named, waiting for \enforceprot. */
    private int protectionType = ProtectionType.NO_PROTECTION;

    private static final KeywordTable VALUE_WORDS = new KeywordTable("\\deftab", "\\viewkind", "\\viewscale",
            "\\enforceprot");

    private static final KeywordTable FLAG_WORDS = new KeywordTable("\\revisions", "\\revprot", "\\annotprot",
            "\\formprot", "\\readprot");
}
