/*
 * Emits the ODF style:header or style:footer wrapper around a header or footer while an OdtWriter
 * walks the document. Both visit methods act only when the node is not linked to the previous one
 * and the writer is in mode 4. Because the condition is the same, the start and end calls open and
 * close the same element name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Implements visitor which tracks header and footer definitions.
 */
final class HeaderFooterVisitor
{
    HeaderFooterVisitor(OdtWriter context)
    {
        mContext = context;
    }

    final int visitHeaderFooterStart(HeaderFooter headerFooter) throws Exception
    {
        // Returns 1 so the walk skips this node when the writer is already inside a header or
        // footer.
        if (mContext.isHeaderOrFooterMode())
            return 1; // skip this node

        if (!headerFooter.isLinkedToPrevious() && mContext.getMode() == 4)
        {
            mContext.getXmlWriter().writeStartElement(headerFooterStyleName(headerFooter));
            mContext.setDocumentCounter(mContext.getDocumentCounter() + 1);
            OdtRevisionWriter writer = new OdtRevisionWriter(mContext);
            writer.writeTrackedChanges(headerFooter);
        }
        return 0; // continue
    }

    final int visitHeaderFooterEnd(HeaderFooter headerFooter)
    {
        if (!headerFooter.isLinkedToPrevious() && mContext.getMode() == 4)
            mContext.getXmlWriter().closeElementNamed(headerFooterStyleName(headerFooter));

        return 0; // continue
    }

    private static String headerFooterStyleName(HeaderFooter headerFooter)
    {
        String statusName = headerFooter.isHeader() ? "style:header" : "style:footer";

        int type = headerFooter.getHeaderFooterType();
        // Even-page types get a "-left" suffix, so an even footer becomes "style:footer-left";
        // other types keep the plain name.
        if (type == HeaderFooterType.HEADER_EVEN || type == HeaderFooterType.FOOTER_EVEN)
            statusName = MessageFormatter.format("{0}-left", statusName);

        return statusName;
    }

    private OdtWriter mContext;
}
