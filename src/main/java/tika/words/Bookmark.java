package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

///<summary>
/// A bookmark is a start and end node pair that identifies an area of nodes on the document.
///</summary>
///<remarks>
///<para>
///Bookmark is a pair of <see cref="BookmarkStart"/> and <see cref="BookmarkEnd"/> nodes.
///</para>
///</remarks>
public class Bookmark
{
	/**
	 * Never null after construction; every constructor rejects a null start.
	 */
	private BookmarkStart bookmarkStart;
	/**
	 * May be null until first needed; getBookmarkEnd resolves it by name on demand.
	 */
	private BookmarkEnd bookmarkEnd;

    Bookmark(BookmarkStart bookmarkStart)
    {
        CollectionUtil.requireNonNull(bookmarkStart, "bookmarkStart");

        this.bookmarkStart = bookmarkStart;
    }

    Bookmark(BookmarkStart bookmarkStart, BookmarkEnd bookmarkEnd)
		{
                this(bookmarkStart);

                CollectionUtil.requireNonNull(bookmarkEnd, "bookmarkEnd");

                this.bookmarkEnd = bookmarkEnd;
		}

    /// <summary>
	/// Gets or sets bookmark name.
	/// </summary>
	public String getName()
	{
		return getBookmarkStart().getName();
	}

    public void setName(String value) throws Exception
    {
        CollectionUtil.requireNonNull((Object) value, "value");
		// The end is renamed first because a lazy end lookup searches by the start's current name,
		// which must still be the old one.
		getBookmarkEnd().setNameChecked(value);
		getBookmarkStart().setNameChecked(value);
    }

	/// <summary>
	/// Gets or sets bookmark content.
	/// </summary>
	public String getText() throws Exception
	{
		return readText(false);
	}

	public void setText(String value) throws Exception
	{
        CollectionUtil.requireNonNull((Object) value, "value");
		// Column bookmarks replace cell contents; other bookmarks replace the nodes between their
		// markers.
		if (isColumn())
		{
			setColumnText(value);
		}
		else
            setTextInline(value);
    }

    private void setTextInline(String value) throws Exception
    {
        // Markers of other bookmarks are moved outside this range first, so the removal below does
        // not delete them with the content.
        normalizeStart();
        normalizeEnd();

        // Remember the run formatting to apply to the new text.
        PropertyCollection2 runPr = getFormatRun();

        // If a snapshot cannot be taken, reset the displacement of the marker and try again.
        NodeSnapshot startSnapshot;
        // A single retry with displacement 2; if a snapshot still fails, nothing is removed and
        // the text is written at the end marker.
        if ((startSnapshot = NodeUtils.createSnapshot(getBookmarkStart(), true)) == null)
        {
            getBookmarkStart().setDisplacement(2);
            startSnapshot = NodeUtils.createSnapshot(getBookmarkStart(), true);
        }
        NodeSnapshot endSnapshot;
        if ((endSnapshot = NodeUtils.createSnapshot(getBookmarkEnd(), false)) == null)
        {
            getBookmarkEnd().setDisplacement(2);
            endSnapshot = NodeUtils.createSnapshot(getBookmarkEnd(), false);
        }
        Node curNode = getBookmarkEnd();
        if (startSnapshot != null && endSnapshot != null)
        {
            if (endSnapshot.getNode() == getBookmarkEnd() && getBookmarkEnd().getDisplacement() == 2 && getBookmarkEnd().getStructureKind() != 6)
            {
                // The end marker is not next to the same node as the start marker, so move it out of its parent.
                if (endSnapshot.getNode().getNextSiblingSkippingMarkers() != startSnapshot.getNode().getNextSiblingSkippingMarkers())
                {
                    moveOutOfParent(getBookmarkEnd());
                }
            }
            // Remove everything between the markers, put back any marker the removal detached,
            // then find where to write.
            FieldRange range = createSpan(startSnapshot, endSnapshot, null);
            NodeRemover.runRemoval(range, 1, true);
            relocateMarkers(startSnapshot, endSnapshot);
            curNode = finalizeRange();
        }

        // Now write the new text at the node found above.
        DocumentBuilder builder = new DocumentBuilder(getBookmarkStart().getMainDocument());
        // The new text gets the run formatting captured before the old content was removed.
        builder.moveTo(curNode);
        builder.applyRunPr(runPr, true);
        builder.write(value);
    }

    private void setColumnText(String value) throws Exception
    {
        // Just in case we are replacing or clearing the bookmark text we need to remove all the cell marks from the text.
        String newText = value.replace(ControlChar.CELL, "");

        // Retrieve the row at which this bookmark starts.
        Row row;
        // A column bookmark whose start is not inside a row is left unchanged.
        if ((row = CollectionUtil.castOrNull(getBookmarkStart().getAncestor(6), Row.class)) != null)
        {
            // If bookmark columns don't exist within this row, do nothing
            if (getFirstColumn() >= row.getCells().getCount() && getLastColumn() >= row.getCells().getCount())
                return;

            // The lower column index is used whichever way round the bookmark stores them, e.g.
            // first 3 and last 1 give cell 1.
            int firstCellIndex = getLastColumn() > getFirstColumn() ? getFirstColumn() : getLastColumn();
            Cell cell = row.getCells().get(firstCellIndex);

            // Check the formatting of the original text
            Paragraph firstParagraph = cell.getFirstParagraph();
            // With no runs in the first paragraph, the new text gets default formatting.
            PropertyCollection2 runPr = firstParagraph.getRuns().getCount() > 0 ? firstParagraph.getFirstRun().getRunPr() : new PropertyCollection2();

            // the bookmark contents are replaced
            mergeCellParagraphs(cell);
            // Empty text leaves only the emptied first paragraph in the cell.
            if (!MessageFormatter.isEmpty(newText))
            {
                Run run = new Run(getBookmarkStart().getDocument(), newText, runPr);
                firstParagraph.appendChild(run);
            }

            // Put the first paragraph back into the cleared cell.
            cell.insertAfter(firstParagraph, null);
        }
    }

    private static void mergeCellParagraphs(Cell cell) throws Exception
    {
        Paragraph firstPara = cell.getFirstParagraph();
        // Starts at 1: the first paragraph is the target that collects the other paragraphs'
        // type-9 nodes.
        for (int paraIdx = 1; paraIdx < cell.getParagraphs().getCount(); paraIdx++)
        {
            Paragraph curPara = cell.getParagraphs().get(paraIdx);
            for (Node child = curPara.getFirstChild(), next; child != null; child = next)
            {
                next = child.getNextSibling();
                if (child.getNodeType() == 9)
                    firstPara.appendChild(child);
            }
        }

        // This also detaches the first paragraph; the caller inserts it back into the cell.
        cell.getChildNodes().clear();

        // Remove all children of other node types from the first paragraph.
        for (Node child = firstPara.getFirstChild(), next; child != null; child = next)
        {
            next = child.getNextSibling();
            if (child.getNodeType() != 9)
                child.remove();
        }
    }

    private NodeSnapshot getBoundary(boolean atStart) throws Exception
    {
        Node anchor = atStart ? (Node) getBookmarkStart() : (Node) getBookmarkEnd();

        // Column bookmarks are bounded by cells, not by the marker nodes.
        return isColumn() ? getColumnBoundary(atStart) : NodeUtils.createSnapshot(anchor, atStart);
    }

    private NodeSnapshot getColumnBoundary(boolean atStart) throws Exception
    {
        isColumn();

        Cell cell = atStart ? getFirstCell() : getLastCell();
        // No cell in range yields a null boundary, which readText turns into an empty string.
        if (cell == null)
            return null;

        return new NodeSnapshot(cell, true, null, null);
    }

    private Cell getLastCell() throws Exception
    {
        Cell cell = null;
        Row endRow;
        // The end row is the row holding the end marker, or else the row just before it.
        if ((endRow = CollectionUtil.castOrNull(getBookmarkEnd().getAncestor(6), Row.class)) == null &&
            (endRow = CollectionUtil.castOrNull(getBookmarkEnd().getPreviousSiblingSkippingMarkers(), Row.class)) == null)
        {
            // Bookmark is after the end of the table marker, use the last row.
            Table table;
            if ((table = CollectionUtil.castOrNull(getBookmarkStart().getAncestor(5), Table.class)) != null)
                endRow = table.getLastRow();
        }

        boolean cellsMatch = false;

        if (endRow != null)
        {
            // If bookmark columns don't exist within this row, do nothing
            if (getFirstColumn() >= endRow.getCells().getCount() && getLastColumn() >= endRow.getCells().getCount())
                return null;

            // Get end row last cell.
            cellsMatch = endRow.getCells().getCount() <= getLastColumn();
            cell = cellsMatch ? endRow.getLastCell() : endRow.getCells().get(getLastColumn());

            // If the bookmark end lies before that cell, go back a row.
            Row startRow;
            // When the end marker lies before the chosen cell in a later row, the previous row is
            // used instead.
            if ((startRow = CollectionUtil.castOrNull(getBookmarkStart().getAncestor(6), Row.class)) != null &&
                Node.isNodeBefore(startRow, endRow) && Node.isNodeBefore(getBookmarkEnd(), cell))
            {
                endRow = (Row) endRow.getPreviousCompositeNode();
                cell = cellsMatch ? endRow.getLastCell() : endRow.getCells().get(getLastColumn());
            }
        }
        return cell;
    }

    private Cell getFirstCell()
    {
        Cell cell = null;
        Row startRow;
        if ((startRow = CollectionUtil.castOrNull(getBookmarkStart().getAncestor(6), Row.class)) != null)
        {
            // If bookmark columns don't exist within this row, do nothing
            if (getFirstColumn() >= startRow.getCells().getCount() && getLastColumn() >= startRow.getCells().getCount())
                return null;

            // Uses the lower of the two column indices, matching setColumnText.
            cell = getLastColumn() < getFirstColumn() ? startRow.getCells().get(getLastColumn())
                : startRow.getCells().get(getFirstColumn());
        }
        return cell;
    }

    /// Returns bookmark text as string.
	final String readText(boolean includeHiddenText) throws Exception
    {
        NodeSnapshot snapshotStart = getBoundary(true);
        NodeSnapshot snapshotEnd = getBoundary(false);
        // A bookmark without a usable boundary reads as an empty string.
        if (snapshotStart == null || snapshotEnd == null)
            return "";

        return RangeTextExtractor.extractFromNodes(snapshotStart.getNode(), snapshotStart.isBlockLevel(),
            snapshotEnd.getNode(), snapshotEnd.isBlockLevel(), includeHiddenText);
	}

    /// <summary>
	/// Moves the BookmarkStart past any following markers of other bookmarks.
	/// </summary>
    private void normalizeStart() throws Exception
    {
        if (getBookmarkStart() == null)
            return;

        Node node = getBookmarkStart();
        // Skips only markers of other bookmarks and stops at the first other node or at the end of
        // the siblings.
        while ((node = node.getNextSibling()) != null)
        {
            if (!isForeignBookmarkMarker(node))
                break;
        }

        // The start moves only when foreign markers actually follow it.
        if (getBookmarkStart().getNextSibling() != node)
            getBookmarkStart().getParentNode().insertBefore(getBookmarkStart(), node);
    }

    /// <summary>
	/// Moves the BookmarkEnd before any preceding markers of other bookmarks.
	/// </summary>
    private void normalizeEnd() throws Exception
    {
        Node node = getBookmarkEnd();
        while ((node = node.getPreviousSibling()) != null)
        {
            if (!isForeignBookmarkMarker(node))
                break;
        }

        if (getBookmarkEnd().getPreviousSibling() != node)
            getBookmarkEnd().getParentNode().insertAfter(getBookmarkEnd(), node);
    }

    private boolean isForeignBookmarkMarker(Node node)
    {
        BookmarkStart tmp;
        if ((tmp = CollectionUtil.castOrNull(node, BookmarkStart.class)) != null)
        {
            // Markers with this bookmark's own name are not skipped, so normalizing never steps
            // over this bookmark's own pair.
            if (!StringUtil.areEqual(getName(), tmp.getName()))
                return true;
        }
        BookmarkEnd tmpBe;
        if ((tmpBe = CollectionUtil.castOrNull(node, BookmarkEnd.class)) != null)
        {
            if (!StringUtil.areEqual(getName(), tmpBe.getName()))
                return true;
        }

        return false;
    }

    private PropertyCollection2 getFormatRun()
    {
        Paragraph para;
        Node insertBefore;

        // For structure kind 6 the start's outermost parent is taken as the paragraph instead of
        // searching for one.
        if (bookmarkStart.getStructureKind() != 6)
        {
            // Find the paragraph of the bookmark start.
            if ((para = NodeUtils.getParagraph(bookmarkStart)) == null)
                return new PropertyCollection2();

            insertBefore = para.getFirstSignificantChild();
        }
        else
        {
            para = (Paragraph) bookmarkStart.getOutermostParentNode();
            insertBefore = bookmarkStart.getNextSiblingInScope();
        }

        // Use the formatting of the next inline node, or the paragraph's one if there is none.
        while (insertBefore != null && !(insertBefore instanceof Inline))
            insertBefore = insertBefore.getNextSiblingInScope();
        return insertBefore != null ? ((Inline) insertBefore).getRunPr() : para.getParagraphBreakRunPr();
    }

    /// <summary>
	/// Gets the node that marks the beginning of a bookmark in the document.
	/// Gets always a valid object.
	/// </summary>
	public BookmarkStart getBookmarkStart()
	{
		return bookmarkStart;
	}

    /// <summary>
	/// Gets the node that marks the end of a bookmark in the document.
	/// </summary>
	public BookmarkEnd getBookmarkEnd() throws Exception
	{
        if (bookmarkEnd == null)
            bookmarkEnd = ItemRef.findEndBookmarkFrom(bookmarkStart.getRootNode(), getName(), bookmarkStart);
        return bookmarkEnd;
	}

    ///<summary>
    /// Gets whether this bookmark marks a columns selection in a table.
    ///</summary>
    public boolean isColumn()
    {
        return bookmarkStart.isColumn();
    }

    ///<summary>
    /// Gets the index of the first column in the marked selection.
    ///</summary>
    public int getFirstColumn()
    {
        return bookmarkStart.getFirstColumn();
    }

    ///<summary>
    /// Gets the index of the last column in the marked selection.
    ///</summary>
    public int getLastColumn()
    {
        return bookmarkStart.getLastColumn();
    }

    /// <summary>
	/// Removes the bookmark (removes bookmark start and end nodes,
	/// but leaves content of the bookmark untouched).
	/// </summary>
	public void remove() throws Exception
    {
        // The end is resolved before the start is detached, because the lookup searches from the
        // start's root.
        getBookmarkEnd().remove();
        getBookmarkStart().remove();
    }

    final FieldRange getSpan() throws Exception
    {
        return computeSpan(getBookmarkStart(), getBookmarkEnd());
    }

    final FieldRange getExpandedSpan() throws Exception
    {
        FieldRange range = getSpan();
        Node start = range.getStart().getNode();

        // expand the span to include all neighboring start markers
        if (start.getNodeType() == 9 && !((BookmarkStart)start).isColumn())
        {
            // Preceding type-9 markers join the span, stopping at a column bookmark start.
            while (start.getPreviousSibling() != null && start.getPreviousSibling().getNodeType() == 9 && !((BookmarkStart)start.getPreviousSibling()).isColumn())
            {
                start = start.getPreviousSibling();
            }
        }

        Node end = range.getEnd().getNode();
        // expand the span to include all neighboring end markers
        if (end.getNodeType() == 10)
        {
            while (end.getNextSibling() != null && end.getNextSibling().getNodeType() == 10)
            {
                end = end.getNextSibling();
            }
        }

        // Each boundary counts as block level exactly when it is a marker node of the matching
        // type.
        range = new FieldRange(start, start.getNodeType() == 9, end, end.getNodeType() == 10, CollectionUtil.castOrNull(start, BookmarkStart.class));
        return range;
    }

    static FieldRange computeSpan(BookmarkStart start, BookmarkEnd end)
    {
        NodeSnapshot startRef = NodeUtils.createSnapshot(start, true);
        // An end with displacement 2 is anchored by findEndAnchor instead of a snapshot.
        NodeSnapshot endRef = end.getDisplacement() != 2 ?
            NodeUtils.createSnapshot(end, false) :
            new NodeSnapshot(findEndAnchor(start, end), false);

        // Invalid bookmark, no snapshot could be taken.
        if (startRef == null || endRef == null)
            return FieldRange.EMPTY_RANGE;

        FieldRange nodeRange = createSpan(startRef, endRef, start);

        // Now check all field nodes inside to find where the start actually needs to go.
        int fieldsInside = 0;
        for (Node inline : nodeRange)
        {
            boolean break1 = false;
            switch (inline.getNodeType())
            {
                case 22:
                    fieldsInside++;
                    break;
                case 23:
                    break1 = true;
                    break;
                case 24:
                    break1 = !((FieldEnd)inline).hasSeparator();
                    break;
            }
            if (break1)
            {
                // A closing node with no opener inside the range moves the start to the node found
                // by findStartNode.
                if (fieldsInside == 0)
                {
                    // The start of the bookmark is anchored to the given node.
                    Node actualStartNode = findStartNode(startRef, inline);

                    return new FieldRange(actualStartNode, true,
                        endRef.getNode(), endRef.isBlockLevel(), start);
                }
                fieldsInside--; // The matching field end.
            }
        }
        // Every closing node had its opener inside, so the plain marker span is kept.
        return nodeRange;
    }

    private static FieldRange createSpan(NodeSnapshot start, NodeSnapshot end, BookmarkStart bookmarkStart)
    {
        return new FieldRange(start.getNode(), start.isBlockLevel(),
            end.getNode(), end.isBlockLevel(), bookmarkStart);
    }

    private static Node findEndAnchor(BookmarkStart start, BookmarkEnd end)
    {
        // Climb up from the end marker while all preceding siblings are placeholders other than the start marker.
        if (end.getParentNode().getNodeType() == 8 && NodeUtils.isStructural(end.getParentNode().getParentNode())
            || (NodeUtils.isStructural(end.getParentNode()) || NodeUtils.isMarkerContainer(end.getParentNode()) || end.getStructureKind() == 4))
        {
            Node skipNode = end;
            Node current = skipNode.getParentNode();

            while (true)
            {
                Node child = current.getFirstChild();

                for (; child != skipNode; child = child.getNextSibling())
                {
                    Node branchAnc = child;

                    // Stop at the start marker or any real content; the highest node reached so
                    // far is the anchor.
                    if (branchAnc == start || !NodeUtils.isPlaceholder(branchAnc))
                        return skipNode;
                }

                skipNode = current;
                current = current.getParentNode();
            }
        }

        return end;
    }

    private static Node findStartNode(NodeSnapshot start, Node limitNode)
    {
        Node result = limitNode;
        NodeCursor blockCursor = start.isBlockLevel()
            ? NodeCursor.create(start.getNode())
            : NodeCursor.createAtEnd(start.getNode());

        // Scans forward from the start position to its first inline, non-placeholder node.
        while (blockCursor.moveTo(null, false, true, true, false, false))
        {
            Node curNode = blockCursor.getNode();
            if (!NodeUtils.isInlineContent(curNode) || NodeUtils.isPlaceholder(curNode))
                continue;

            // Only a type-22 node becomes the new start; otherwise the closing node passed in is
            // used.
            if (curNode.getNodeType() == 22)
                result = curNode;
            break;
        }

        return result;
    }

    private void relocateMarkers(NodeSnapshot startSnapshot, NodeSnapshot endSnapshot) throws Exception
    {
        // Move markers that are no longer in the document back into place.
        if (isOrphan(getBookmarkStart()))
        {
            StructuredDocumentTag tag;
            // The tag recorded in the snapshot is used only while it is still in the document.
            if ((tag = startSnapshot.getTag()) != null && !isOrphan(tag))
                placeNode(getBookmarkStart(), tag, startSnapshot.isContained());
            else
            {
                // A block-level start is placed after the recorded previous sibling, otherwise at
                // the recorded node.
                startSnapshot.getParent().insertNode(getBookmarkStart(),
                    startSnapshot.isBlockLevel() ? startSnapshot.getPreviousSibling() : startSnapshot.getNode(), true);
                getBookmarkStart().setDisplacement(2);
            }
        }

        if (isOrphan(getBookmarkEnd()))
        {
            StructuredDocumentTag tag;
            if ((tag = endSnapshot.getTag()) != null && !isOrphan(tag))
                placeNode(getBookmarkEnd(), tag, endSnapshot.isContained());
            else
            {
                endSnapshot.getParent().insertNode(getBookmarkEnd(),
                    endSnapshot.isBlockLevel() ? endSnapshot.getNextSibling() : endSnapshot.getNode(), false);
                getBookmarkEnd().setDisplacement(2);
            }
        }
    }

    private static boolean isOrphan(Node node)
    {
        // A node counts as orphaned when it has no ancestor of type 1.
        return node.getAncestor(1) == null;
    }

    private static void moveOutOfParent(Node node) throws Exception
    {
        NodeUtils.isPlaceholder(node);
        node.getStructureKind();
        Node anchor;
        // The moved range begins right after the previous non-marker sibling, so any markers
        // before the node move with it.
        Node node1 = (anchor = node.getPreviousSiblingSkippingMarkers()) == null
            ? node.getParentNode().getFirstChild()
            : anchor.getNextSibling();
        Node node2 = node.getNextSiblingSkippingMarkers();
        CompositeNode current;
        Node insertionPoint = (current = node.getNextCompositeNode()) != null ? NodeUtils.getSignificantNode(current, true) : null;
        // With no following composite node to receive them, the nodes stay where they are.
        if (insertionPoint == null)
            return;
        // if insertion point is composite insert the range into it
        if (insertionPoint.isComposite() && !NodeUtils.isSectionLike(insertionPoint))
            ((CompositeNode)insertionPoint).insertRangeAfter(node1, node2, null);
        else
            insertionPoint.getParentNode().insertRangeBefore(node1, node2, insertionPoint);
    }

    private Node finalizeRange() throws Exception
    {
        // By default the new text is written at the end marker.
        Node curNode = getBookmarkEnd();

        NodeSnapshot endRef;
        if (getBookmarkEnd().getDisplacement() != 2 &&
            (endRef = NodeUtils.createSnapshot(getBookmarkEnd(), false)) != null)
        {
            Node endNode = endRef.getNode();
            boolean endIsBlockLevel = endRef.isBlockLevel();

            // Do nothing if end has the same parentOrSelf as it is now
            if (endNode != getBookmarkEnd())
            {
                boolean endNotRelocated = (getBookmarkEnd().getDisplacement() == 0 && endRef.getTag() != null && !getBookmarkEnd().hasAncestor(endRef.getTag()))
                    || (getBookmarkEnd().getDisplacement() == 1 && endRef.getTag() != null && getBookmarkEnd().hasAncestor(endRef.getTag()));

                if (endNotRelocated)
                {
                    // The end marker is put back at its snapshot position and marked with
                    // displacement 2.
                    endNode.getParentNode().insertNode(getBookmarkEnd(), endNode, endIsBlockLevel);
                    getBookmarkEnd().setDisplacement(2);
                }
                else
                {
                    curNode = endRef.getNode();

                    if (endIsBlockLevel)
                        curNode = curNode.getNextSiblingOrParent();
                }
            }
        }

        NodeSnapshot startRef;
        if ((startRef = NodeUtils.createSnapshot(getBookmarkStart(), true)) != null)
        {
            Node startLeaf = startRef.isBlockLevel() ? startRef.getNode() : startRef.getNode().getNextSiblingOrParent();
            // A start left after the write position is moved to it, so the start never follows the
            // new text.
            boolean startNotRelocated = Node.isNodeBefore(curNode, startLeaf) && !startLeaf.hasAncestor(curNode);

            startNotRelocated |= curNode == startLeaf
                && ((getBookmarkStart().getDisplacement() == 1 && startRef.getTag() != null && !getBookmarkStart().hasAncestor(startRef.getTag()))
                    || (getBookmarkStart().getDisplacement() == 0 && startRef.getTag() != null && getBookmarkStart().hasAncestor(startRef.getTag())));

            if (startNotRelocated)
            {
                if (curNode.isComposite())
                    ((CompositeNode)curNode).appendChild(getBookmarkStart());
                else
                    curNode.getParentNode().insertNode(getBookmarkStart(), curNode, false);

                getBookmarkStart().setDisplacement(2);
            }
        }

        // The end marker must sit in a paragraph; if none contains it, one is appended to the
        // enclosing type-3 or type-0 node.
        if (curNode.getNodeType() != 8 && curNode.getStructureKind() != 6)
        {
            Paragraph endParent;
            if ((endParent = NodeUtils.getParagraph(curNode)) == null)
            {
                Node container;
                if ((container = curNode.findAncestorOfType(3)) == null)
                    container = curNode.findAncestorOfType(0);
                if (container != null && container.isComposite())
                {
                    endParent = new Paragraph(getBookmarkEnd().getDocument());
                    // A container that refuses a paragraph leaves the end marker where it is.
                    if (((CompositeNode)container).canContain(endParent))
                        ((CompositeNode)container).appendChild(endParent);
                    else
                        endParent = null;
                }
            }

            if (endParent != null)
            {
                endParent.insertNode(getBookmarkEnd(), null, true);
                getBookmarkEnd().setDisplacement(2);
            }
        }

        return curNode;
    }

    private static void placeNode(Node child, CompositeNode parent, boolean parentIsStart) throws Exception
    {
        int displacedByCustomXml;
        // Only values 0 and 1 re-insert the node; any other value leaves it detached.
        switch (displacedByCustomXml = ((DisplacementHolder)child).getDisplacedByCustomXml())
        {
            case 0:
            case 1:
                if (parentIsStart)
                {
                    // With the tag as start the node goes inside the tag, otherwise next to the
                    // tag in the tag's parent.
                    parent.insertNode(child, null, displacedByCustomXml == 1);
                    return;
                }
                parent.getParentNode().insertNode(child, parent, displacedByCustomXml == 1);
                break;
            default:
                break;
        }
    }
}
