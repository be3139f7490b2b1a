/*
 * A structure element that writes an /A attribute dictionary with owner /Layout and a /BBox taken
 * from the target's adjusted bounds. The dictionary is skipped when the target is empty.
 */
package com.drarorel.tika.asp.words.internal;

final class LinkAnnotation extends StructElement {
    public LinkAnnotation(DocumentContext context, String type, String name,
            LayoutBounds target) {
        super(context, type, name);
        this.target = target;
    }

    @Override
    protected final void writeExtraEntries(PdfOutput out) throws Exception {
        if (!target.isEmpty()) {
            out.write("/A ");
            out.write("<<");
            out.writeEntry("/O", "/Layout");
            out.writeValue("/BBox", target.getAdjustedBounds());
            out.write(">>");
        }
    }

    private LayoutBounds target;
}
