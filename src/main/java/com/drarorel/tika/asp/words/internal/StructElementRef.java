/*
 * Stands in a kids list as a structure element's label. Visiting it writes the element's own
 * object, so walking the tree emits every referenced element.
 */
package com.drarorel.tika.asp.words.internal;

final class StructElementRef extends PdfContentItem {
    public StructElementRef(StructElement element) {
        this.element = element;
    }

    @Override
    public final void writeTo(PdfOutput out) throws Exception {
        out.write(element.getLabel());
    }

    @Override
    public final void visit(PdfOutput context) throws Exception {
        element.writeTo(context);
    }

    private StructElement element;
}
