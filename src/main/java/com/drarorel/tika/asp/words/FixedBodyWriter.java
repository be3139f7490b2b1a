/*
 * Turns every run drawn under one structure node into its own Shape2 content item and records that
 * item in the node by id. The shape, text and result visits all hand back the same factory, so
 * each use of the returned holder makes a new item. Items build up until flush, so visitImage
 * replays everything made since the last flush.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.CompositeNode;
import com.drarorel.tika.asp.words.internal.CompositeNode2;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.IndexNode;
import com.drarorel.tika.asp.words.internal.Shape2;

/**
 * The content sink of one structure node of a page (the page body, a list, a numbered paragraph
 * or an outline-level node; see CompositeVisitor): every run drawn while it is active gets a
 * content item of its own, a Shape2 the run is drawn into, whose place in the structure is an
 * IndexNode with the same id appended to the node. Item ids are numbered per page
 * (DocumentState.nextContentId) and belong to the page named by the page index.
 */
final class FixedBodyWriter implements ContentSink
{
    FixedBodyWriter(DocumentState context, CompositeNode container)
    {
        this.context = context;
        this.container = container;
    }

    @Override
    public final CollectionHolder visitShapeRun(ShapeRunConverter run)
    {
        // A method reference, not an item: nothing is made until the holder is used, and every use
        // makes a fresh item with the next id.
        return this::newItem;
    }

    @Override
    public final CollectionHolder visitTextRun(LayoutTextRun textRun)
    {
        return this::newItem;
    }

    @Override
    public final CollectionHolder getResult()
    {
        return this::newItem;
    }

    /** Runs a drawing visitor over the content items made since the last flush, in order. */
    @Override
    public final void visitImage(ImageUtil image)
    {
        try
        {
            for (Shape2 item : items)
                item.accept(image);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Checked exceptions from a visitor are wrapped in IllegalStateException because this
            // method declares none; runtime exceptions pass through unchanged.
            throw new IllegalStateException(e);
        }
    }

    /** The items made so far have been handed over with their page; the writer drops them. */
    @Override
    public final void flush()
    {
        items.clear();
    }

    private CompositeNode2 newItem()
    {
        // The page name is built from the document counter, so counter 3 gives "page3"; the id
        // comes from nextContentId, and the same id goes into the IndexNode so the structure
        // points back to this item.
        Shape2 item = new Shape2("page" + context.getCounter(), context.nextContentId());
        container.appendChild(new IndexNode(item.getId()));
        items.add(item);
        return item;
    }

    private final DocumentState context;
    private final CompositeNode container;
    private final ArrayList<Shape2> items = new ArrayList<Shape2>();
}
