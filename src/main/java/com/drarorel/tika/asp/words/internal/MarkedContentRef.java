/*
 * Writes a marked-content reference (/Type /MCR) that points a structure element at the content
 * with this MCID on the page named by pageRef. visit writes nothing, since this has no separate
 * object.
 */
package com.drarorel.tika.asp.words.internal;

final class MarkedContentRef extends PdfContentItem {
    public MarkedContentRef(int contentId, String pageReference) {
        markedContentId = contentId;
        pageRef = pageReference;
    }

    @Override
    public final void writeTo(PdfOutput out) throws Exception {
        out.write("<<");
        out.writeEntry("/Type", "/MCR");
        out.writeEntry("/Pg", pageRef);
        out.writeIntEntry("/MCID", markedContentId);
        out.write(">>");
    }

    @Override
    public final void visit(PdfOutput context) {
        // Do Nothing.
    }

    private int markedContentId;
    private String pageRef;
}
