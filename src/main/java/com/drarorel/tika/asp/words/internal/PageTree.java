/*
 * Collects page references in a ReferenceArray and writes them as one /Pages dictionary: /Type,
 * then /Count from the array's size, then /Kids as the array. Since there are no intermediate
 * nodes, /Count always equals the number of kids.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The page tree of a PDF document (/Type /Pages): one flat node whose kids are the pages, in the
 * order they were added.
 */
public final class PageTree extends PdfObject {
    PageTree(DocumentContext context) {
        super(context);
    }

    /**
     * Adds the page with the given indirect reference as the last kid.
     */
    final void addPage(String label) {
        kids.add(label);
    }

    /**
     * The reference of the first page, or an empty string (never null) when there is none.
     */
    final String getFirstKid() {
        // Callers get "" instead of null when no page has been added.
        if (kids.getCount() == 0)
            return "";
        return kids.get(0);
    }

    /**
     * The number of pages.
     */
    final int getCount() {
        return kids.getCount();
    }

    @Override
    protected final void writeBody(PdfOutput out) throws Exception {
        // The entries are written inside one << >> dictionary, in the order Type, Count, Kids.
        out.write("<<");
        out.writeEntry("/Type", "/Pages");
        out.writeIntEntry("/Count", kids.getCount());
        out.write("/Kids ");
        kids.writeArray(out);
        out.write(">>");
    }

    /**
     * Holds the references in the order addPage was called, which writeBody keeps as the /Kids
     * order.
     */
    private ReferenceArray kids = new ReferenceArray();
}
