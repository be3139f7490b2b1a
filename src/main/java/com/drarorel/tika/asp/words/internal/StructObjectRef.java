/*
 * Writes an object reference (/Type /OBJR) that points at pageObject by its label on the page
 * named by pageRef. visit writes nothing for it.
 */
package com.drarorel.tika.asp.words.internal;

final class StructObjectRef extends PdfContentItem {
    public StructObjectRef(PdfObject object, String pageReference) {
        pageObject = object;
        pageRef = pageReference;
    }

    @Override
    public final void writeTo(PdfOutput out) throws Exception {
        out.write("<<");
        out.writeEntry("/Type", "/OBJR");
        out.writeEntry("/Pg", pageRef);
        out.writeEntry("/Obj", pageObject.getLabel());
        out.write(">>");
    }

    @Override
    public final void visit(PdfOutput context) {
        // Do nothing.
    }

    private PdfObject pageObject;
    private String pageRef;
}
