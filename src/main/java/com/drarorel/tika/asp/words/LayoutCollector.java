package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.IndexedList;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/// <summary>
/// Utility class that calculates page layouts, that is, where in the document nodes appear on the pages.
/// </summary>
public class LayoutCollector
{
    /// <summary>
    /// Creates a new LayoutCollector and associates it with the given document.
    /// </summary>
    /// <param name="doc">The document object for which the layout metric will be collected.</param>
    public LayoutCollector(Document doc)
    {
        // Goes through setDocument so the document is linked back to this collector and any
        // collector it had before is detached.
        setDocument(doc);
    }

    /// <summary>
    /// Returns the page index where this node starts.
    /// </summary>
    /// <param name="node">
    /// The node to calculate the position for.
    /// </param>
    /// <returns>
    /// The page index where the node starts, or 0 if no page index is known for the node.
    /// </returns>
    public int getStartPageIndex(Node node) throws Exception
    {
        // Builds the page map on first use. Later calls reuse it until clear() resets it.
        ensureLayout();

        int key;
        if (!IndexedList.isMissing(key = pageIndexes.get(node)))
        {
            // Page ranges are packed with the start page in the low 16 bits and the end page in
            // the high 16 bits, so 0x00050003 gives start page 3.
            return key & 0xFFFF;
        }
        else
            return 0;
    }

    /// <summary>
    /// Returns the page index where this node ends.
    /// </summary>
    /// <param name="node">
    /// The node to calculate the position for.
    /// </param>
    /// <returns>
    /// The page index where the node ends, or 0 if no page index is known for the node.
    /// </returns>
    public int getEndPageIndex(Node node) throws Exception
    {
        ensureLayout();

        int key;
        if (!IndexedList.isMissing(key = pageIndexes.get(node)))
        {
            return extractEndPage(key);
        }
        else
            return 0;
    }

    /// <summary>
    /// Returns the number of page breaks the specified node spans.
    /// </summary>
    /// <param name="node">
    /// The node to calculate the position for.
    /// </param>
    /// <returns>
    /// The end page index minus the start page index, or 0 if no page index is known for the node.
    /// </returns>
    public int getNumPagesSpanned(Node node) throws Exception
    {
        ensureLayout();

        int key;
        if (!IndexedList.isMissing(key = pageIndexes.get(node)))
        {
            // For 0x00050003 this is 5 - 3 = 2. A node on a single page gives 0.
            return extractEndPage(key) - (key & 0xFFFF);
        }
        else
            return 0;
    }
    
    /// <summary>
    /// Clears all layout information collected by this LayoutCollector.
    /// </summary>
    public void clear()
    {
        entities = new HashMap<Node, SpanEntity>();		
        indexLists = new HashMap<Node,ArrayList<Integer>>();
        // A null map is what makes the next query rebuild the layout.
        pageIndexes = null;
    }

    /// <summary>
    /// Gets the document object that this LayoutCollector is associated with.
    /// </summary>
    public Document getDocument()
    {
        return document;
    }

    public void setDocument(Document value)
    {
        // Both the current and the incoming document are detached first, so no earlier collector
        // keeps a link to either of them.
        detachDocument(document);
        detachDocument(value);	

        document = value;
        if (document != null)
        {
            // Associate this LayoutCollector with the document.
            document.getLayoutCollector().setLayoutCollector(this);
            // Any page layout the document already has is cleared.
            if (document.hasPageLayout())
            {
                // Drop the existing layout.
                document.clearPageLayout();
            }
        }

        // Drop all the old layout collection data.
        clear();
    }

    /// <summary>
    /// Retrieves the layout entity for the specified node.
    /// </summary>
    /// <param name="node">
    /// The node to retrieve the layout entity for.
    /// </param>
    /// <returns>
    /// The layout entity of the node, or null if the node has no entity or its entity has no owner.
    /// </returns>
    public Object getEntity(Node node) throws Exception
    {
        return findValidEntity(node);
    }

    private DocumentPart findValidEntity(Node node) throws Exception
    {
        ensureLayout();

        DocumentPart entity;
        if ((entity = findEntity(node)) != null)
        {
            // An entity without an owner is reported the same way as a node without an entity.
            if (entity.getOwner() == null)
                entity = null;
        }

        return entity;
    }

    /// <summary>
    /// Make sure that we unlink LayoutCollector that was associated with the document,
    /// otherwise the document will keep a LayoutCollector pointing to it.
    /// </summary>
    private static void detachDocument(Document document)
    {
        // The attached collector loses its document before it is unlinked, so neither side points
        // to the other afterwards.
        if (document != null && document.getLayoutCollector().getLayoutCollector() != null)
        {
            document.getLayoutCollector().getLayoutCollector().document = null;
            document.getLayoutCollector().setLayoutCollector(null);
        }
    }

    /// <summary>
    /// Builds the page indexes of the document nodes if they are not built yet.
    /// </summary>
    /// <exception cref="IllegalStateException">This object is not attached to a Document.</exception>
    private void ensureLayout() throws Exception
    {
        // Already collected. If the user needs to rebuild the layout they should call clear first.
        if (pageIndexes != null)
            return;

        // LayoutCollector cannot collect information if not attached to a Document.
        if (document == null)
            throw new IllegalStateException("This instance is not attached to a document.");

        // The document is laid out only if it has no layout model yet.
        if (document.getPageLayout(false) == null)
            document.updatePageLayout();

        pageIndexes = new IndexedList<Node>();

        // Paragraph ranges must be in the map first. computeLayoutIndexes spreads them to inner
        // nodes, and computePageRange then fills composite nodes from their children.
        collectParagraphIndexes();
        computeLayoutIndexes();

        // The returned range is not used. The recursion stores a range for every composite node in
        // pageIndexes.
        computePageRange(document);
    }

    /// <summary>
    /// Associates start and end pages with the paragraphs of the document.
    /// </summary>
    private void collectParagraphIndexes()
    {
        ArrayList paragraphsToDeleteEntity = new ArrayList();

        for (Iterator ex = document.getChildNodes(NodeType.PARAGRAPH, true).iterator(); ex.hasNext();)
        {
            Paragraph paragraph = (Paragraph)ex.next();

            // Paragraphs with an ancestor of node type 4 are left out, matching putEntity, which
            // never stores entities for such nodes.
            if (paragraph.getAncestor(NodeType.HEADER_FOOTER) == null)
            {
                SpanEntity span = (SpanEntity)findEntity(paragraph);
                boolean bSkipPara = span == null || span.getParentNode().isLocked();

                // A missing or locked span, or a first line with no section, sends the paragraph
                // to the fallback pass below.
                ParagraphEntity paraEntity = bSkipPara ? null : span.getLineBox().getHead().asSection();	
                if (bSkipPara || paraEntity == null)
                {
                    NodeUtils.add(paragraphsToDeleteEntity, (Object)paragraph);
                    continue;
                }

                // Section indexes start at 0. Adding 1 makes page numbers start at 1.
                int nStartPage = paraEntity.getIndex() + 1;
                int nEndPage = span.asSection().getIndex() + 1;

                // Start page 2 and end page 3 are stored as 2 | (3 << 16) = 0x00030002.
                pageIndexes.set(paragraph, nStartPage | (nEndPage << 16));
            }
        }

        // Paragraphs without a usable entity take the end page of the next node that has a page index.
        for (Iterator ex = paragraphsToDeleteEntity.iterator(); ex.hasNext();)
        {
            Paragraph paragraph = (Paragraph)ex.next();
            NodeCursor c = new NodeCursor(paragraph);
            c.moveToStart();
            // This pass runs after the first one, so every paragraph with its own entity is
            // already in the map. The paragraph is placed wholly on the end page of the next
            // indexed node.
            while (c.moveWithOptions(paragraph.getDocument(), false, true, false, false, false))
            {
                int key;
                if (IndexedList.isMissing((key = pageIndexes.get(c.getNode()))) == false)
                {
                    pageIndexes.set(paragraph, (extractEndPage(key)) | (extractEndPage(key) << 16));
                    // Setting c to null marks that a range was found, so the default below is
                    // skipped.
                    c = null;
                    break;
                }
            }

            if (c != null)
            {
                // No later node has a range, so the paragraph is put on page 1 only.
                pageIndexes.set(paragraph, 1 | (1 << 16));
            }
        }
    }

    /// <summary>
    /// Passes the page range of single-page paragraphs to their inner nodes and
    /// returns the paragraphs that span several pages.
    /// </summary>
    private IndexedList<Node> buildPageIndexes()
    {
        IndexedList<Node> addedParagraphs = new IndexedList<Node>();

        // Entries are copied out first because the loop below adds inner nodes to pageIndexes
        // while walking them.
        Paragraph[] paragraphs = new Paragraph[pageIndexes.getCount()];
        int[] startEndPages = new int[pageIndexes.getCount()];

        int i = 0;
        IndexedList.Enumerator ex = pageIndexes.getEnumerator();
        while (ex.moveNext())
        {
            paragraphs[i] = (Paragraph)ex.getKey();
            startEndPages[i] = ex.getValue();
            i++;
        }

        for (i = 0 ; i < paragraphs.length ; i++)
        {
            Paragraph paragraph = paragraphs[i];
            paragraph.getParentNode();

            int pages = startEndPages[i];

            // Paragraphs that span several pages are returned for assignEntityIndexes. Single-page
            // paragraphs pass their range to every inner node.
            if ((pages & 0xFFFF) != extractEndPage(pages))
            {
                addedParagraphs.add(paragraph, pages);
            }
            else
            {
                NodeCursor cursor = new NodeCursor(paragraph);
                while (cursor.moveWithOptions(paragraph, true, true, true, false, false))
                {
                    // A node that already has a range keeps it, and moveToEnd skips its subtree so
                    // the nested nodes keep theirs.
                    if (pageIndexes.containsKey(cursor.getNode()))
                    {
                        if (cursor.getNode() instanceof Paragraph)
                            cursor.getNode().getAncestor(NodeType.PARAGRAPH);

                        cursor.moveToEnd();										
                        continue;
                    }

                    // Give the node the page range of the paragraph.
                    pageIndexes.set(cursor.getNode(), pages);
                }
            }
        }

        return addedParagraphs;
    }

    /// <summary>
    /// Assigns page ranges to the nodes of paragraphs that span several pages.
    /// </summary>
    /// <remarks>
    /// <para>The pages of each paragraph are walked from the last one back to the first one.</para>
    /// </remarks>
    private void assignEntityIndexes(IndexedList<Node> addedParagraphs) throws Exception
    {
        // Node numbering is built once for the whole document and shared by the locators of all
        // paragraphs.
        HashMap nodeNumbering = new NodeNumbering().build(getDocument());

        IndexedList.Enumerator entry = addedParagraphs.getEnumerator();
        while (entry.moveNext())
        {
            entry.getKey();
            Paragraph paragraph = (Paragraph)entry.getKey();
            int pages = entry.getValue(); 

            int sPage = pages & 0xFFFF;
            int ePage = extractEndPage(entry.getValue());

            NodeCursor cursor = new NodeCursor(paragraph);
            cursor.moveToEnd();
            ParagraphNodeLocator paraNodeLocator = new ParagraphNodeLocator(nodeNumbering);

            SpanEntity lineEntity = (SpanEntity)findEntity(paragraph);
            SpanEntity lastLineEntity = lineEntity;

            LineNode span = (LineNode)lineEntity.getContainer();	
            ParagraphEntity paragraphEntity = span.asSection();

            // Pages go from ePage back to sPage. Each pass marks the nodes the cursor moves over
            // with ePage as both start and end page.
            while (ePage >= sPage)
            {
                // Skip the spans of the same owner that are still in the current section.
                while ((span != null) && (span.getOwner() == lastLineEntity.getOwner()) && (span.asSection() == paragraphEntity))
                {
                    span = (LineNode)span.getNext();
                }

                // A following span of another owner does not belong to this paragraph, so no break
                // is located on this page.
                if ((span != null) && (span.getOwner() != lastLineEntity.getOwner()))
                    span = null;

                Node nodeWithNextSibling = null;
                int nodePositionInPara = 0;

                if (span != null)
                {
                    // Get the node "containing" the span and its offset.
                    paraNodeLocator.setParagraph(span, paragraph);
                    nodeWithNextSibling = paraNodeLocator.getNode();
                    nodePositionInPara = paraNodeLocator.getOffset();

                    ArrayList paraList = getIndexList(nodeWithNextSibling);
                    if (paraList == null)
                    {
                        paraList = new ArrayList();
                        indexLists.put(nodeWithNextSibling, paraList);
                    }

                    // Offsets are inserted at the front because pages are walked backwards, so the
                    // list ends up in page order.
                    paraList.add(0, nodePositionInPara);
                }

                while (true)
                {
                    if (cursor.getNode() == nodeWithNextSibling)
                    {
                        if (span != null)
                        {
                            pages = pageIndexes.get(cursor.getNode());
                            // Lowering the low half moves the start one page back. 0x00050005
                            // becomes 0x00050004, a node split across pages 4 and 5.
                            --pages;

                            pageIndexes.set(cursor.getNode(), pages);

                            // When the span begins at offset 0 of the node, the end is lowered as
                            // well. 0x00050004 becomes 0x00040004.
                            if (nodePositionInPara <= 0)
                            {
                                pages = pageIndexes.get(cursor.getNode());
                                pages -= 0x10000;
                                pageIndexes.set(cursor.getNode(), pages);
                            }
                        }

                        break;
                    }

                    if (cursor.moveWithOptions(paragraph, false, true, false, false, false) == false)
                        break;

                    // For ePage 5 this stores 0x00050005.
                    pages = (ePage << 16) | ePage;
                    pageIndexes.set(cursor.getNode(), pages);
                }

                //  Previous page.
                --ePage;

                // Steps to the section of the previous page, in step with ePage.
                paragraphEntity = (ParagraphEntity)paragraphEntity.getPrevSibling();
            }
        }
    }

    private void computeLayoutIndexes() throws Exception
    {
        IndexedList<Node> addedParagraphs;
        // buildPageIndexes must run first. It returns the multi-page paragraphs that
        // assignEntityIndexes splits.
        addedParagraphs = buildPageIndexes();

        assignEntityIndexes(addedParagraphs);
    }

    private int computePageRange(Node child)
    {
        // Ranges already present, from the paragraph passes or from an earlier call, are returned
        // unchanged.
        int key = pageIndexes.get(child);

        if (!IndexedList.isMissing(key))
            return key;

        if (child.isComposite() && (((CompositeNode)child).hasChildNodes() == true))
        {
            // These start at the largest 16-bit value and at 0, so the first counted child
            // replaces both.
            int minStart = 0xffff;
            int maxEnd = 0;

            for (Node node = ((CompositeNode)child).getFirstChild(); node != null; node = node.getNextSibling())
            {
                // Children of node type 4 do not count toward the parent's range.
                if (node.getNodeType() != NodeType.HEADER_FOOTER)
                {
                    key = computePageRange(node);

                    if ((key & 0xFFFF) < minStart)
                        minStart = (key & 0xFFFF);

                    if (extractEndPage(key) > maxEnd)
                        maxEnd = extractEndPage(key);
                }
            }

            // Children on pages 2-3 and 3-5 give the parent 2 | (5 << 16).
            key = minStart | ((maxEnd & 0xFFFF) << 16);
            pageIndexes.set(child, key);

            return key;
        }

        // A node without children takes the range of the next node that has one.
        NodeCursor childCursor = new NodeCursor(child);
        // The node takes the range of the next node in the document that has one. If there is
        // none, it goes on page 1.
        while (childCursor.moveWithOptions(child.getDocument(), false, true, false, false, false))
        {
            if (IndexedList.isMissing((key = pageIndexes.get(childCursor.getNode()))) == false)
                return key;
        }

        return 1 | (1 << 16);
    }

    final void putEntity(Node node, SpanEntity span)
    {
        // Nodes with an ancestor of node type 4 are never stored.
        if (node.getAncestor(NodeType.HEADER_FOOTER) != null)
            return;

        entities.put(node, span);
    }

    private DocumentPart findEntity(Node node)
    {
        return NodeUtils.getValue(entities, node);
    }

    private static int extractEndPage(int rangeKey)
    {
        // Shifts the high 16 bits down and masks them, so a set top bit adds no sign bits.
        // 0x00050003 gives 5.
        return ((int)(((long)rangeKey) >> 16) & 0xFFFF);
    }

    private Document document;


    private HashMap<Node,SpanEntity> entities;

    /**
     * Maps a node to its packed page range. It is null until ensureLayout runs and is set back to
     * null by clear().
     */
    private IndexedList<Node> pageIndexes;

    final ArrayList<Integer> getIndexList(Node node)
    {
        Ref<ArrayList<Integer>> list = new Ref<ArrayList<Integer>>(null);
        NodeUtils.tryGetValue(indexLists, node, list);
        // Null when the node has no offset list.
        return list.get();
    }

    /**
     * Maps a node to the offsets inside it where a page break falls. assignEntityIndexes fills it.
     */
    private HashMap<Node,ArrayList<Integer>> indexLists = new HashMap<Node,ArrayList<Integer>>();
}
