package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;
import java.util.Iterator;

/** <summary>
 *  MailMergeRegion class. Executes mail merge over a mail merge region (and its child regions).
 */
class MailMergeRegion implements FieldProcessor, FieldEvaluator
{
	/** <summary>
	 *  Initializes a new instance of the MailMergeRegion class to represent a whole document. </summary>
	 */
	MailMergeRegion(Document doc)
	{
		regionName = "";
		regionStart = doc.getFirstSection();
		regionEnd = doc.getLastSection();
		mailMerge = doc.getMailMerge();
	}

	/** <summary>
	 *  Initializes a new instance of the MailMergeRegion class from a pair of fields
	 *  marking the region. </summary>
	 */
	MailMergeRegion(String name, Field startField, Field endField)
	{
		this.regionName = name;
		this.mailMerge = startField.getStart().getMainDocument().getMailMerge();
		this.computeBounds(startField, endField);

		this.startField = startField;
		this.endField = endField;
	}

	/** <summary>
	 *  Returns true if the regions form a valid pair and share a boundary. </summary>
	 */
	static boolean isCompatible(MailMergeRegion r1, MailMergeRegion r2)
	{
		if (isValidPair(r1, r2) && sharesBoundary(r1, r2))
			return true;
		return false;
	}

	/** <summary>
	 *  Returns true if whole paragraphs are used as regions or both regions are bounded with rows. </summary>
	 */
	private static boolean isValidPair(MailMergeRegion r1, MailMergeRegion r2)
	{
		// Only r1's option is consulted; both regions are assumed to share one MailMerge.
		if (!r1.mailMerge.getUseWholeParagraphAsRegion())
			if (!isRowBounded(r1) || !isRowBounded(r2))
				return false;
		return true;
	}

	/** <summary>
	 *  Returns true if the region is bounded with rows. </summary>
	 */
	private static boolean isRowBounded(MailMergeRegion r)
	{
		if (r.regionStart instanceof Row)
			if (r.regionEnd instanceof Row)
				return true;
		return false;
	}

	/** <summary>
	 *  Returns true if regions share a boundary
	 *  (boundary means that a region boundary node is also a boundary node of another region). </summary>
	 */
	private static boolean sharesBoundary(MailMergeRegion r1, MailMergeRegion r2)
	{
		// Boundaries are compared by identity; any of the four pairings counts as shared.
		if (r1.regionStart != r2.regionStart)
			if (r1.regionStart != r2.regionEnd)
				if (r1.regionEnd != r2.regionStart)
					if (r1.regionEnd != r2.regionEnd)
						return false;
		return true;
	}

	/** <summary>
	 *  Merges the region with the records of the specified cursor and returns the number of records merged. </summary>
	 */
	final int merge(DataSource cursor, DataSource[] parentCursors, boolean isNested) throws Exception
	{
		this.cursor = cursor;
		this.parentCursors = parentCursors;
		this.isNested = isNested;
		// Starts at -1 so the first record is index 0. merge returns recordIndex + 1: three
		// records give 3, and zero records give 0.
		this.recordIndex = -1;
		this.finished = false;
		// Clone notifications are passed on to the parent region as well.
		NodePairListener parentListener = this.parentRegion != null ? this.parentRegion.replaceListener : null;
		// Clones made by nested regions must also re-point this region's leftover anchors, so the
		// parent's listener is chained in front of this region's own.
		this.replaceListener = CompositeNodeVisitor.of(parentListener, new NodeReplaceListener(this));
		// Clones made by this region notify only the parent's listener and the mail merge clone
		// listener, not this region's own NodeReplaceListener.
		this.cloneVisitor = CompositeNodeVisitor.of(parentListener, this.mailMerge.getTagTracker());
		this.mergeRegion();
		this.valueCache = null;
		this.currentCursor = null;
		// The count also includes records consumed by NEXT and NEXTIF fields, since advanceRecord
		// increments recordIndex as well.
		return this.recordIndex + 1;
	}

	/** <summary>
	 *  Gets the name of the region. </summary>
	 */
	final String getName()
	{
		return this.regionName;
	}

	/** <summary>
	 *  Gets a mail merge field object that marks the beginning of the region. </summary>
	 */
	final Field getStartField()
	{
		return this.startField;
	}

	/** <summary>
	 *  Gets a mail merge field object that marks the end of the region. </summary>
	 */
	final Field getEndField()
	{
		return this.endField;
	}

	/** <summary>
	 *  Indicates whether this region is bounded.
	 *  Bounded regions have both, start and end nodes determined. </summary>
	 */
	final boolean isBounded()
	{
		return (this.regionStart != null && this.regionEnd != null);
	}

	/** <summary>
	 *  Determines the first and last nodes of the region and the leftover nodes
	 *  from the start and end fields. </summary>
	 */
	private void computeBounds(Field fldStart, Field fldEnd)
	{
		// Detached fields leave the bounds untouched. A region built from fields keeps null
		// bounds, so isBounded returns false.
		if (fldStart.isDetached() || fldEnd.isDetached())
			return;

		// Both fields must be inside paragraphs.
		if (fldStart.getStart().getOuterParentNode().getNodeType() == NodeType.PARAGRAPH &&
				fldEnd.getStart().getOuterParentNode().getNodeType() == NodeType.PARAGRAPH)
		{
			Paragraph paraStart = (Paragraph) fldStart.getEnd().getOuterParentNode();
			Paragraph paraEnd = (Paragraph) fldEnd.getStart().getOuterParentNode();

		// Both paragraphs share the same parent.
		if (paraStart.getOuterParentNode() == paraEnd.getOuterParentNode())
		{
			// Each flag is true when a content node lies among the siblings scanned from the field
			// char, in the direction containsRowBreak picks for that char.
			boolean hasParagraphRowBreakBetweenChar1 = containsRowBreak(fldStart.getEnd());
			boolean hasParagraphRowBreakBetweenChar2 = containsRowBreak(fldEnd.getStart());

		// The field containers are direct neighbours.
			if (!hasParagraphRowBreakBetweenChar1 && !hasParagraphRowBreakBetweenChar2
					&& fldStart.getEnd().getParentNode().getNextSibling() == fldEnd.getStart().getParentNode())
				hasParagraphRowBreakBetweenChar2 = hasParagraphRowBreakBetweenChar1 = true;

		// Use the next or previous paragraphs unless the boundary paragraph itself is part of the region.
			boolean shouldUseWholeParagraph = this.mailMerge.isCleanupOptionOneSet() ||
					!this.mailMerge.getUseWholeParagraphAsRegion();
			// With no content beside the start field in its paragraph, the region begins at the
			// following paragraph, so the marker paragraph is not cloned. If content is present,
			// that paragraph itself is the bound and its leftover nodes are split off later.
			this.regionStart = shouldUseWholeParagraph && !hasParagraphRowBreakBetweenChar1
						? paraStart.getNextSibling() : paraStart;
			this.regionEnd = shouldUseWholeParagraph && !hasParagraphRowBreakBetweenChar2
						? paraEnd.getPreviousSibling() : paraEnd;
			this.startLeftover = this.endLeftover = null;

			// Leftovers exist only when whole paragraphs are not the region. startLeftover is the
			// last node before the start field and endLeftover the first node after the end field,
			// so those nodes are kept out of the per-record clones.
			if (!this.mailMerge.getUseWholeParagraphAsRegion())
			{
				if (paraStart == this.regionStart)
					this.startLeftover = fldStart.getStart().getPreviousSibling();
				if (paraEnd == this.regionEnd)
					this.endLeftover = fldEnd.getEnd().getNextSibling();

		// Special case if the fields are in the same paragraph.
				if (paraStart == paraEnd)
				{
					// When both fields share one paragraph, the region is the inline nodes between
					// them and no leftovers apply.
					this.regionStart = fldStart.getEnd().getNextSibling();
					this.regionEnd = fldEnd.getStart().getPreviousSibling();
					this.startLeftover = this.endLeftover = null;
				}
			}
			return;
		}

	// Both paragraphs are in cells of the same row.
		if (paraStart.getOuterParentNode().getNodeType() == NodeType.CELL &&
				paraEnd.getOuterParentNode().getNodeType() == NodeType.CELL &&
				paraStart.getOuterParentNode().getOuterParentNode() == paraEnd.getOuterParentNode().getOuterParentNode())
		{
			// Fields in different cells of one row make that single row both the start and the end
			// of the region.
			this.regionStart = paraStart.getParentCell().getParentRow();
			this.regionEnd = this.regionStart;
			return;
		}

			throw new IllegalStateException(MessageFormatter.format("Mail merge region '{0}' is badly formed. TableStart and TableEnd should be in the same section, same table row or same table cell.", new Object[] { this.regionName }));
		}

		throw new IllegalStateException("Mail merge region start and end should be inside paragraphs.");
	}

	private static boolean containsRowBreak(FieldChar fc)
	{
		// A field end searches in the other direction than a field start.
		boolean isFieldEnd = fc.getNodeType() == NodeType.FIELD_END;
		Node sibling = fc.getSibling(isFieldEnd);
		boolean isRowBreak = false;

		while (sibling != null)
		{
			if (NodeUtils.isContentNode(sibling))
				 {isRowBreak = true;break;}

			sibling = sibling.getSibling(isFieldEnd);
		}

		return isRowBreak;
	}

	/** <summary>
	 *  Detaches the region nodes from the document and stores them for cloning.
	 *  Leftover nodes of the boundary paragraphs are stored separately. </summary>
	 */
	private void collectRegionNodes() throws Exception
	{
		if (this.startField != null)
			// Recompute the bounds, the document may have changed since creating the region object.
			this.computeBounds(this.startField, this.endField);

		// Fails early if a bound is missing.
		this.regionStart.getParentNode();
		this.regionEnd.getParentNode();

		this.removeFieldChars(true);
		this.parentContainer = this.regionStart.getParentNode();

		if (this.parentContainer == null)
			return;

		this.currentNode = this.regionStart;
		Node currentEndPoint = null;

		// Collect nodes to be merged.
		do
		{
			// Throws if the siblings run out before regionEnd is reached, meaning the bounds do
			// not lie in one container.
			currentEndPoint = this.currentNode;
			if (this.currentNode == null)
				throw new IllegalStateException("Unexpected end of children nodes reached.");
			// The next sibling is read before the node is detached. After the loop, currentNode is
			// the first node after the region and serves as the anchor clones are inserted before.
			this.currentNode = this.currentNode.getNextSibling();

			Node startLeftover = currentEndPoint == this.regionStart ? this.startLeftover : null;
			Node endLeftover = currentEndPoint == this.regionEnd ? this.endLeftover : null;
			// Move the leftover nodes before the region start into startNodes.
			if (startLeftover != null)
			{
				CompositeNode initCurrent = (CompositeNode) currentEndPoint;
				for (Node leftNode = initCurrent.getFirstChild(); leftNode != null; leftNode = leftNode.getNextSibling())
				{
					NodeUtils.addItem(this.startNodes, leftNode);
					if (leftNode == startLeftover)
						break;
				}

				// Nodes are removed only after the sibling walk is complete, because removing
				// during the walk would break getNextSibling.
				for (Node leftNode : this.startNodes)
					leftNode.remove();
			}

			// Move the leftover nodes after the region end into endNodes.
			if (endLeftover != null)
			{
				for (Node leftNode = endLeftover; leftNode != null; leftNode = leftNode.getNextSibling())
					NodeUtils.addItem(this.endNodes, leftNode);
				for (Node leftNode : this.endNodes)
					leftNode.remove();
			}

			currentEndPoint.remove();

			// Store the node for cloning later.
			NodeUtils.addItem(this.bodyNodes, currentEndPoint);
		}
		while (currentEndPoint != this.regionEnd);

		// A region at the end of a body needs a placeholder paragraph to insert clones before.
		this.needsPlaceholder = this.parentContainer.getNodeType() == NodeType.BODY && this.currentNode == null;
		if (this.needsPlaceholder)
		{
			// Added as the last child so clones can always be inserted before a node.
			// removeTrailingPlaceholder removes it after the merge.
			this.currentNode = new Paragraph(this.parentContainer.getMainDocument());
			this.parentContainer.insertAfter(this.currentNode, this.parentContainer.getLastChild());
		}
	}

	private void insertCollectedNodes() throws Exception
	{
		// Re-insert the leftover nodes into the document.
		if (this.startNodes.size() > 0)
		{
			CompositeNode parent = (CompositeNode) this.startInsertParent;
			Node afterNode = null;
			for (Node node : this.startNodes)
			{
				afterNode = parent.insertAfter(node, afterNode);
			}
		}

		if (this.endNodes.size() > 0)
		{
			CompositeNode parent = (CompositeNode) this.endInsertParent;
			for (Node node : this.endNodes)
			{
				parent.appendChild(node);
			}
		}
	}

	/** <summary>
	 *  Removes the start and end fields of this region from the document. </summary>
	 */
	private void removeFieldChars(boolean removeParagraphsUnlessFirstLast) throws Exception
	{
		if (this.startField != null)
		{
			this.removeFieldChar(this.startField, this.startField.getStart(), removeParagraphsUnlessFirstLast);
			this.removeFieldChar(this.endField, this.endField.getEnd(), removeParagraphsUnlessFirstLast);
		}
	}

	/** <summary>
	 *  Removes the specified field from the document and, if allowed, its paragraph. </summary>
	 */
	private void removeFieldChar(Field field, FieldChar fc, boolean removeParagraphsUnlessFirstLast) throws Exception
	{
		// A field char whose paragraph has no parent is already out of the document, so nothing is
		// removed.
		if (fc.getParentNode().getParentNode() == null)
			return;

		// The paragraph is looked up before field.remove(), while the field char is still
		// attached. A null here means the paragraph is never removed.
		Paragraph startPara = !this.mailMerge.isCleanupOptionOneSet()
			&& (removeParagraphsUnlessFirstLast
				|| this.mailMerge.getUseWholeParagraphAsRegion())
			? null
			: NodeUtils.getAncestor(fc.getParentNode(), Paragraph.class);
		field.remove();

		if (startPara != null && this.shouldRemoveParagraph(startPara))
			startPara.remove();
	}

	private boolean shouldRemoveParagraph(Paragraph para)
	{
		if (para.hasNonBlankChild())
			return false;
		if (this.mailMerge.getUseWholeParagraphAsRegion())
			return true;
		if (this.parentRegion == null)
			return true;
		// Keeps an empty paragraph that the parent region will refill with its leftover start or
		// end nodes.
		if (this.parentRegion.startInsertParent == para && hasContent(this.parentRegion.startNodes))
			return false;
		if (this.parentRegion.endInsertParent == para && hasContent(this.parentRegion.endNodes))
			return false;
		return true;
	}

	private static boolean hasContent(Iterable<Node> nodeList)
	{
		for (Node node : nodeList)
			if (NodeUtils.isContentNode(node))
				return true;

		return false;
	}

	/** <summary>
	 * Removes the region, its start and end fields (if present) as well as all content
	 * within the region.
	 * </summary>
	 */
	final void remove() throws Exception
	{
		// Fails early if a bound is missing.
		this.regionStart.getParentNode();
		this.regionEnd.getParentNode();
		if (this.regionStart.isOrphaned())
			return;

		// Remove all nodes between the start and end bounding nodes.
			if (this.mailMerge.getUseWholeParagraphAsRegion())
			{
				// The cell is taken from regionEnd's parent, so only that cell is refilled with a
				// paragraph if it ends up empty.
				Cell lastRemovedCell = NodeUtils.getAncestor(this.regionEnd.getParentNode(), Cell.class);
				Node node = this.regionStart;
				while (true)
				{
					Node nextNode = node.getNextSibling();
					node.remove();

					// If the cell became empty, add back a paragraph so the cell stays valid.
					if (lastRemovedCell != null && lastRemovedCell.getChildNodes().getCount() == 0 &&
							node.getNodeType() == NodeType.PARAGRAPH)
						lastRemovedCell.appendChild(new Paragraph(lastRemovedCell.getDocument(),
								(ParagraphAttrCollection) ((Paragraph) node).getParagraphProperties().deepClone(),
								(RunAttrCollection) ((Paragraph) node).getParagraphBreakRunProperties().deepClone()));
					if (node == this.regionEnd)
						break;

					node = nextNode;
					if (node == null)
						throw new IllegalStateException("Unexpected end of children nodes reached.");
				}
			}
			else
			{
			// Remove the content between the start and end fields.
				NodeRemover.removeRangeJoined(this.startField.getEnd(), false, this.endField.getStart(), false, 0);
			}

		this.removeFieldChars(false);
	}

	/** <summary>
	 *  Performs the Mail merge. </summary>
	 */
	private void mergeRegion() throws Exception
	{
		boolean firstPassMade = false;
		FieldUpdater updater = new FieldUpdater(this.mailMerge.getDocument(),
				this.mailMerge.getMergeState(), new RegionParagraphFilter(this));
		updater.getPendingQueue().add(this);
		updater.getFieldContext().add(this);

		while (this.cursor.moveNext())
		{
			// Nodes are collected only when a first record exists. An unmatched region therefore
			// stays untouched in the document and can still be removed as a whole below.
			if (!firstPassMade)
			{
				collectRegionNodes();
				firstPassMade = true;
			}

			this.recordIndex++;
			this.resetMergeState();
			this.mergeNodes(this.insertClonedNodes(), updater);
		}

		// Leftovers are reinserted only after all records are cloned. With no records, both lists
		// are empty and nothing is inserted.
		this.insertCollectedNodes();
		updater.getPendingQueue().remove(this);
		updater.getFieldContext().remove(this);
		updater.finishUpdate();
		this.removeEmptyRows();

		if (firstPassMade)
			this.removeTrailingPlaceholder();
		else if (this.mailMerge.shouldRemoveUnmatchedRegion())
			this.remove();

		this.mailMerge.getDocument().clearPageLayout();
	}

	boolean isRowRegion()
	{
		return false;
	}

	private void mergeNodes(ArrayList<Node> nodes, FieldUpdater updater) throws Exception
	{
		this.nestedTracker = new MailMergeRegionBuilder();
		this.removedRegions = new ObjectSet<>();
		this.skipRest = false;

		updater.updateNodes(nodes);

		// SKIPIF set skipRest, so every node inserted for this record is removed again.
		if (this.skipRest)
		{
			updater.collectFieldsFromList(nodes);
			this.removeNodesBetween();
			return;
		}

		this.collectRows(nodes);
	}

	private void collectRows(ArrayList<Node> nodes)
	{
		if (this.mailMerge.isCleanupOptionThirtyTwoSet())
			if (this.regionStart instanceof Row)
			{
				// For row regions, the first clone of each record is the row, checked for
				// emptiness after the whole merge.
				NodeUtils.addItem(this.tableRows, (Object) (Row) nodes.get(0));
			}
	}

	private void removeEmptyRows()
	{
		if (this.mailMerge.isCleanupOptionThirtyTwoSet())
			if (this.regionStart instanceof Row)
				for (Row row : this.tableRows)
				{
					if (isRowEmpty(row))
						row.remove();
				}
	}

	private static boolean isRowEmpty(Row row)
	{
		Iterator iterator = row.getCells().iterator();
		while (iterator.hasNext())
		{
			Cell cell = (Cell) iterator.next();
			if (!isCellEmpty(cell))
				return false;
		}

		return true;
	}

	private static boolean isCellEmpty(Cell cell)
	{
		Iterator iterator = cell.getParagraphs().iterator();
		while (iterator.hasNext())
		{
			Paragraph para = (Paragraph) iterator.next();
			if (para.hasNonBlankChild())
				return false;
		}

		return true;
	}

	private void removeNodesBetween()
	{
		Node firstNode, lastNode = null;

		if (this.nextNode != null)
		{
			// The range runs from the node after prevNodeBefore up to the node before nextNode,
			// which are the clones of the current record. If nothing was inserted, firstNode
			// equals nextNode and nothing is removed.
			firstNode = this.prevNodeBefore != null ? this.prevNodeBefore.getNextSibling() : this.nextNode.getParentNode().getFirstChild();
			lastNode = this.nextNode.getPreviousSibling();
			if (firstNode == this.nextNode)
				return;
		}
		else
		{
			firstNode = this.prevNodeBefore != null ? this.prevNodeBefore.getNextSibling() : this.getParentContainer().getFirstChild();
			lastNode = this.getParentContainer().getLastChild();
		}

		Node curNode = firstNode;
		while (curNode != null)
		{
			Node nextNode2 = curNode;
			curNode = curNode == lastNode ? null : curNode.getNextSibling();
			nextNode2.remove();
		}
	}

	private void resetMergeState()
	{
		if (this.groupState != null)
			this.groupState.resetIndexes();
		if (this.valueCache != null)
			this.valueCache.clear();
	}

	private void processNestedRegions() throws Exception
	{
		if (this.finished)
			return;
		if (!this.isNested)
			return;

		this.nestedTracker.checkRegions();
		DataSource[] parents = new DataSource[this.parentCursors.length + 1];
		// parents[0] is always this region's cursor, followed by this region's own parents. For
		// parentCursors [A], nested regions receive [this.cursor, A], so their first "Parent" step
		// reaches this region.
		System.arraycopy(this.parentCursors, 0, parents, 1, this.parentCursors.length);
		parents[0] = this.cursor;

		for (MailMergeRegion region : this.nestedTracker.getRegions())
		{
			region.parentRegion = this;

			// Nested regions whose start field was removed during this record are not merged; they
			// are removed only when unmatched regions should be removed.
			if (this.removedRegions.contains(region))
			{
				if (this.mailMerge.shouldRemoveUnmatchedRegion())
				{
					region.remove();
				}
			}
			else
			{
				// The nested table is looked up on the current record of this cursor, so each
				// outer record merges its own child rows.
				DataSource cursor = this.cursor.getChild(region.regionName, false);

				if (cursor != null)
				{
					region.merge(cursor, parents, true);
				}
				else
				{
					if (this.mailMerge.shouldRemoveUnmatchedRegion())
					{
						region.remove();
					}
				}
			}
		}
	}

	/** <summary>
	 *  Returns the corresponding merge field if the field is one, otherwise null. </summary>
	 */
	private Field resolveMergeField(Field field) throws Exception
	{
		this.nestedTracker.hasOpenRegion();

		// Skip if field is locked.
		if (field.isLocked())
			return null;

		// Skip if not a merge field.
		MailMergeField mergeField = FieldMergeField.findInfo(field);
		if (mergeField == null)
			return null;

		FieldMergeField fieldMerge = FieldMergeField.createFromInfo(mergeField);
		if (mergeField.isMergeValueRequired())
		{
			if (this.getMergeValue(fieldMerge) == null)
				return null;
			if (!this.hasValue)
				return null;
		}

		return fieldMerge;
	}

	final boolean mergeField(FieldMergeField field, Ref<FieldMergingArgs> args) throws Exception
	{
		Object value = this.getMergeValue(field);
		args.set(new FieldMergingArgs(this.mailMerge.getDocument(), this.currentCursor.getTableName(),
			this.getCurrentRecordIndex(), field, this.currentKey, field.getFieldNameNoPrefix(), value));

		this.mailMerge.fireFieldMerging(args.get());
		return this.hasValue;
	}

	final boolean mergeImageField(FieldMergeField field, Ref<ImageFieldMergingArgs> args) throws Exception
	{
		Object value = this.getMergeValue(field);
		args.set(new ImageFieldMergingArgs(this.mailMerge.getDocument(), this.currentCursor.getTableName(),
			this.getCurrentRecordIndex(), field, this.currentKey, field.getFieldNameNoPrefix(), value,
			field.getImageWidth(), field.getImageHeight()));

		this.mailMerge.fireImageFieldMerging(args.get());
		return this.hasValue;
	}

	private Object getMergeValue(FieldMergeField field) throws Exception
	{
		DataSource cursor = this.cursor;
		this.currentCursor = cursor;

		String mergeName = this.mailMerge.getMappedName(field.getFieldNameNoPrefix());
		if (mergeName == null)
			return null;

		int prevIndex = -1;
		boolean reachedEmptyState = false;
		// Tracks whether the path so far only leads towards parent regions.
		boolean isDirectChild = true;
		int parentIndex = 0;
		while (true)
		{
			this.currentCursor = cursor;
			this.currentKey = MailMergeUtil.substringAfter(mergeName, prevIndex);
			int index;
			if (reachedEmptyState || (index = MailMergeUtil.indexOfSeparator(mergeName, prevIndex)) == -1)
				break;

			// Walk the path one table name at a time.
			String tableName = MailMergeUtil.substringBefore(mergeName, index);

			CursorState state = null;

			// The cache key is the whole prefix up to this separator, not just the last table
			// name. The same child table reached through different paths is therefore cached
			// separately. Dead ends are cached as null so they are not looked up again.
			if (this.valueCache != null && this.valueCache.containsKey(tableName))
			{
				state = this.valueCache.get(tableName);
				if (state != null)
				{
					if (state.isFromParent())
						parentIndex++;
					else
						isDirectChild = false;
				}
			}
			else // If a value is not cached, then resolve the reader and place it into the cache.
			{
				String tableNamePart = MailMergeUtil.substringAfter(tableName, prevIndex);

				// "Parent" is honoured only while every earlier step also went to a parent. Two
				// "Parent" steps read parentCursors[0], then parentCursors[1]; one beyond the
				// array length is a dead end.
				if (isDirectChild && MessageFormatter.areEqual(tableNamePart, "Parent"))
				{
					// If path leads only towards parent regions, get the reader from a parent cursor.
					if (parentIndex < this.parentCursors.length)
						state = new CursorState(this.parentCursors[parentIndex++], false, true);
				}
				else
				{
					isDirectChild = false;
					// A child reader is moved to its first record once. If it has none, the state
					// is marked empty, hasValue becomes false and the merge value stays null.
					DataSource reader = cursor.getChild(tableNamePart, true);
					if (reader != null)
						state = new CursorState(reader, !reader.moveNext(), false);
				}

				if (this.valueCache == null)
					this.valueCache = new EndMarkerMap<>(false);
				this.valueCache.put(tableName, state);
			}

			if (state == null)
				// We have reached a dead-end (e.g. incorrect table name).
				break;

			cursor = state.getCursor();
			reachedEmptyState = state.isEmpty();
			prevIndex = index;
		}

		Ref<Object> result = new Ref<>(null);
		// hasValue is false for an empty child table or when the final reader has no value for
		// currentKey. resolveMergeField then treats a required merge value as absent.
		this.hasValue = !reachedEmptyState && this.currentCursor.getValue(this.currentKey, result);
		return result.get();
	}

	final int getGroupIndex() throws Exception
	{
		if (!this.cursor.isValid())
			return -1;

		if (this.groupState == null)
			this.groupState = new MergeFieldResolver(this.mailMerge, this.cursor);

		return this.groupState.resolveIndex(this.currentCursor, this.currentKey, this.hasValue);
	}

	private void advanceRecord() throws Exception
	{
		if (this.cursor.moveNext())
		{
			this.recordIndex++;
			this.resetMergeState();
		}
		else
			this.finished = true;
	}

	private ArrayList<Node> insertClonedNodes() throws Exception
	{
		// Remember the surroundings of the inserted clones.
		this.nextNode = this.currentNode;
		// The neighbours of the clones are remembered so removeNodesBetween can later delete
		// exactly this record's clones.
		if (this.currentNode != null)
			this.prevNodeBefore = this.currentNode.getPreviousSibling();
		else if (this.getParentContainer() != null)
			this.prevNodeBefore = this.getParentContainer().getLastChild();
		else
			this.prevNodeBefore = null;
		ArrayList<Node> nodes = new ArrayList<>();

		for (Node lastSourceNode : this.bodyNodes)
		{
			Node newNode = lastSourceNode.deepCloneWith(true, this.cloneVisitor);
			if (this.currentNode != null)
				this.getParentContainer().insertBefore(newNode, this.currentNode);
			else
				this.getParentContainer().insertAfter(newNode, this.getParentContainer().getLastChild());
			nodes.add(newNode);

			// Set only once, so start leftovers go into the first record's first clone.
			// endInsertParent ends as the last clone of the last record, which receives the end
			// leftovers.
			if (this.startInsertParent == null)
				this.startInsertParent = newNode;

			this.endInsertParent = newNode;
		}

		return nodes;
	}

	private void removeTrailingPlaceholder() throws Exception
	{
		if (this.needsPlaceholder)
		{
			CompositeNode parent = this.getParentContainer();
			this.currentNode.remove();
			((Body) parent).ensureMinimum();
		}
	}

	private boolean shouldSkipField(Field field)
	{
		if (field.isDetached())
			return true;
		// Fields inside a nested region that is still open belong to that region and are skipped
		// here.
		if (this.nestedTracker.hasOpenRegion())
			return true;

		// MERGEFIELD
		if (field.getType() == 59)
		{
			FieldMergeField mf = (FieldMergeField) field;
			if (mf.isRegionStart() || mf.isRegionEnd())
				return true;
		}

		return false;
	}

	@Override
	public final void onStageCompleted(int stage) throws Exception
	{
		// Nested regions are merged after stage 1 of the current record's update, once this
		// region's own fields are done.
		if (stage == 1)
			this.processNestedRegions();
	}

	/** <summary>
	 *  Called to process Field node inside the current range. </summary>
	 */
	@Override
	public final FieldMatch matchField(Field field, boolean isSkipping) throws Exception
	{
		if (this.nestedTracker.handleField(field))
			if (isSkipping)
				return this.createFieldInfo(field, 1);

		if (this.shouldSkipField(field))
			return this.createFieldInfo(field, 2);

		Field mergeField = this.resolveMergeField(field);
		if (mergeField != null)
			return this.createFieldInfo(mergeField, 0);
		else
			return this.createFieldInfo(field, 0);
	}

	@Override
	public final void onFieldHost(FieldHost host, int stage)
	{
		if (!this.isNested || stage != 3)
			return;
		this.markRemovedRegions(host);
	}

	private void markRemovedRegions(FieldHost host)
	{
		// Stops descending once every nested region has already been marked as removed.
		if (this.nestedTracker.getRegions().getCount() - this.removedRegions.getCount() == 0)
			return;

		this.markRemovedRegion(host);

		Iterator iterator = host.iterator();
		while (iterator.hasNext())
			this.markRemovedRegions((FieldHost) iterator.next());
	}

	private void markRemovedRegion(FieldHost host)
	{
		Field field = host.getField();
		// MERGEFIELD
		if (field.getType() != 59)
			return;
		FieldMergeField mf = (FieldMergeField) field;

		if (!mf.isRegionStart())
			return;

		for (MailMergeRegion region : this.nestedTracker.getRegions())
			if (region.startField == field)
			{
				this.removedRegions.add(region);
				return;
			}
	}

	private FieldMatch createFieldInfo(Field field, int context) throws Exception
	{
		int clean = this.shouldCleanField(field) ? 1 : 0;
		// Fields matched as skipped (context 2) are never treated as unconditional.
		return new FieldMatch(field, context, context != 2 && this.isUnconditionalField(field), clean);
	}

	private boolean shouldCleanField(Field field)
	{
		if ((this.mailMerge.getCleanupOptions() & 0x10) == 0)
			return false;

		switch (field.getType())
		{
			case 23:
			case 31:
			case 32:
			case 34:
			case 36:
			case 56:
			case 63:
			case 65:
			case 68:
			case 72:
			case 88:
			case 6301:
			case 6302:
				return false;
		}

		if (FieldTypes.getCategory(field.getType()) != 0 && !FieldTypes.isSpecialType(field.getType()))
			return true;
		else
			return false;
	}

	private boolean isUnconditionalField(Field field) throws Exception
	{
		if (this.mailMerge.getUnconditionalMergeFieldsAndRegions() == false)
			return false;

		switch (field.getType())
		{
			case 41:
			case 42:
			case 43:
			case 44:
			case 59:
			case 68:
			case 75:
			case 93:
			case 94:
				return true;
		}

		if (this.resolveMergeField(field) != null)
			return true;

		return false;
	}

	/** <summary>
	 *  Evaluates the specified field and returns corresponding Value. </summary>
	 */
	@Override
	public final Value evaluate(Field field) throws Exception
	{
		if (this.finished)
			return null;

		switch (field.getType())
		{
			// NEXT
			case 41:
				// NEXT moves to the following record inside the same clone. Once data runs out,
				// finished makes evaluateField and getEvaluationContext return null.
				this.advanceRecord();
				return FallbackZero.INSTANCE;

			// NEXTIF
			case 42:
			{
				final FieldNextIf nextField = (FieldNextIf) field;
				final Value result = nextField.evaluateCondition();
				if (!result.isNullValue() && result.asBoolean())
					this.advanceRecord();

				return result;
			}

			// SKIPIF
			case 43:
			{
				final FieldSkipIf skipField = (FieldSkipIf) field;
				final Value result = skipField.evaluateSkipCondition();
				if (!result.isNullValue() && result.asBoolean())
					this.skipRest = true;

				return result;
			}

			// MERGEREC, MERGESEQ
			case 44:
			case 75:
				// Record numbers are one-based: the first record yields 1.
				return new IntegerValue(this.recordIndex + 1);

			default:
				return null;
		}
	}

	/** <summary>
	 *  Returns a context object for the specified field. </summary>
	 */
	@Override
	public final Object getFieldValue(Field field)
	{
		if (this.finished)
			return null;

		// MERGEFIELD
		if (field.getType() == 59)
			return this;

		switch (field.getType())
		{
			case 93:
			case 94:
				return this.cursor;

			default:
				return null;
		}
	}

	@Override
	public final void update(Field field)
	{
	}

	private int getCurrentRecordIndex()
	{
		// Only values read from this region's own cursor report its record index; values from
		// child or parent readers report 1.
		return this.currentCursor == this.cursor ? this.recordIndex : 1;
	}

	private CompositeNode getParentContainer()
	{
		if (this.currentNode != null)
			return this.currentNode.getParentNode();
		else
			return this.parentContainer;
	}

	/** <summary>
	 *  Listener for node cloning that updates the region's references to
	 *  the clones of the original nodes. </summary>
	 */
	static final class NodeReplaceListener implements NodePairListener
	{
		private MailMergeRegion region;

		public NodeReplaceListener(MailMergeRegion r)
		{
			region = r;
		}

		@Override
		public final void onNodeCloned(Node source, Node cloned)
		{
			// Nested regions clone nodes that may be this region's insertion parents or leftover
			// nodes. References are moved to the clone so insertCollectedNodes works on nodes that
			// stay in the document.
			if (this.region.startInsertParent == source)
				this.region.startInsertParent = cloned;
			if (this.region.endInsertParent == source)
				this.region.endInsertParent = cloned;

			for (int i = 0; i < this.region.startNodes.size(); i++)
				if (this.region.startNodes.get(i) == source)
					this.region.startNodes.set(i, cloned);
			for (int i = 0; i < region.endNodes.size(); i++)
				if (this.region.endNodes.get(i) == source)
					this.region.endNodes.set(i, cloned);
		}
	}

	/** <summary>
	 *  Filter that excludes the region's parent container paragraph. </summary>
	 */
	static final class RegionParagraphFilter extends ParagraphRemover
	{
		private MailMergeRegion region;

		RegionParagraphFilter(MailMergeRegion r)
		{
			this.region = r;
		}

		@Override
		protected final boolean isExcluded(Paragraph paragraph)
		{
			// The container clones are inserted into is excluded from paragraph cleanup, so it
			// stays in the document.
			if (this.region.getParentContainer() == paragraph)
				return true;
			return super.isExcluded(paragraph);
		}
	}

	/** <summary>
	 *  Wrapper for the cursor state and parent reference flag. </summary>
	 */
	static final class CursorState
	{
		private DataSource cursor;
		/**
		 * True when the reader had no first record at lookup time.
		 */
		private boolean empty;
		private boolean fromParent;

		CursorState(DataSource cursor, boolean empty, boolean fromParent)
		{
			this.cursor = cursor;
			this.empty = empty;
			this.fromParent = fromParent;
		}

		final DataSource getCursor()
		{
			return this.cursor;
		}

		final boolean isEmpty()
		{
			return this.empty;
		}

		final boolean isFromParent()
		{
			return this.fromParent;
		}
	}

	/** <summary>
	 *  Name of the region, used as the table name in the Mail Merge data. </summary>
	 */
	private String regionName;
	/** <summary>
	 *  Listener handed down to nested regions. </summary>
	 */
	private NodePairListener replaceListener;

	/** <summary>
	 *  First document node of the region. </summary>
	 */
	private Node regionStart;

	/** <summary>
	 *  Last document node of the region. </summary>
	 */
	private Node regionEnd;
	private Node startLeftover, endLeftover;

	/** <summary>
	 *  Field that marks the beginning of the region. </summary>
	 */
	private Field startField;

	/** <summary>
	 *  Field that marks the end of the region. </summary>
	 */
	private Field endField;

	/** <summary>
	 *  Nodes that are cloned for every merged record. </summary>
	 */
	private ArrayList<Node> bodyNodes = new ArrayList<>();

	/** <summary>
	 *  Merged table rows that are checked for emptiness at the end of the mail merge. </summary>
	 */
	private ArrayList<Row> tableRows = new ArrayList<>();

	private CompositeNode parentContainer;
	private Node currentNode;
	private boolean needsPlaceholder;
	private MailMergeRegion parentRegion;
	private ArrayList<Node> endNodes = new ArrayList<>();
	private ArrayList<Node> startNodes = new ArrayList<>();
	private Node endInsertParent;
	private Node startInsertParent;
	private boolean skipRest;
	private Node prevNodeBefore;
	private Node nextNode;
	private int recordIndex;
	private boolean finished;
	private DataSource cursor;
	private MailMerge mailMerge;
	private EndMarkerMap<MailMergeRegion.CursorState> valueCache;
	private NodePairListener cloneVisitor;
	private DataSource currentCursor;
	private String currentKey;
	private DataSource[] parentCursors;
	private boolean isNested;
	private MailMergeRegionBuilder nestedTracker;
	private ObjectSet<MailMergeRegion> removedRegions;
	private boolean hasValue;
	private MergeFieldResolver groupState;
}
