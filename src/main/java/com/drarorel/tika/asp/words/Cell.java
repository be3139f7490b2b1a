package com.drarorel.tika.asp.words;

/**
 * Represents a cell in a table.
 */
public class Cell extends CompositeNode<Node> implements RevisionTrackable, CellAttrStore
{
    /**
     * Initializes a new instance of the Cell class.
     */
    public Cell(DocumentBase doc)
    {
        this(doc, new CellProperties());
    }

    /**
     * Creates Cell and assigns specified CellProperties instance to it.
     */
    Cell(DocumentBase doc, CellProperties cellPr)
    {
        super(doc);

        // The given instance is stored as-is, so the caller and this cell share it.
        mCellAttributes = cellPr;
    }

    /**
     * Gets type of this node.
     */
    @Override
    public int getNodeType()
    {
        return NodeType.CELL;
    }

    /**
     * Gets the next cell in the row.
     * If this cell is the last cell in the row then null is returned.
     */
    final Cell getCellCopy()
    {
        // Returns the next composite sibling cast to Cell. At the end of the row this is null.
        return (Cell) getNextCompositeNode();
    }

    /**
     * Retrieves the parent Row object for this cell.
     */
    public Row getParentRow()
    {
        return (Row) getOuterParentNode();
    }

    /**
     * Retrieves the first paragraph in the cell.
     */
    public Paragraph getFirstParagraph()
    {
        return (Paragraph) getChild(NodeType.PARAGRAPH, 0, false);
    }

    /**
     * Retrieves the last paragraph in the cell.
     */
    public Paragraph getLastParagraph()
    {
        return (Paragraph) getChild(NodeType.PARAGRAPH, -1, false);
    }

    /**
     * Returns true if this cell is the first cell of the parent row.
     */
    public boolean isFirstCell()
    {
        return (getParentRow() != null && this == getParentRow().getFirstCell()) ? true : false;
    }

    /**
     * Returns true if this cell is the last cell of the parent row.
     */
    public boolean isLastCell()
    {
        return (getParentRow() != null && this == getParentRow().getLastCell()) ? true : false;
    }

    /**
     *  Calculates the index of the cell in the parent row. -1 if parent row is null.
     */
    /**
     * The next cell of the row, or null for the last one.
     */
    final Cell getNextCell() {
        return (Cell) getNextSibling();
    }

    final int getCellIndexInRow()
    {
        // Returns -1 for a detached cell. Otherwise the index counts only significant children of
        // the row.
        Row row = getParentRow();
        if (row != null)
            return row.indexOfSignificantChild(this, true);
        else
            return -1;
    }

    final int getRowIndex()
    {
        if (getParentRow() != null)
            return getParentRow().getRowIndex();
        else
            return -1;
    }

    /**
     * Allows to change formatting for the cell.
     */
    public CellFormat getCellFormat()
    {
        // Created lazily and reset on clone.
        if (mCellFormat == null) mCellFormat = new CellFormat(this);
        return mCellFormat;
    }

    private CellFormat mCellFormat;

    /**
     * Retrieves the Paragraphs collection that contains all paragraphs in the cell.
     */
    public ParagraphCollection getParagraphs()
    {
        if (mParagraphCollection == null) mParagraphCollection = new ParagraphCollection(this);
        return mParagraphCollection;
    }

    private ParagraphCollection mParagraphCollection;

    /**
     * Retrieves the Tables collection that contains all nested tables in the cell.
     */
    public TableCollection getTables()
    {
        if (mTableCollection == null) mTableCollection = new TableCollection(this);
        return mTableCollection;
    }

    private TableCollection mTableCollection;

    /**
     * Provides access to the formatting for the cell.
     * This is an internal API for implementation. The cell formatting is normally accessed through Cell.CellFormat property.
     */
    final CellProperties getCellAttributes()
    {
        return mCellAttributes;
    }

    final void setCellAttributes(CellProperties value)
    {
        mCellAttributes = value;
    }

    private CellProperties mCellAttributes;

    /**
     * Overrides the base implementation to return a Cell.
     */
    @Override
    final Node deepCloneWith(boolean isForUpdate, NodePairListener options)
    {
        Cell cellClone = (Cell) super.deepCloneWith(isForUpdate, options);
        // Attributes are deep-cloned, so edits to the clone do not reach the source cell. The
        // cached wrappers were created for the source cell and are reset, so the clone builds its
        // own on first access.
        cellClone.mCellAttributes = (CellProperties) mCellAttributes.deepClone();
        cellClone.mCellFormat = null;
        cellClone.mParagraphCollection = null;
        cellClone.mTableCollection = null;
        return cellClone;
    }

    /**
     * Accepts a visitor.
     */
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception
    {
        return this.acceptCore(visitor);
    }

    /**
     * Implementation of the visitor acceptor.
     */
    @Override
    final int visitStart(DocumentVisitor visitor) throws Exception {
		return visitor.visitCellStart(this);
	}

    /**
     * Implementation of the visitor acceptor.
     */
    @Override
    final int visitEnd(DocumentVisitor visitor) throws Exception {
		return visitor.visitCellEnd(this);
	}

    /**
     * Ensures that this cell contains at least one paragraph.
     */
    public void ensureMinimum() throws Exception
    {
        StyleUtils.ensureMinimum(this);
    }

    /**
     * Determines whether the specified node can be a child of this node.
     */
    @Override
    final boolean isValidChild(Node node)
    {
        return com.drarorel.tika.asp.words.NodeUtils.isStructuralNode(node);
    }

    /**
     * Calculates the index of the cell in the parent row accounting horizontally merged cells.
     */
    final int getCellIndexInRowWithMerge()
    {
        Row row = getParentRow();
        if (row == null)
            return -1;

        // Counting starts at -1, and a cell whose horizontal merge is PREVIOUS is not counted. It
        // gets the index of the cell it merges into. For cells A, B (PREVIOUS) and C, the results
        // are A=0, B=0 and C=1.
        int index = -1;
        Cell cell = row.getFirstCell();
        while (true)
        {
            if (cell == null)
                break;

            if (cell.getCellFormat().getHorizontalMerge() != CellMerge.PREVIOUS) index++;

            if (cell == this)
                return index;

            Cell testingCell = cell;
            cell = (Cell) testingCell.getNextCompositeNode();
        }

        return -1;
    }

    // ==== Cell attributes

    /**
     * [For internal use.]
     * Gets a cell attribute value without fetch logic.
     */
	@Override
	@ReservedForInternalUse
	@Deprecated
    public Object getDirectCellAttr(int key)
    {
        // Reads only the value set on this cell, with no table style, row or default fallback.
        return mCellAttributes.getOwn(key);
    }

	/**
	* [For internal use.]
	* Gets a cell attribute with full fetch logic.
	*/
	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchCellAttr(final int key) {
		// Lookup order is the cell's own value, then the table style, then the mapped row
		// attribute, then the CellProperties default. An own value that is an inherited complex
		// attribute is treated as if it were absent.
		Object value = mCellAttributes.getOwn(key);

		if (value == null) return fetchInheritedCellAttr(key);

		ComplexAttributeHolder complexAttr = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(value, ComplexAttributeHolder.class);
		if (complexAttr != null && complexAttr.isInheritedComplexAttr()) {
			return fetchInheritedCellAttr(key);
		}

		return value;
	}

	/**
	* [For internal use.]
	* Fetches an inherited cell attribute.
	*/
	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchInheritedCellAttr(final int key) {
		// The table style takes precedence over the row.
		Object value = fetchTableStyleAttr(key);
		if (value != null) return value;

		if (this.getParentRow() != null) {
			final RowAccess row = this.getParentRow();
			switch (key) {
				case 3070:
					return row.fetchRowAttr(4300);
				case 3080:
					return row.fetchRowAttr(4310);
				case 3090:
					return row.fetchRowAttr(4020);
				case 3100:
					return row.fetchRowAttr(4320);
				case 3110:
					// The first row reads 4050, and any other row reads 4090, which 3130 also
					// reads for rows that are not last.
					return row.fetchRowAttr(this.getParentRow().isFirstRow() ? 4050 : 4090);
				case 3120:
					// The first cell reads 4060, and any other cell reads 4100, which 3140 also
					// reads for cells that are not last.
					return row.fetchRowAttr(this.isFirstCell() ? 4060 : 4100);
				case 3130:
					return row.fetchRowAttr(this.getParentRow().isLastRow() ? 4070 : 4090);
				case 3140:
					return row.fetchRowAttr(this.isLastCell() ? 4080 : 4100);
			}
		}

		// This default is also returned when the cell has no parent row, or when the key has no
		// row mapping.
		return CellProperties.getDefaultAttr(key);
	}

	/**
	* [For internal use.]
	* Sets a cell attribute in this collection.
	*/
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setCellAttr(final int key, final Object value) {
		mCellAttributes.setLocal(key, value);
	}

	/**
	* [For internal use.]
	* Removes all direct cell attributes in this collection.
	*/
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void clearCellAttrs() {
		mCellAttributes.clear();
	}

	private Object fetchTableStyleAttr (final int attrId) {
		// A cell with no row or no table has no table style, so the lookup falls through to the
		// row and then the defaults.
		if (this.getParentRow() == null || this.getParentRow().getParentTable() == null) {
			return null;
		}

		TableStyle tableStyle = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(this.getParentRow().getParentTable().getStyle(), TableStyle.class);
		if (tableStyle != null) {
			return tableStyle.fetchCellAttr(attrId);
		}

		return null;
	}

	// ==== Revision properties

	/**
	* [For internal use.]
	* Value of the ct_TrackRevision 'w:ins'.
	*/
	@Override
	@ReservedForInternalUse
	@Deprecated
	public InsertDeleteRevision getInsertRevision() {
		return mCellAttributes.getInsertRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setInsertRevision(final InsertDeleteRevision value) {
		mCellAttributes.setLocal(14, value);
	}

	/**
	* [For internal use.]
	* Value of the ct_TrackRevision 'w:del'.
	*/
	@Override
	@ReservedForInternalUse
	@Deprecated
	public InsertDeleteRevision getDeleteRevision() {
		return mCellAttributes.getDeleteRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setDeleteRevision(final InsertDeleteRevision value) {
		mCellAttributes.setLocal(12, value);
	}

	/**
	* [For internal use.]
	* Value of the ct_TrackMoveBookmark 'w:moveFrom'.
	*/
	@Override
	@ReservedForInternalUse
	@Deprecated
	public MoveRevision getMoveFromRevision() {
		return mCellAttributes.getMoveFromRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setMoveFromRevision(final MoveRevision value) {
		mCellAttributes.setLocal(13, value);
	}

	/**
	* [For internal use.]
	* Value of the ct_TrackMoveBookmark 'w:moveTo'.
	*/
	@Override
	@ReservedForInternalUse
	@Deprecated
	public MoveRevision getMoveToRevision() {
		return mCellAttributes.getMoveToRevision();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setMoveToRevision(final MoveRevision value) {
		mCellAttributes.setLocal(15, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void removeMoveRevisions() {
		// These are the same keys that setMoveFromRevision and setMoveToRevision write.
		mCellAttributes.remove(13);
		mCellAttributes.remove(15);
	}

	/**
	* Returns a copy of the cell attributes including the inherited ones.
	*/
	final CellProperties getCellAttributesCopy(final boolean applyTableStyle) {
		final CellProperties copy = new CellProperties();

		// Inherited values are written first, then the table style is applied, then the cell's own
		// attributes are copied. Each step writes after the one before it.
		this.copyInheritedAttr(3120, copy);
		this.copyInheritedAttr(3140, copy);
		this.copyInheritedAttr(3110, copy);
		this.copyInheritedAttr(3130, copy);
		this.copyInheritedAttr(3090, copy);
		this.copyInheritedAttr(3100, copy);
		this.copyInheritedAttr(3070, copy);
		this.copyInheritedAttr(3080, copy);

		if (applyTableStyle) {
			// Unlike fetchTableStyleAttr, this line does not check for null. With applyTableStyle
			// true, the cell must be in a row that belongs to a table.
			TableStyle tableStyle = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(this.getParentRow().getParentTable().getStyle(), TableStyle.class);
			if (tableStyle != null) {
				tableStyle.buildCellProps().copyAllWithDefaultsTo(copy);
			}
		}

		this.mCellAttributes.copyAllWithDefaultsTo(copy);

		return copy;
	}

	private void copyInheritedAttr (final int attrId, final CellProperties copy) {
		// This uses only the inherited value and ignores any value set directly on the cell.
		copy.setLocal(attrId, this.fetchInheritedCellAttr(attrId));
	}
}
