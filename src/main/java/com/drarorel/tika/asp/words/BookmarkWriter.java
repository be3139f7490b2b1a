/*
 * Writes bookmark starts and ends as empty text:bookmark-start and text:bookmark-end elements
 * through the context's XML writer. The two visit methods do one of three things with each node:
 * record it in the context's shared pending list, write it at once when its layout level is 6, or
 * hold it in this writer's own list until writePending writes and clears that list. Before
 * writing, the code checks whether both ends of a bookmark sit in the same table cell and looks in
 * the context's list for a matching start or end, then pairs or collapses the tags to match.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.Iterator;

final class BookmarkWriter
{
    BookmarkWriter(OdtWriter context)
    {
        this.context = context;
    }

    /**
     * Always returns 0. A node collected here is never also written here: the conditions in
     * shouldCollect (exporting, not in a shape, text mode) make shouldSkip return true.
     */
    final int visitBookmarkStart(BookmarkStart bookmarkStart) throws Exception
    {
        if (shouldCollect())
        {
            this.context.getPendingNodes().add(bookmarkStart);
        }
        if (shouldSkip(bookmarkStart))
            return 0;

        // Level 6 nodes are written immediately; any other level waits in this writer's list for
        // writePending.
        if (bookmarkStart.getLayoutLevel() == 6)
        {
            writeBookmarkStart(bookmarkStart);
        }
        else
        {
            NodeUtils.addItem(this.pendingNodes, bookmarkStart);
        }
        return 0;
    }

    private void writeBookmarkStart(BookmarkStart bookmarkStart) throws Exception
    {
        String name = bookmarkStart.getName();

        if (isSameCell(bookmarkStart))
        {
            writeNamedTag("text:bookmark-start", name);

            BookmarkEnd end = bookmarkStart.getBookmark().getBookmarkEnd();
            // The end tag is left for visitBookmarkEnd only when the end is valid and no end of
            // this name is in the context's list; otherwise start and end are written back to back
            // here.
            if ((!hasEndNamed(bookmarkStart.getName())) &&
                (isBookmarkValid(end)))
            {
                return;
            }
            writeNamedTag("text:bookmark-end", name);
        }
        else
        {
            // When start and end lie in different cells, the bookmark collapses to a start
            // immediately followed by its end.
            writeNamedTag("text:bookmark-start", name);
            writeNamedTag("text:bookmark-end", name);
        }
    }

    final int visitBookmarkEnd(BookmarkEnd bookmarkEnd) {
      if (shouldCollect())
      {
        this.context.getPendingNodes().add(bookmarkEnd);
      }
      if (shouldSkip(bookmarkEnd))
        return 0;

      // An end whose cell range holds no bookmark of its name is dropped without any output.
      if (!isBookmarkValid(bookmarkEnd))
        return 0;

      if (bookmarkEnd.getLayoutLevel() == 6)
      {
        writeBookmarkEnd(bookmarkEnd);
      }
      else
      {
        NodeUtils.addItem(this.pendingNodes, bookmarkEnd);
      }
      return 0;
    }

    private void writeBookmarkEnd(BookmarkEnd bookmarkEnd)
    {
      // A start of this name in the context's list gets a start tag written just before the end,
      // so the end is not left unpaired.
      if ((hasStartNamed(bookmarkEnd.getName())))
      {
        writeNamedTag("text:bookmark-start", bookmarkEnd.getName());
      }
      writeNamedTag("text:bookmark-end", bookmarkEnd.getName());
    }

    final void writePending() throws Exception
    {
        Iterator<Node> i = this.pendingNodes.iterator();

        while (i.hasNext())
        {
          Node child = i.next();

          switch (child.getNodeType())
          {
          case NodeType.BOOKMARK_START:
            writeBookmarkStart((BookmarkStart)child);

            break;

          case NodeType.BOOKMARK_END:
            writeBookmarkEnd((BookmarkEnd)child);

            break;

          default:
            // Only bookmark starts and ends are expected here; any other type throws before the
            // list is cleared, leaving it uncleared.
            throw new IllegalStateException("Unexpected node type.");
          }
        }

        // Cleared afterwards so a later call does not write the same nodes again.
        this.pendingNodes.clear();
    }

    private void writeNamedTag(String localName, String name)
    {
        this.context.getXmlWriter().writeStartElement(localName);
        // The name attribute is omitted when the name is empty.
        this.context.getXmlWriter().writeAttributeIfNotEmpty("text:name", name);
        // Closed as an empty element.
        this.context.getXmlWriter().closeEmptyElement();
    }

    private boolean shouldCollect()
    {
      if ((this.context.isExporting()) && (!this.context.isInShape()) && 
        (this.context.isTextMode())) {
        return true;
      }
      return false;
    }

    private boolean shouldSkip(Node node)
    {
        // Writing goes ahead only outside modes 5 and 6, outside text mode, when not exporting
        // outside a shape, and when the node is in a text box or the context is not in
        // header/footer mode; every other combination skips.
        if ((this.context.getMode() != 6) && (this.context.getMode() != 5) &&
                ((OdtWriter.isInTextBox(node)) || (!this.context.isHeaderOrFooterMode())) &&
                ((!this.context.isExporting()) || (this.context.isInShape())) &&
                (!this.context.isTextMode()))
        {
            return false;
        }

        return true;
    }

    /**
     * Returns false only when both parents are paragraphs inside cells and those cells differ; a
     * parent that is not a paragraph or not in a cell counts as the same cell.
     */
    private static boolean isSameCell(BookmarkStart bookmarkStart) throws Exception
    {
        BookmarkEnd bookmarkEnd = bookmarkStart.getBookmark().getBookmarkEnd();

        Paragraph endPara = NodeUtils.asType(bookmarkEnd.getParentNode(), Paragraph.class);
        Paragraph startPara = NodeUtils.asType(bookmarkStart.getParentNode(), Paragraph.class);

        if ((startPara != null) && (endPara != null) &&
                (startPara.isInCell()) && (endPara.isInCell()) &&
                (endPara.getParentCell() != startPara.getParentCell()))
        {
            return false;
        }

        return true;
    }

    /**
     * Returns false only when the end's paragraph is inside a cell whose range has no bookmark of
     * that name; ends outside cells are always valid.
     */
    private static boolean isBookmarkValid(BookmarkEnd bookmarkEnd)
    {
        Paragraph para = NodeUtils.asType(bookmarkEnd.getParentNode(), Paragraph.class);

        if ((para != null) &&
                (para.isInCell()) &&
                (para.getParentCell().getRange().getBookmarks().get(bookmarkEnd.getName()) == null))
        {
            return false;
        }

        return true;
    }

    /**
     * Searches the context's shared list, not this writer's own list, comparing names with
     * MessageFormatter.areEqual.
     */
    private boolean hasStartNamed(String name)
    {
        for (Object node1 : this.context.getPendingNodes())
        {
            Node node = (Node)node1;
            BookmarkStart bookmarkStart = NodeUtils.asType(node, BookmarkStart.class);

            if ((bookmarkStart != null) && (MessageFormatter.areEqual(bookmarkStart.getName(), name)))
                return true;
        }

        return false;
    }

    private boolean hasEndNamed(String name)
    {
        for (Object node1 : this.context.getPendingNodes())
        {
            Node node = (Node)node1;
            BookmarkEnd bookmarkEnd = NodeUtils.asType(node, BookmarkEnd.class);

            if ((bookmarkEnd != null) && (MessageFormatter.areEqual(bookmarkEnd.getName(), name)))
                return true;
        }

        return false;
    }

    /**
     * Nodes held back because their layout level was not 6, written in insertion order by
     * writePending.
     */
    private ArrayList<Node> pendingNodes = new ArrayList();
    private OdtWriter context;
}
