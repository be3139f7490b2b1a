package tika.words;

import java.util.Iterator;

/**
 * Represents a row in a table.
 */
public class Row extends CompositeNode<Cell> implements RevisionTrackable,
        RowAttributeHolder {
    /**
     * Creates a new row.
     *
     * @param doc The document to which the row belongs.
     */
    public Row(DocumentBase doc) {
        // Every public row starts with its own fresh row property collection, so two new rows
        // never share formatting state.
        this(doc, PropertyCollection.createRowProps());
    }

    /**
     * The row keeps the given collection as is; callers that pass a shared collection will see
     * changes from either side.
     */
    Row(DocumentBase doc, PropertyCollection rowProps) {
        super(doc);
        m_RowProps = rowProps;
    }

    /**
     * Gets the node type of this node.
     */
    @Override
    public int getNodeType() {
        return 6;
    }

    /**
     * Gets the parent table of this row.
     */
    public Table getParentTable() {
        // The cast assumes the parent composite is a table. The result is null when the row has
        // not been inserted anywhere.
        return (Table) getParentCompositeNode();
    }

    /**
     * Determines if this row is the first row of a table.
     *
     * @return True if this row is the first row of a table.
     */
    public boolean isFirstRow() {
        // Compares by reference, so a row with identical content in another position is not
        // treated as the first row.
        return this == getParentTable().getFirstRow();
    }

    /**
     * Determines if this row is the last row of a table.
     *
     * @return True if this row is the last row of a table.
     */
    public boolean isLastRow() {
        return this == getParentTable().getLastRow();
    }

    /**
     * Indicates whether this row is a heading row.
     */
    final boolean isHeadingRow() {
        // A row counts as a heading only if it has the heading flag and every row before it, back
        // to the first row, is also a heading. One non-heading row in between ends the heading
        // block.
        if (!getRowFormat().getHeadingFormat())
            return false;

        // The recursion walks back one row at a time. A table whose first N rows are headings
        // costs N calls for the Nth row.
        return (isFirstRow() || ((Row) getPreviousCompositeNode()).isHeadingRow());
    }

    /**
     * Gets the next row in table.
     */
    final Row getNextRow() {
        return (Row) getNextCompositeNode();
    }

    /**
     * Gets the index of this row in the containing table.
     */
    final int getIndexInTable() {
        Table tableOfRow = null;
        if ((tableOfRow = getParentTable()) != null)
            return tableOfRow.indexOfRow(this, true);

        // A detached row reports -1 instead of throwing.
        return -1;
    }

    /**
     * Gets the first cell of this row.
     */
    public Cell getFirstCell() {
        return (Cell) getFirstSignificantContainer();
    }

    /**
     * Gets the last cell of this row.
     */
    public Cell getLastCell() {
        return (Cell) getLastSignificantContainer();
    }

    /**
     * Gets all cells of this row.
     */
    public CellCollection getCells() {
        // Created on first use and cached. The collection is bound to this row, so cloneInternal
        // must drop it from copies.
        if (m_Cells == null)
            m_Cells = new CellCollection(this);
        return m_Cells;
    }

    /**
     * Gets formatting of this row.
     */
    public RowFormat getRowFormat() {
        // Cached for the same reason as the cell collection; RowFormat holds this row as its
        // attribute source.
        if (m_Format == null)
            m_Format = new RowFormat(this);

        return m_Format;
    }

    final PropertyCollection getRowProps() {
        return m_RowProps;
    }

    final void setRowProps(PropertyCollection value) {
        m_RowProps = value;
    }

    final void resetInvalidStyle() {
        // Only rows that carry this attribute directly are checked. Rows without it are left
        // unchanged.
        if (m_RowProps.hasAttr(4005)) {
            StyleCollection stylesCol = getDocument().getStyles();
            Style style = stylesCol.getByIndex(m_RowProps.getStyleId(), false);
            // Fall back to the default style when the referenced style is missing or is not a table style.
            if ((style == null) || (style.getType() != 3))
                m_RowProps.setStyleId(11);
        }
    }

    @Override
    final Node cloneInternal(boolean deep, NodeCopyOptions copyOptions) {
        // The base clone copies field references, so the fields below are replaced before the
        // clone is returned.
        Row row = (Row) super.cloneInternal(deep, copyOptions);

        // Deep copy, so changing the clone's formatting does not alter this row.
        row.m_RowProps = (PropertyCollection) m_RowProps.deepClone();
        // The cached wrappers point at the source row. Clearing them makes the clone build its own
        // on first use.
        row.m_Format = null;
        row.m_Cells = null;
        return row;
    }

    /**
     * Determines whether the current row has the same cell and row formatting
     * as the other row.
     */
    final boolean hasSameFormatting(Row rowB) {
        // Rows with different row properties never match, whatever their cell content.
        if (!m_RowProps.isEqualTo(rowB.m_RowProps))
            return false;

        // Without text wrapping, the paragraph attribute of the first paragraph in each row's
        // first cell is compared as well. In every other case the row properties decide.
        if (!m_RowProps.hasTextWrapping()) {
            Cell cellA = getFirstCell();
            Cell cellB = rowB.getFirstCell();
            if ((cellA != null) && (cellB != null)) {
                Paragraph paraA = (Paragraph) cellA.getChild(8, 0, true);
                Paragraph paraB = (Paragraph) cellB.getChild(8, 0, true);
                if ((paraA != null) && (paraB != null))
                    return paraA.getParagraphAttr(9).isEqualTo(
                            paraB.getParagraphAttr(9));
            }
        }

        return true;
    }

    /**
     * Moves this row and all following rows of the table into a new table
     * inserted after the parent table.
     */
    final void moveToNewTable() throws Exception {
        // If this row is the first row, the old table stays in place with no rows.
        Table oldTable = getParentTable();
        Table newTable = new Table(oldTable.getDocument());
        // The new table is inserted before any rows move, so the moved rows end up right after the
        // old table.
        oldTable.getParentNode().insertAfter(newTable, oldTable);

        Node curNode = this;
        while (curNode != null) {
            // The next sibling is read before remove(), because the node is detached from the old
            // table once it is removed.
            Node nextNode = curNode.getNextSibling();
            curNode.remove();
            newTable.appendNode(curNode);
            curNode = nextNode;
        }
    }

    /**
     * Accepts a visitor.
     */
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        return acceptCore(visitor);
    }

    @Override
    final int getVisitorPreAction(DocumentVisitor visitor) throws Exception {
        return visitor.visitRowStart(this);
    }

    @Override
    final int getVisitorPostAction(DocumentVisitor visitor) throws Exception {
        return visitor.visitRowEnd(this);
    }

    /**
     * Gets text of the node and all its children.
     */
    @Override
    public String getText() {
        return super.getText();
    }

    /**
     * Ensures that the row has at least one cell and that the first cell
     * has its minimum content.
     */
    public void ensureMinimum() throws Exception {
        // A row with no cells gets one new cell, then that cell is filled to its own minimum.
        Cell cell = getFirstCell();
        if (cell == null)
            cell = (Cell) appendChild(new Cell(getDocument()));
        cell.ensureMinimum();
    }

    @Override
    final String getMarkerText() {
        return ControlChar.CELL;
    }

    @Override
    final boolean canContain(Node childNode) {
        // Only cells may be inserted directly under a row.
        return NodeUtils.isCell(childNode);
    }

    /**
     * Copies formatting of the cells of this row to the specified cells.
     */
    final void copyCellFormats(CellCollection rowCells) {
        getCells().getCount();
        rowCells.getCount();
        // Cells are paired by index: this row's cell i supplies the formatting for target cell i.
        // Cells with no attributes leave the target unchanged.
        for (int i = 0; i < rowCells.getCount(); i++) {
            IAttrCollection attrs;
            if ((attrs = getCells().get(i).getCellAttrs()) != null) {
                Cell c = rowCells.get(i);
                // Deep clone, so the target cell never shares a property object with the source
                // cell.
                c.setCellAttrs((CellProperties) attrs.deepClone());
            }
        }
    }

    /**
     * Clears formatting from the paragraphs in this row.
     */
    final void clearParagraphFormats() {
        // The search is deep, so paragraphs in every cell of the row are cleared, not only direct
        // children.
        Iterator<Node> paraNodes = getChildNodes(8, true).iterator();
        while (paraNodes.hasNext()) {
            Paragraph p = (Paragraph) paraNodes.next();
            p.getParagraphProps().clearFormats();
        }
    }

    /**
     * Gets the specified direct row attribute.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectRowAttr(int id) {
        return m_RowProps.getDirectAttr(id);
    }

    /**
     * Gets the specified row attribute. First checks for the direct attribute,
     * then checks for the inherited attribute if the direct attribute is not
     * found.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchRowAttr(int id) {
        Object ms;
        // Lookup order is direct row attribute, then the parent table's table style, then the
        // global default.
        if ((ms = m_RowProps.get(id)) != null)
            return ms;

        return fetchInheritedRowAttr(id);
    }

    /**
     * Gets the specified inherited row attribute.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedRowAttr(int id) {
        // A detached row, or a table whose style is not a TableStyle, falls straight through to
        // the defaults.
        if (getParentTable() != null) {
            TableStyle tableStyle;
            if ((tableStyle = (TableStyle) CollectionUtil.castTo(
                    getParentTable().getStyle(), TableStyle.class)) != null)
                return tableStyle.fetchRowAttr(id);
        }

        return PropertyCollection.getDefaultAttr(id);
    }

    /**
     * Sets the specified attribute.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setRowAttr(int id, Object value) {
        m_RowProps.setAttr(id, value);
    }

    /**
     * Clears direct attributes from this row.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void clearRowAttrs() {
        m_RowProps.clear();
    }

    /**
     * For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void resetToDefaultAttrs() throws Exception {
        m_RowProps.resetToDefaultAttrs();
    }

    // Checks attribute 4290 on the row and on its table style, regardless of the given id.
    final boolean hasExplicitRowAttr(int id) {
        // Either a direct value on the row or a direct value on the table style counts. Inherited
        // defaults do not.
        Object directAttr = getDirectRowAttr(4290);
        if (directAttr != null) {
            return true;
        }
        // Unlike fetchInheritedRowAttr, this line does not check for a missing parent table.
        TableStyle tableStyle = (TableStyle) CollectionUtil.castTo(getParentTable().getStyle(), TableStyle.class);
        if (tableStyle == null)
            return false;

        Object styleAttr = tableStyle.getDirectRowAttr(4290);
        if (styleAttr != null)
            return true;

        return false;
    }

    final int getRowIndex() {
        return m_RowIndex;
    }

    final void setRowIndex(int value) {
        m_RowIndex = value;
    }

    final int getRowOffset() {
        return m_RowOffset;
    }

    final void setRowOffset(int value) {
        m_RowOffset = value;
    }

    // region RevisionTrackable Members

    /**
     * For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public InsertDeleteRevision getInsertRevision() {
        return m_RowProps.getInsertRevision();
    }

    /**
     * For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setInsertRevision(InsertDeleteRevision value) {
        // Revisions are stored as row attributes, so they are copied, cleared and reset along with
        // the other row properties.
        m_RowProps.setAttr(14, value);
    }

    /**
     * For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public InsertDeleteRevision getDeleteRevision() {
        return m_RowProps.getDeleteRevision();
    }

    /**
     * For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setDeleteRevision(InsertDeleteRevision value) {
        m_RowProps.setAttr(12, value);
    }

    /**
     * For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public MoveRevision getMoveFromRevision() {
        return m_RowProps.getMoveFromRevision();
    }

    /**
     * For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setMoveFromRevision(MoveRevision value) {
        m_RowProps.setAttr(13, value);
    }

    /**
     * For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public MoveRevision getMoveToRevision() {
        return m_RowProps.getMoveToRevision();
    }

    /**
     * For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setMoveToRevision(MoveRevision value) {
        m_RowProps.setAttr(15, value);
    }

    /**
     * For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void removeMoveRevisions() {
        // Removes the same two keys that setMoveFromRevision and setMoveToRevision write. Insert
        // and delete revisions are kept.
        m_RowProps.remove(13);
        m_RowProps.remove(15);
    }

    // endregion

    private CellCollection m_Cells;
    private int m_RowIndex;

    private int m_RowOffset;
    private PropertyCollection m_RowProps;

    private RowFormat m_Format;
}
