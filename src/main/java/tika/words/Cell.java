package tika.words;

import tika.words.internal.CollectionUtil;

/**
 * A table cell.
 */
public class Cell extends CompositeNode<Node> implements RevisionTrackable, CellAttributes
{
	/**
	 * Creates a cell in the specified document.
	 */
	public Cell(DocumentBase doc)
	{
		this(doc, new CellProperties());
		return;
	}

	/**
	 * The given properties object is stored as is, not copied, so later changes to it affect this
	 * cell.
	 */
	Cell(DocumentBase doc, CellProperties cellPr)
	{
		super(doc);
		cellAttrs = cellPr;
		return;
	}

	@Override
	public int getNodeType()
	{
		return 7;
	}

	final Cell getNextCell()
	{
		return (Cell) getNextCompositeNode();
	}

	/**
	 * Gets the row that contains this cell.
	 */
	public Row getParentRow()
	{
		return (Row) getOutermostParentNode();
	}

	/**
	 * Gets the first paragraph in the cell.
	 */
	public Paragraph getFirstParagraph()
	{
		return (Paragraph) getChild(8, 0, false);
	}

	/**
	 * Gets the last paragraph in the cell.
	 */
	public Paragraph getLastParagraph()
	{
		return (Paragraph) getChild(8, -1, false);
	}

	/**
	 * Returns true if this is the first cell in a row.
	 */
	public boolean isFirstCell()
	{
		return getParentRow() != null && this == getParentRow().getFirstCell();
	}

	/**
	 * Returns true if this is the last cell in a row.
	 */
	public boolean isLastCell()
	{
		return getParentRow() != null && this == getParentRow().getLastCell();
	}

	/**
	 * Gets the position of this cell in the parent row, or -1 without a parent row.
	 */
	final int getColumnIndex()
	{
		Row parentRow;
		if ((parentRow = getParentRow()) != null)
		{
			return parentRow.getSignificantIndexOf(this, true);
		}
		return -1;
	}

	/**
	 * Gets the position of the parent row in the parent table, or -1 without a parent row.
	 */
	final int getRowIndex()
	{
		return getParentRow() != null ? getParentRow().getIndexInTable() : -1;
	}

	/**
	 * Provides access to the cell formatting.
	 */
	public CellFormat getCellFormat()
	{
		// The wrapper is created once and cached. The clone below drops it so a copy never reuses
		// this cell's wrapper.
		if (cellFormat == null)
		{
			cellFormat = new CellFormat(this);
		}
		return cellFormat;
	}

	private CellFormat cellFormat;

	/**
	 * Returns a collection of paragraphs that are immediate children of the cell.
	 */
	public ParagraphCollection getParagraphs()
	{
		if (paragraphCollection == null)
		{
			paragraphCollection = new ParagraphCollection(this);
		}
		return paragraphCollection;
	}

	private ParagraphCollection paragraphCollection;

	/**
	 * Returns a collection of tables that are immediate children of the cell.
	 */
	public TableCollection getTables()
	{
		if (tableCollection == null)
		{
			tableCollection = new TableCollection(this);
		}
		return tableCollection;
	}

	private TableCollection tableCollection;

	final CellProperties getCellAttrs()
	{
		return cellAttrs;
	}

	private CellProperties cellAttrs;

	final void setCellAttrs(CellProperties value)
	{
		cellAttrs = value;
	}

	@Override
	final Node cloneInternal(boolean isCloneChildren, NodeCopyOptions options)
	{
		// Attributes are deep-cloned so edits to the copy do not reach the original. The cached
		// wrappers are cleared so they are rebuilt for the copy.
		Cell cell = (Cell) super.cloneInternal(isCloneChildren, options);
		cell.cellAttrs = (CellProperties) cellAttrs.deepClone();
		cell.cellFormat = null;
		cell.paragraphCollection = null;
		cell.tableCollection = null;
		return cell;
	}

	/**
	 * Allows an object to control its own visits by the specified document visitor.
	 */
	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception
	{
		return acceptCore(visitor);
	}

	@Override
	final int getVisitorPreAction(DocumentVisitor visitor) throws Exception
	{
		return visitor.visitCellStart(this);
	}

	@Override
	final int getVisitorPostAction(DocumentVisitor visitor) throws Exception
	{
		return visitor.visitCellEnd(this);
	}

	/**
	 * Ensures that the cell contains the minimum required elements.
	 */
	public void ensureMinimum() throws Exception
	{
		StyleUtils.ensureCellMinimum(this);
		return;
	}

	@Override
	final boolean canContain(Node child)
	{
		return NodeUtils.isValidCellChild(child);
	}

	/**
	 * Index of this cell among the cells of its row that are not merged into a previous one.
	 */
	final int getMergedColumnIndex()
	{
		Row parentRow;
		if ((parentRow = getParentRow()) == null)
		{
			return -1;
		}
		// Cells whose horizontal merge value is 2 do not advance the index. For example, merge
		// values [1, 2, 0] give indexes 0, 0, 1.
		int index = -1;
		for (Cell fc = parentRow.getFirstCell(); fc != null; fc = fc.getNextCell())
		{
			if (fc.getCellFormat().getHorizontalMerge() != 2)
			{
				index++;
			}
			if (fc == this)
			{
				return index;
			}
		}
		// This is reached only when the cell is not among its parent row's cells.
		return -1;
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public Object getDirectCellAttr(int key)
	{
		return cellAttrs.getAttr(key);
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public Object fetchCellAttr(int key)
	{
		Object obj;
		if ((obj = cellAttrs.getAttr(key)) == null)
		{
			return fetchInheritedCellAttr(key);
		}
		ComplexAttribute ca;
		// A directly set value is used unless it is a complex attribute flagged as inherited,
		// which defers to the same lookup as an absent value.
		if ((ca = CollectionUtil.asType(obj, ComplexAttribute.class)) != null && ca.isInheritedComplexAttr())
		{
			return fetchInheritedCellAttr(key);
		}
		return obj;
	}

	/**
	 * Cell attribute from the table style, else inherited from the parent row, else the default.
	 */
	@ReservedForInternalUse
	@Deprecated
	@Override
	public Object fetchInheritedCellAttr(int key)
	{
		Object obj;
		// Lookup order is the table style, then the parent row, then the built-in default.
		if ((obj = fetchStyleCellAttr(key)) != null)
		{
			return obj;
		}
		if (getParentRow() != null)
		{
			Row row = getParentRow();
			// For the first and last rows and cells, the row supplies different keys than for
			// inner ones. Inner rows share 4090 and inner cells share 4100. A row value of null is
			// returned as is and does not fall through to the default.
			switch (key)
			{
			case 3070:
				return row.fetchRowAttr(4300);
			case 3080:
				return row.fetchRowAttr(4310);
			case 3090:
				return row.fetchRowAttr(4020);
			case 3100:
				return row.fetchRowAttr(4320);
			case 3110:
				return row.fetchRowAttr(getParentRow().isFirstRow() ? 4050 : 4090);
			case 3120:
				return row.fetchRowAttr(isFirstCell() ? 4060 : 4100);
			case 3130:
				return row.fetchRowAttr(getParentRow().isLastRow() ? 4070 : 4090);
			case 3140:
				return row.fetchRowAttr(isLastCell() ? 4080 : 4100);
			default:
				break;
			}
		}
		return CellProperties.getDefaultAttr(key);
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public void setCellAttr(int key, Object value)
	{
		cellAttrs.setAttr(key, value);
		return;
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public void clearCellAttrs()
	{
		cellAttrs.clear();
		return;
	}

	private Object fetchStyleCellAttr(int attrId)
	{
		// Returns null without a parent row, without a parent table, or when the table's style is
		// not a TableStyle.
		if (getParentRow() != null && getParentRow().getParentTable() != null)
		{
			TableStyle ts;
			if ((ts = CollectionUtil.asType(getParentRow().getParentTable().getStyle(), TableStyle.class)) == null)
			{
				// Table doesn't have a style.
				return null;
			}
			return ts.getCellAttr(attrId, this);
		}
		return null;
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public InsertDeleteRevision getInsertRevision()
	{
		return cellAttrs.getInsertRevision();
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public void setInsertRevision(InsertDeleteRevision value)
	{
		cellAttrs.setAttr(14, value);
		return;
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public InsertDeleteRevision getDeleteRevision()
	{
		return cellAttrs.getDeleteRevision();
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public void setDeleteRevision(InsertDeleteRevision value)
	{
		cellAttrs.setAttr(12, value);
		return;
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public MoveRevision getMoveFromRevision()
	{
		return cellAttrs.getMoveFromRevision();
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public void setMoveFromRevision(MoveRevision value)
	{
		cellAttrs.setAttr(13, value);
		return;
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public MoveRevision getMoveToRevision()
	{
		return cellAttrs.getMoveToRevision();
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public void setMoveToRevision(MoveRevision value)
	{
		cellAttrs.setAttr(15, value);
		return;
	}

	@ReservedForInternalUse
	@Deprecated
	@Override
	public void removeMoveRevisions()
	{
		// Only the two move revisions are removed. Insert and delete revisions (12, 14) stay.
		cellAttrs.remove(13);
		cellAttrs.remove(15);
		return;
	}

	final CellProperties collectCellAttrs(boolean flag)
	{
		CellProperties yd;
		TableStyle ts;
		yd = new CellProperties();
		// Inherited values are written first, the table style next, and the cell's own attributes
		// last, so the cell's own settings are applied after everything else.
		copyInheritedAttr(3120, yd);
		copyInheritedAttr(3140, yd);
		copyInheritedAttr(3110, yd);
		copyInheritedAttr(3130, yd);

		copyInheritedAttr(3090, yd);
		copyInheritedAttr(3100, yd);

		copyInheritedAttr(3070, yd);
		copyInheritedAttr(3080, yd);

		// Apply the table style cell properties when requested.
		if (flag == true && (ts = CollectionUtil.asType(getParentRow().getParentTable().getStyle(), TableStyle.class)) != null)
		{
			ts.applyCellAttrs(this, yd);
		}

		cellAttrs.copyAttrsTo((AttrContainer) yd);
		return yd;
	}

	private void copyInheritedAttr(int attrId, CellProperties dataTo)
	{
		dataTo.setAttr(attrId, fetchInheritedCellAttr(attrId));
		return;
	}
}
