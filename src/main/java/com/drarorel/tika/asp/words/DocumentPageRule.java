/*
 * Marks the whole document as a mail merge row region, so isRowRegion always reports true.
 */
package com.drarorel.tika.asp.words;

/**
 * The whole-document region of the mail merge passes that clean up regions without data (the
 * empty data sources): it can be skipped, so merge fields met in it get no result.
 */
final class DocumentPageRule extends MailMergeRegion
{
    DocumentPageRule(Document doc)
    {
        super(doc);
    }

    @Override
    final boolean isRowRegion()
    {
        return true;
    }
}
