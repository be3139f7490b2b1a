package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Layout column (part type 2). A section lays its text out in sets of columns: the columns of one
 * set follow each other through getPrevious and all point at the set's first column. Besides its
 * lines a column can hold a footnote area (part type 256) and an endnote area (part type 512),
 * both placed below the text.
 */
class ContainerEntity extends SpanNavigator
{
	@Override
	final int getPartType() { return 2; }

	/**
	 * The next column on the same page, or null when the following column sits on another page.
	 */
	@Override
	final DocumentPart getNextSibling()
	{
		DocumentPart next = getPrevious();
		if (next != null && next.getContainer() == getContainer())
			return next;

		return null;
	}

	@Override
	final DocumentPart getPrevSibling()
	{
		DocumentPart previous = getNext();
		if (previous != null && previous.getContainer() == getContainer())
			return previous;

		return null;
	}

	/**
	 * Bottom of the last laid-out line, or 0 for a column that is not laid out. The value is kept
	 * until setBoundHeight marks it stale.
	 */
	@Override
	final int getBoundHeight() throws Exception
	{
		if (!isActive())
			return 0;

		// Integer.MIN_VALUE marks the extent as stale.
		if (cachedExtent == Integer.MIN_VALUE)
		{
			ElementNode last = isEmpty() ? null : findFirstElement(this);
			// The extent uses the larger of height and wrap height. Top 10, height 20 and wrap 25
			// give 35.
			cachedExtent = last == null ? 0 : last.getTop() + Math.max(last.getHeight(), last.getWrapHeight());
		}

		return cachedExtent;
	}

	/**
	 * Any value marks the cached extent as stale, so the next getBoundHeight recomputes it.
	 */
	@Override
	final void setBoundHeight(int value) { cachedExtent = Integer.MIN_VALUE; }

	@Override
	final int getWrapHeight() throws Exception
	{
		if (isEmpty())
			return 0;

		ElementNode last = findFirstElement(this);
		if (last == null)
			return 0;

		return last.getTop() + last.getWrapHeight();
	}

	/**
	 * Bit 4 is also forwarded to the footnote and endnote areas.
	 */
	@Override
	final boolean process(int flags) throws Exception
	{
		if (super.process(flags))
			return true;

		if ((flags & 4) != 0)
		{
			if (footnotePart != null)
				footnotePart.process(flags);

			if (endnotePart != null)
				endnotePart.process(flags);
		}

		return false;
	}

	/**
	 * The copy gets no note areas of its own; they are created for it on demand.
	 */
	@Override
	final DocumentPart cloneDetached()
	{
		ContainerEntity copy = (ContainerEntity) super.cloneDetached();
		copy.footnotePart = null;
		copy.endnotePart = null;
		copy.cachedExtent = Integer.MIN_VALUE;
		return copy;
	}

	/**
	 * Inserts a whole new set of columns, one per column of the section, after the last column of
	 * this set and returns the first column of the new set.
	 */
	@Override
	final ContainerNode cloneAndInsert() throws Exception
	{
		ContainerEntity previous = getLastColumn();
		ContainerEntity[] columns = cloneRows();

		for (ContainerEntity column : columns)
		{
			getOwner().insertNode(previous, (DocumentPart) null, column, true);
			previous = column;
		}

		return columns.length == 0 ? null : columns[0];
	}

	/**
	 * Columns for one set of the owning section. Every new column shares the first as set head.
	 */
	final ContainerEntity[] cloneRows()
	{
		int count = Math.max(1, ((LayoutSectionFormat) getOwner().getFrameProps()).getColumnsCount());
		ContainerEntity[] result = new ContainerEntity[count];

		for (int i = 0; i < result.length; i++)
		{
			result[i] = new ContainerEntity();
			result[i].firstColumn = result[0];
		}

		return result;
	}

	/**
	 * Footnote area of this column, or null when it has none.
	 */
	final FootnoteArea getFootnotePart() { return footnotePart; }

	/**
	 * The area follows this column as its container; a replaced area is detached.
	 */
	final void setFootnotePart(FootnoteArea value)
	{
		if (footnotePart != null)
			footnotePart.setContainer((ContainerNode) null);

		if (value != null)
			value.setContainer(this);

		footnotePart = value;
	}

	/**
	 * Endnote area of this column, or null when it has none.
	 */
	final EndnoteArea getEndnotePart() { return endnotePart; }

	final void setEndnotePart(EndnoteArea value)
	{
		if (endnotePart != null)
			endnotePart.setContainer((ContainerNode) null);

		if (value != null)
			value.setContainer(this);

		endnotePart = value;
	}

	/**
	 * First column of the set this column belongs to. A column that was not created as part of a
	 * set heads its own.
	 */
	final ContainerEntity getFirstColumn()
	{
		return firstColumn == null ? this : firstColumn;
	}

	/**
	 * Makes the column a further column of the set that first heads, or with null the head of a
	 * set of its own.
	 */
	final void link(ContainerEntity first)
	{
		firstColumn = first == this ? null : first;
	}

	/** A further column of a set, made by the layout rather than standing for one of its own. */
	final boolean isVirtual()
	{
		return getFirstColumn() != this;
	}

	/** Moves the parts laid out in the column down by delta (up when negative). */
	final void applyShift(int delta) throws Exception
	{
		for (DocumentPart child = getFirstChild(); child != null; child = child.getNextSibling())
			child.setTop(child.getTop() + delta);
	}

	final ContainerEntity getLastColumn()
	{
		ContainerEntity column = this;

		while (column != null && !column.isLastInSet())
			column = (ContainerEntity) column.getPrevious();

		return column;
	}

	private boolean isLastInSet()
	{
		ContainerEntity next = (ContainerEntity) getPrevious();
		return next == null || next.getFirstColumn() != getFirstColumn();
	}

	final boolean isFirstInRow()
	{
		ContainerEntity previous = (ContainerEntity) getNext();
		return previous == null || previous.getFirstColumn() != getFirstColumn();
	}

	/**
	 * Zero-based position of this column in its set.
	 */
	final int getColumnIndex()
	{
		int index = 0;

		for (ContainerEntity column = getFirstColumn(); column != null && column != this;
				column = (ContainerEntity) column.getPrevious())
			index++;

		return index;
	}

	/**
	 * The columns of this column's set, first to last.
	 */
	final ArrayList<ContainerEntity> getCells()
	{
		ArrayList<ContainerEntity> columns = new ArrayList<ContainerEntity>();

		for (ContainerEntity column = getFirstColumn(); column != null
				&& column.getFirstColumn() == getFirstColumn(); column = (ContainerEntity) column.getPrevious())
			columns.add(column);

		return columns;
	}

	/**
	 * Lowest content bottom over the columns of the set. Bottoms of 40 and 50 give 50; a set with
	 * only empty columns gives 0.
	 */
	static int computeLevel(ContainerEntity column) throws Exception
	{
		int height = 0;

		for (ContainerEntity c : column.getCells())
		{
			if (!c.isEmpty())
				height = Math.max(height, c.getLastChild().getBottom());
		}

		return height;
	}

	/**
	 * True when this set is the last set of columns of its section.
	 */
	final boolean isSectionStart()
	{
		DocumentPart last = getOwner() == null ? null : getOwner().getLastChild();
		return last instanceof ContainerEntity && ((ContainerEntity) last).getFirstColumn() == getFirstColumn();
	}

	/**
	 * True while the layout engine is working on this set of columns.
	 */
	final boolean isSuppressed()
	{
		LayoutEngine engine = getOwnerDocument() == null ? null : getOwnerDocument().getCurrentSection();
		return engine != null && engine.getCurrentNode() != null
				&& engine.getCurrentNode().getFirstColumn() == getFirstColumn();
	}

	/**
	 * Footnotes placed beneath the text fix the column heights: true when the section puts its
	 * footnotes there and a column of this set has a footnote area.
	 */
	final boolean isFixed()
	{
		if (getSettings().isDisabled()
				|| ((LayoutSectionFormat) getOwner().getFrameProps()).getLineNumberGap() != 1)
			return false;

		for (ContainerEntity column : getCells())
		{
			if (column.getFootnotePart() != null)
				return true;
		}

		return false;
	}

	/**
	 * A placeholder column keeps its place in the set while the section's text continues in
	 * the columns of the previous section.
	 */
	final boolean isPlaceholder() { return placeholder; }

	final void setPlaceholder(boolean value) { placeholder = value; }

	/**
	 * True when a column of the set, or one of its note areas, is no longer laid out.
	 */
	final boolean isBroken()
	{
		for (ContainerEntity column : getCells())
		{
			if (!column.isActive())
				return true;

			if (column.footnotePart != null && !column.footnotePart.isActive())
				return true;

			if (column.endnotePart != null && !column.endnotePart.isActive())
				return true;
		}

		return false;
	}

	/**
	 * Drops the cached drawing and the cached extent, so both are built again on next use.
	 */
	final void updateLayout()
	{
		setAps(null);
		cachedExtent = Integer.MIN_VALUE;
	}

	/**
	 * Sets the height of every column of the set.
	 */
	final void setRowHeight(int height) throws Exception
	{
		for (ContainerEntity column : getCells())
			column.setHeight(height);
	}

	/**
	 * Places the columns of this set side by side, each with its section width and followed by its
	 * spacing. The first set of a page starts at the page's top inset; a later set starts below the
	 * lowest column of the set before it. The set reaches down to the page's content bottom. With
	 * widths {100, 80}, spacing 10 and a left edge of 0, the first column spans 0 to 100 and the
	 * second starts at 110.
	 */
	final void resetBreaks() throws Exception
	{
		ContainerNode page = getContainer();
		LayoutSectionFormat properties = (LayoutSectionFormat) getOwner().getFrameProps();
		int[] widths = properties.getColumnWidths();
		int[] spacings = properties.getColumnOffsets();
		ContainerEntity first = getFirstColumn();
		int top = page.getRowWidth();

		DocumentPart before = first.getNext();
		if (before instanceof ContainerEntity && before.getContainer() == page)
		{
			for (ContainerEntity column : ((ContainerEntity) before).getCells())
				top = Math.max(top, column.getBottom());
		}

		int height = Math.max(0, page.getHeight() - page.getRowHeight() - top);
		int left = page.getLeftMargin();
		int num = 0;

		for (ContainerEntity column : first.getCells())
		{
			column.setLeft(left);
			if (widths != null && num < widths.length)
				column.setWidth(widths[num]);
			column.setTop(top);
			column.setHeight(height);
			left = column.getRight() + (spacings != null && num < spacings.length ? spacings[num] : 0);
			num++;
		}
	}

	/**
	 * First column of the next set of columns. Without crossSections the search stops at the end
	 * of this column's section. Columns that are not placed on a page are passed over.
	 */
	final ContainerEntity getNextRow(boolean crossSections)
	{
		DocumentPart part = getLastColumn().getPrevious();

		for (; part != null; part = part.getPrevious())
		{
			if (!crossSections && part.getOwner() != getOwner())
				return null;

			if (part.getContainer() != null)
				return (ContainerEntity) part;
		}

		return null;
	}

	/**
	 * The column after this one, or the first column of the next section when this is the last
	 * column of its section.
	 */
	final ContainerEntity getTailNode()
	{
		if (getPrevious() != null)
			return (ContainerEntity) getPrevious();

		LayoutTreeNode next = getOwner() == null ? null : getOwner().getPrev();
		return next == null ? null : (ContainerEntity) next.getFirstChild();
	}

	/**
	 * True when neither note area holds anything.
	 */
	final boolean isEmptyEnd()
	{
		return (footnotePart == null || footnotePart.isEmpty()) && (endnotePart == null || endnotePart.isEmpty());
	}

	/**
	 * Only the last set of a section that is followed by a continuous section can be balanced, and
	 * only when a column of the set ends with the section break. A column ending with a column or
	 * page break first rules it out.
	 */
	final boolean isBalanceable() throws Exception
	{
		if (!isSectionStart())
			return false;

		LayoutTreeNode next = getOwner().getPrev();
		if (next == null || ((LayoutSectionFormat) next.getFrameProps()).getSectionStart() != SectionStart.CONTINUOUS)
			return false;

		for (ContainerEntity column : getCells())
		{
			if (!column.isEmpty() && column.getLastChild().getPartType() == 32)
			{
				int kind = ((LineNode) column.getLastChild()).findLastSpan(true, true).getNodeKind();

				if (NodeKinds.isSectionKind(kind))
					return true;

				if (NodeKinds.isBreakKind(kind))
					return false;
			}
		}

		return false;
	}

	/**
	 * True when the nearest non-empty earlier column of the set ends with a break, which closes it
	 * to further content.
	 */
	final boolean isComplete() throws Exception
	{
		if (isFirstInRow())
			return false;

		ContainerEntity previous = (ContainerEntity) getNext();

		// Skips empty columns backwards, but never past the first column of the set.
		while (previous.isEmpty() && previous != previous.getFirstColumn())
			previous = (ContainerEntity) previous.getNext();

		if (previous.isEmpty() || previous.getLastChild().getPartType() != 32)
			return false;

		int kind = ((LineNode) previous.getLastChild()).findLastSpan(true, true).getNodeKind();
		return NodeKinds.isBreakKind(kind);
	}

	final boolean isLocked() { return locked; }

	/**
	 * Set while the notes of this column are being laid out.
	 */
	final void setLocked(boolean value) { locked = value; }

	/**
	 * First line found in this column or, when it is empty, in the following columns on the same
	 * page.
	 */
	final ElementNode getLeadingNode()
	{
		for (ContainerEntity column = this; column != null && column.getContainer() == getContainer();
				column = (ContainerEntity) column.getPrevious())
		{
			if (column.getFirstChild() != null)
				return (ElementNode) column.getFirstChild();
		}

		return null;
	}

	/**
	 * A node can be taken as a note anchor only while it is still attached to an owner.
	 */
	static boolean isSelectable(ElementBase node)
	{
		return node != null && node.getOwner() != null;
	}

	private FootnoteArea footnotePart;
	private EndnoteArea endnotePart;
	private ContainerEntity firstColumn;
	private int cachedExtent = Integer.MIN_VALUE;
	private boolean locked;
	private boolean placeholder;
}
