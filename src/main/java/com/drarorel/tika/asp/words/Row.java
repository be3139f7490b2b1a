package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 Represents a row in a table.
 */
public class Row extends CompositeNode<Cell> implements RevisionTrackable, RowAccess {
	/**
	 Creates a new row.

	 @param doc The parent document.
	 */
	public Row(DocumentBase doc) {
		this(doc, PropertyCollection.createDefault());
	}

	Row(DocumentBase doc, PropertyCollection rowProps) {
		super(doc);
		rowProperties = rowProps;
	}

	/**
	 Gets the type of the node.
	 */
	@Override
	public int getNodeType() {
		return NodeType.ROW;
	}
	/**
	 Gets the table that contains this row.
	 */
	public Table getParentTable() {
		// getRowIndex treats a null result as a detached row. isFirstRow, isLastRow and
		// isHeadingRow dereference this result without a check, so they need the row to be inside
		// a table.
		return (Table)getOuterParentNode();
	}

	/**
	 Returns true if this is the first row of the table.
	 */
	public boolean isFirstRow() {
		return this == getParentTable().getFirstRow();
	}

	/**
	 Returns true if this is the last row of the table.
	 */
	public boolean isLastRow() {
		return this == getParentTable().getLastRow();
	}

	/**
	 Contiguous set of heading rows.
	 */
	final boolean isHeadingRow() {
		// Recursive check. A row is a heading row only if it and every earlier row back to the
		// first have heading format. Any gap ends the heading block, and the recursion depth grows
		// with the row's position.
		if (!getRowFormat().getHeadingFormat()) return false;
		if (!isFirstRow() && !((Row)getPreviousCompositeNode()).isHeadingRow()) return false;
		return true;
	}

	/**
	 Gets the next row.
	 */
	final Row getNextRow() {
		return (Row)getNextCompositeNode();
	}

	/**
	 Gets an immediate parent row's index within the parent table.
	 @return The 0-based index of the row in the parent table, -1 if this instance does not have a parent table.
	 */
	final int getRowIndex() {
		Table parentTable;
		if ((parentTable = getParentTable()) != null)
			return parentTable.indexOfSignificantChild(this, true);

		return -1;
	}

	/**
	 Gets the first cell in the row.
	 */
	public Cell getFirstCell() {
		return (Cell)getFirstNonBlankCompositeChild();
	}

	/**
	 Gets the last cell in the row.
	 */
	public Cell getLastCell() {
		return (Cell)getLastNonBlankCompositeChild();
	}

	/**
	 Gets cells collection.
	 */
	public CellCollection getCells() {
		// Created lazily and cached. deepCloneWith clears this cache so that a clone never shares
		// a collection bound to the original row.
		if (cells == null)
			cells = new CellCollection(this);

		return cells;
	}

	/**
	 Provides access to the formatting properties of the row.
	 */
	public RowFormat getRowFormat() {
		// Cached like the cells collection. The RowFormat reads and writes through this row, so a
		// clone must build its own.
		if (rowFormat == null)
			rowFormat = new RowFormat(this);

		return rowFormat;
	}

	final PropertyCollection getRowProperties() {
		return rowProperties;
	}

	final void setRowProperties(PropertyCollection rowProperties) {
		this.rowProperties = rowProperties;
	}

	final void normalizeStyle() {
		// Only rows with a local 4005 entry are checked. Rows that inherit their style are left
		// untouched.
		if (!rowProperties.containsKey(4005)) return;

		Style s = getDocument().getStyles().getByIndex(rowProperties.getStyleIndex(), false);
		// Resets the style index when the referenced style is missing or is not a table style
		if (s == null || s.getType() != StyleType.TABLE)
			rowProperties.setStyleIndex(11);
	}

	/**
	 Another parented object must clone the properties as well.
	 */
	@Override
	final Node deepCloneWith(boolean deep, NodePairListener listener) {
		// Properties are deep-cloned so that edits to the clone don't alter the source row. The
		// cached wrappers are reset because they still point at the source row.
		Row row;
		(row = (Row)super.deepCloneWith(deep, listener)).rowProperties = (PropertyCollection)rowProperties.deepClone();
		//clean up the cache for the new row
		row.rowFormat = null;
		row.cells = null;
		return row;
	}

	/**
	 Keys a row holds for itself (its trPr): revision marks, tblHeader, trHeight, wBefore, wAfter,
	 cantSplit, hidden, divId, gridBefore, gridAfter and its preferred width. Rows of one table may
	 differ in these. Sorted, as equalsExcept searches it.
	 */
	private static final int[] ROW_KEYS = {12, 14, 4040, 4120, 4250, 4251, 4260, 4360, 4520, 5015, 5104, 5105, 5108};

	/**
	 Determines whether the formatting properties of the row are equivalent to those of the specified row.
	 */
	final boolean hasSameFormatting(Row row) {
		// Properties other than the row's own must match first. Without text wrapping, the first
		// paragraphs of the first cells are compared too, but only when both rows have a first cell and both cells have a
		// paragraph. Otherwise, matching properties alone return true.
		if (!rowProperties.equalsExcept(row.rowProperties, ROW_KEYS))
			return false;

		if (!rowProperties.isFloating())
		{
			Cell cell1 = getFirstCell();
			Cell cell2 = row.getFirstCell();
			if (NodeUtils.bothNotNull(cell1, cell2)) {
				Paragraph p1 = (Paragraph)cell1.getChild(NodeType.PARAGRAPH, 0, true);
				Paragraph p2 = (Paragraph)cell2.getChild(NodeType.PARAGRAPH, 0, true);
				if (NodeUtils.bothNotNull(p1, p2))
					return p1.buildParaProps(9).isEqualTo(p2.buildParaProps(9));
			}
		}
		return true;
	}

	/**
	 Takes the current cell and the rest of the siblings after it and moves them to a new table.
	 */
	final void splitTableAtRow() throws Exception {
		// The new table is inserted directly after the old one so that the moved rows keep their
		// document order. If this is the first row, the old table is left with no rows.
		Table oldTable = getParentTable();
		//create a new empty table after the parent
		Table newTable = new Table(oldTable.getDocument());
		oldTable.getParentNode().insertAfter(newTable, oldTable);

		//iterate for rest siblings of parent cell and move them into new table
		Node currentRow = this;
		while (currentRow != null) {
			// The next sibling is read before remove(), because a detached row no longer links to
			// its siblings.
			Node nextRow = currentRow.getNextSibling();
			currentRow.remove();
			newTable.appendNode(currentRow);
			currentRow = nextRow;
		}
	}

	/**
	 Calls the corresponding visitor method.
	 */
	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception {
		return acceptCore(visitor);
	}
	/**
	 Calls the corresponding visitor's visitor function.
	 */
	@Override
	final int visitStart(DocumentVisitor visitor) throws Exception {
		return visitor.visitRowStart(this);
	}
	/**
	 Calls the corresponding visitor's visitor function.
	 */
	@Override
	final int visitEnd(DocumentVisitor visitor) throws Exception {
		return visitor.visitRowEnd(this);
	}

	@Override
	public String getText() {
		return super.getText();
	}

	/**
	 Ensures that the row contains all necessary child nodes and attributes.
	 */
	public void ensureMinimum() throws Exception {
		Cell firstCell;

		//If the row has no cells then create one
		if ((firstCell = getFirstCell()) == null)
			firstCell = (Cell)appendChild(new Cell(getDocument()));

		//Make sure the cell has at least one block inside and return end of the cell
		firstCell.ensureMinimum();
	}

	@Override
	final String getOwnText() {
		return ControlChar.CELL;
	}

	@Override
	final boolean isValidChild(Node child) {
		return child.getNodeType() == NodeType.CELL || com.drarorel.tika.asp.words.NodeUtils.isAnyLevelNode(child);
	}

	/**
	 Copies the cell properties of this row to the cells of the specified collection.
	 */
	final void copyCellProperties(CellCollection targetCells) {
		getCells().getCount();
		targetCells.getCount();

		// The loop runs over the target's cells, so this row needs at least as many cells as the
		// target. A source cell without attributes leaves the matching target cell unchanged.
		for (int i = 0; i < targetCells.getCount(); i++) {
			//If the cell attributes exist for this cell being copied from
			AttrCollection a;
			if ((a = getCells().get(i).getCellAttributes()) != null)
				//Clone the cell attributes to the other cell
				targetCells.get(i).setCellAttributes((CellProperties)a.deepClone());
		}
	}

	/**
	 Clears paragraph properties that are unsuitable when rows are copied between tables.
	 */
	final void clearParagraphProperties() {
		for (Paragraph p : (Iterable<Paragraph>)getChildNodes(NodeType.PARAGRAPH, true))
			p.getParagraphProperties().clearAttributes();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
    public Object getDirectRowAttr(int id) { return rowProperties.getOwn(id); }
	/**
	 * Lookup order is the row's own properties, then the parent table's TableStyle, then the
	 * defaults from PropertyCollection.
	 */
	@Override
	@ReservedForInternalUse
	@Deprecated
    public Object fetchRowAttr(int id) { Object val; return (val = rowProperties.get(id)) != null ? val : fetchInheritedRowAttr(id); }
	@Override
	@ReservedForInternalUse
	@Deprecated
    public Object fetchInheritedRowAttr(int id) {
        // Falls back to defaults when the row has no parent table or when the table's style is not
        // a TableStyle.
        TableStyle ra;
        if (getParentTable() != null && (ra = NodeUtils.asType(getParentTable().getStyle(), TableStyle.class)) != null)
            return ra.getRowProperties().getValueOrDefault(id);

        return PropertyCollection.getDefaultAttr(id);
    }
	@Override
	@ReservedForInternalUse
	@Deprecated
    public void setRowAttr(int id, Object value) { rowProperties.setLocal(id, value); }
	@Override
	@ReservedForInternalUse
	@Deprecated
    public void clearRowAttrs() { rowProperties.clear(); }

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void resetToDefaultAttrs() throws Exception
    {
        rowProperties.resetToDefaultAttrs();
    }

    // Looks up the given attribute directly on the row, then on the parent table's style
    final boolean hasRowAttribute(int id) {
        Object o;
        if ((o = getDirectRowAttr(id)) != null)
            return true;

        TableStyle ra;
        return (ra = NodeUtils.asType(getParentTable().getStyle(), TableStyle.class)) != null && (o = ra.getRowProperties().get(id)) != null;
    }

	final int getStartIndex() {
		return startIndex;
	}

	final void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	final int getEndIndex() {
		return endIndex;
	}

	final void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	private int startIndex, endIndex;

	@Override
	@ReservedForInternalUse
	@Deprecated
    public InsertDeleteRevision getInsertRevision()
    {
        return rowProperties.getInsertRevision();
    }
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setInsertRevision(InsertDeleteRevision value)
    {
        // Revision setters store their values under identifiers 12–15. removeMoveRevisions relies
        // on 13 and 15 being the move entries.
        rowProperties.setLocal(14, value);
    }
	@Override
	@ReservedForInternalUse
	@Deprecated
	public InsertDeleteRevision getDeleteRevision()
    {
        return rowProperties.getDeleteRevision();
    }
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setDeleteRevision(InsertDeleteRevision value)
    {
        rowProperties.setLocal(12, value);
    }
	@Override
	@ReservedForInternalUse
	@Deprecated
	public MoveRevision getMoveFromRevision()
    {
        return rowProperties.getMoveFromRevision();
    }
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setMoveFromRevision(MoveRevision value)
    {
        rowProperties.setLocal(13, value);
    }
	@Override
	@ReservedForInternalUse
	@Deprecated
	public MoveRevision getMoveToRevision()
    {
        return rowProperties.getMoveToRevision();
    }
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setMoveToRevision(MoveRevision value)
    {
        rowProperties.setLocal(15, value);
    }
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void removeMoveRevisions() {
		// Removes only the move-from and move-to entries. Insert and delete revisions (14, 12)
		// stay.
		rowProperties.remove(13);
		rowProperties.remove(15);
	}

	private RowFormat rowFormat; // = null
	private CellCollection cells; // = null
	private PropertyCollection rowProperties;
}
