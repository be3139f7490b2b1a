package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

/// <summary>
/// Writes bookmark-start/bookmark-end constructs for Bookmarks and BookmarkStart/BookmarkEnd pairs.
/// </summary>
final class BookmarkWriter
{
    /// <summary>
    /// Binds the writer to the context.
    /// </summary>
    BookmarkWriter(ExportContext context)
    {
        this.context = context;
    }

    /// <summary>
    /// Writes a bookmark start immediately or defers it until flushPending is called.
    /// </summary>
    final int visitBookmarkStart(BookmarkStart bs) throws Exception
    {
        // Recording comes before the skip check. Whenever shouldRecord is true, shouldSkip is true
        // too, so every recorded node is itself skipped here.
        if (shouldRecord()) context.getSkippedNodes().add(bs);
        if (shouldSkip(bs)) return 0;

        // Kind 6 is written in place. Other kinds are queued and later written in the order they
        // were visited.
        if (bs.getStructureKind() == 6)
            writeBookmarkStart(bs);
        else
            //Deferred until flushPending.
            CollectionUtil.addItem(pendingNodes, bs);
        
        return 0;
    }

    private void writeBookmarkStart(BookmarkStart bs) throws Exception
    {
        String name = bs.getName();
        if (isStartValid(bs))
        { 
            writeBookmarkElement("text:bookmark-start", name);
            BookmarkEnd end = bs.getBookmark().getBookmarkEnd();
            //Close the bookmark here if its end was recorded as skipped or will not be written.
            if (this.hasEndNamed(bs.getName()) || !this.isBookmarkEndValid(end))
                writeBookmarkElement("text:bookmark-end", name);
        }
        else
        {
            // A start judged not valid is written as an empty start/end pair at this position, so
            // it is never left open.
            writeBookmarkElement("text:bookmark-start", name);
            writeBookmarkElement("text:bookmark-end", name);
        }
    }

    /// <summary>
    /// Writes a bookmark end immediately or defers it until flushPending is called.
    /// Ends that are not valid are skipped.
    /// </summary>
    final int visitBookmarkEnd(BookmarkEnd be)
    {
        if (shouldRecord()) context.getSkippedNodes().add(be);
        if (shouldSkip(be)) return 0;
        // Dropped ends are never queued. Their starts close themselves in writeBookmarkStart,
        // which checks the same condition.
        if (!isBookmarkEndValid(be)) return 0;
       
        if (be.getStructureKind() == 6)
            writeBookmarkEnd(be);
        else
            //Deferred until flushPending.
            CollectionUtil.addItem(pendingNodes, be);
        
        return 0;
    }

    private void writeBookmarkEnd(BookmarkEnd be)
    {
        //Open the bookmark here if its start was recorded as skipped.
        if (this.hasStartNamed(be.getName()))
            writeBookmarkElement("text:bookmark-start", be.getName());
        // The end is always written, whether or not a start was added above.
        writeBookmarkElement("text:bookmark-end", be.getName());
    }

    /// <summary>
    /// Writes all deferred bookmark starts and ends and clears the pending list.
    /// </summary>
    final void flushPending() throws Exception
    {
        // Only the visit methods fill this list, and they add only BookmarkStart and BookmarkEnd
        // nodes. If a write throws, the list is not cleared.
        for (Node node : pendingNodes) 
            switch (node.getNodeType())
            {
                case 9: 
                    writeBookmarkStart((BookmarkStart)node);
                    break;

                case 10: 
                    writeBookmarkEnd((BookmarkEnd)node);
                    break;

                default: 
                    throw new IllegalStateException("Unexpected node type.");
            }
        
        pendingNodes.clear();
    }

    private void writeBookmarkElement(String tag, String name)
    {
        context.getXmlWriter().startElement(tag);
        context.getXmlWriter().writeAttribute("text:name", name);
        // The tag is closed as an empty element right here.
        context.getXmlWriter().writeRaw("/>");
    }

    private boolean shouldRecord()
    {
        // True only in text mode inside a list item outside a text box.
        if (context.isInListItem() && !context.isInTextBox() && context.isTextMode())
            return true;
 
        return false;
    }

    private boolean shouldSkip(Node node)
    {
        //Bookmarks are not written in these export modes.
        if (context.getExportMode() == 6 || context.getExportMode() == 5)
            return true;
       
        //In body mode only bookmarks of the main story are written.
        if (!ExportContext.isInMainStory(node) && context.isBodyMode())
            return true;

        // List items outside text boxes are skipped in every export mode.
        if (context.isInListItem() && !context.isInTextBox())
            return true;

        if (context.isTextMode())
            return true;
 
        return false;
    }

    //A start is not valid when both its paragraph and the end's paragraph are in cells of different stories.
    private static boolean isStartValid(BookmarkStart bs) throws Exception
    {
        Paragraph endParagraph = CollectionUtil.findAncestor(bs.getBookmark().getBookmarkEnd().getParentNode(), Paragraph.class);
        Paragraph startParagraph;
        // Missing paragraphs, or paragraphs not both in cells, count as valid.
        if ((startParagraph = CollectionUtil.findAncestor(bs.getParentNode(), Paragraph.class)) != null && 
            endParagraph != null &&
            startParagraph.isInCell() && 
            endParagraph.isInCell() && 
            endParagraph.getStory() != startParagraph.getStory()) 
            return false;

        return true;
    }

    //An end in a cell is not valid when the cell's range has no bookmark of that name.
    private static boolean isBookmarkEndValid(BookmarkEnd end)
    {
        Paragraph endParagraph;
        // Ends outside a paragraph or outside a cell always count as valid.
        if ((endParagraph = CollectionUtil.findAncestor(end.getParentNode(), Paragraph.class)) != null && 
            endParagraph.isInCell() && 
            endParagraph.getStory().getRange().getBookmarks().get(end.getName()) == null)
            return false;
        
        return true;
    }

    private boolean hasStartNamed(String name)
    {
        // A linear scan over all recorded nodes on every call, with names compared through
        // nameMatches.
        for (Node node : context.getSkippedNodes())
        {
            BookmarkStart bs;
            if ((bs = CollectionUtil.findAncestor(node,  BookmarkStart.class)) != null && MessageFormatter.nameMatches(bs.getName(), name))
                return true;
        }

        return false;
    }

    private boolean hasEndNamed(String name)
    {
        for (Node node : context.getSkippedNodes())
        {
            BookmarkEnd be;
            if ((be = CollectionUtil.findAncestor(node,  BookmarkEnd.class)) != null && MessageFormatter.nameMatches(be.getName(), name))
                return true;
        }

        return false;
    }

    private ExportContext context;
    private ArrayList<Node> pendingNodes = new ArrayList<Node>();
}
