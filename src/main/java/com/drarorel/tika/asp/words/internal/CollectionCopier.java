/*
 * Collects bookmarks and writes them as a PDF outline dictionary whose items form a doubly linked
 * chain of objects. add only records a bookmark, and prepare turns each new one into an
 * OutlineItem so that it has an object label. writeBody calls prepare itself, so the items exist
 * before /First, /Last and /Count are written, and visitChildren writes each item object. Each
 * item finds its own position in the shared items list to name its /Prev and /Next neighbours.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * The document outline of a PDF document (/Type /Outlines): the bookmarks added to it become one
 * flat list of outline items, in the order they were added, each opening its bookmark's action.
 * The catalog leaves the outline out while it is empty and calls prepare before it refers to it.
 */
final class CollectionCopier extends PdfObject {
    CollectionCopier(DocumentContext context) {
        super(context);
    }

    /** Adds the bookmark as the last item. */
    final void add(Bookmark bookmark) {
        bookmarks.add(bookmark);
    }

    final boolean isEmpty() {
        return bookmarks.isEmpty();
    }

    /** Creates the item objects (their object numbers) once; later bookmarks get theirs on the next call. */
    final void prepare() {
        // Starting at items.size() means a repeated call only creates items for bookmarks added
        // since the last call, so earlier items keep their labels; with 3 bookmarks and 2 items,
        // one item is made for index 2.
        for (int i = items.size(); i < bookmarks.size(); i++)
            items.add(new OutlineItem(getContext(), bookmarks.get(i)));
    }

    /** The reference the catalog's /Outlines entry takes. */
    final String getRootReference() {
        return getLabel();
    }

    @Override
    protected final void writeBody(PdfOutput out) throws Exception {
        prepare();
        out.write("<<");
        out.writeEntry("/Type", "/Outlines");
        // An empty outline gets no /First or /Last entry, but /Count 0 is still written.
        if (!items.isEmpty()) {
            out.writeEntry("/First", items.get(0).getLabel());
            out.writeEntry("/Last", items.get(items.size() - 1).getLabel());
        }
        out.writeIntEntry("/Count", items.size());
        out.write(">>");
    }

    @Override
    protected final void visitChildren(PdfOutput out) throws Exception {
        for (OutlineItem item : items)
            item.writeTo(out);
    }

    /** One outline item: title, parent, neighbours and the action it opens. */
    private final class OutlineItem extends PdfObject {
        OutlineItem(DocumentContext context, Bookmark bookmark) {
            super(context);
            this.bookmark = bookmark;
        }

        @Override
        protected void writeBody(PdfOutput out) throws Exception {
            // The position is looked up in the shared list when the item is written, so the
            // neighbours reflect every item prepared by then; indexOf scans the list once per
            // item.
            int index = items.indexOf(this);
            out.write("<<");
            out.writeString("/Title", bookmark.getTitle());
            out.writeEntry("/Parent", CollectionCopier.this.getLabel());
            if (index > 0)
                out.writeEntry("/Prev", items.get(index - 1).getLabel());
            if (index < items.size() - 1)
                out.writeEntry("/Next", items.get(index + 1).getLabel());
            // An action whose object id is negative is left out, and the item then has no /A
            // entry.
            if (bookmark.getAction().getObjectId() >= 0)
                out.writeEntry("/A", bookmark.getAction().getReference());
            out.write(">>");
        }

        private final Bookmark bookmark;
    }

    /**
     * The two lists stay parallel: item i is always made from bookmark i, because prepare only
     * appends in bookmark order.
     */
    private final ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
    private final ArrayList<OutlineItem> items = new ArrayList<OutlineItem>();
}
