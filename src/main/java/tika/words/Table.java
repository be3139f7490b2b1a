/*
 * Represents a table node whose formatting is kept mostly on its rows. Getters read an attribute
 * from the first row, or return a default when there are no rows, and setters write the same value
 * to every row. A separate property collection, created on demand, holds table-level grid data
 * such as the column widths that syncGridWithRows stores. Structural passes walk rows and cells
 * through getFirstRow, getNextCompositeNode and getFirstCell. They split merge spans into explicit
 * continuation cells and fold them back, compare a per-cell versioned attribute row against row,
 * and fill in fixed widths. Revision-aware passes repeat their work on a second grid or side when
 * rows or cells carry revisions.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.ChangeSet;
import tika.words.internal.CollectionUtil;
import tika.words.internal.DateTimeValue;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.IntList2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Node type 5 in the document tree; it accepts only children that NodeUtils.isValidTableChild
 * allows.
 */
public class Table extends CompositeNode<Row> {

    /**
     * Created on the first call to getRows and cleared by cloneInternal, so each Table builds a
     * collection over itself.
     */
    private RowCollection rows;

    /**
     * Table-level properties kept apart from the row properties; getTableFormat creates them empty
     * on first access, and cloneInternal deep-copies them.
     */
    private PropertyCollection tableFormat;

    public Table(DocumentBase doc) {
        super(doc);
    }

    /**
     * Turns spans held by a MergeTracker into explicit cells: the first cell gets 3040 set to 1
     * and colSpan-1 inserted copies get 3040 set to 2. The override keys 5106 and 5107 are removed
     * first. A row's cells are collected with their spans before any is modified, because
     * inserting cells while iterating row.getCells() would change the sequence being walked.
     * Example: a cell with span 3 ends up followed by two zero-width copies.
     */
    public void convertToHorizontallyMergedCells() throws Exception {
        getTableFormat().remove(5106);
        getTableFormat().remove(5107);

        MergeTracker merger = new MergeTracker(this, 2);
        merger.begin();

        for (Row row : getRows()) {
            ArrayList<Integer> colSpans = new ArrayList<Integer>();
            ArrayList<Cell> cells = new ArrayList<Cell>();
            for (Cell cell : row.getCells()) {
                int colSpan = 1;
                // The tracker is rewound for every cell and its current-row entries are scanned
                // linearly; a cell that is not found keeps span 1.
                merger.rewind();
                for (int i = 0; i < merger.getCount(); i++) {
                    if (CollectionUtil.areEqual(cell, merger.getCurrent().getCell())) {
                        colSpan = merger.getCurrent().getSpan();
                        break;
                    }
                    merger.moveNext();
                }
                CollectionUtil.addItem(cells, (Object) cell);
                CollectionUtil.addItem(colSpans, (Object) Integer.valueOf(colSpan));
            }
            for (int i = 0; i < cells.size(); i++) {
                Cell cell = (Cell) cells.get(i);
                int colSpan = (Integer) colSpans.get(i);
                // 3900 and 3999 are removed from every cell, spanned or not, before the skip test
                // below.
                cell.getCellAttrs().remove(3900);
                cell.getCellAttrs().remove(3999);
                // Skipped when there is nothing to split, or when the following cell already has
                // 3040 equal to 2. That marks a cell converted earlier, and inserting again would
                // duplicate its copies.
                if (colSpan == 1
                        || (cell.getNextCell() != null
                                && (((Integer) cell.getNextCell().getCellAttrs()
                                        .fetchAttr(3040)).intValue() == 2))) {
                    continue;
                }
                // Insert empty continuation cells after the first merged cell
                cell.getCellAttrs().setAttr(3040, Integer.valueOf(1));
                // Each copy is inserted directly after the original, so later copies land before
                // earlier ones; as all copies are alike, the order has no effect. Each copy gets
                // width 0, a zero-point preferred width and a new empty Paragraph.
                for (int j = 0; j < colSpan - 1; j++) {
                    Cell nextCell = (Cell) cell.deepClone(false);
                    nextCell.getCellAttrs().setAttr(3010, Integer.valueOf(0));
                    nextCell.getCellAttrs().setAttr(3020, PreferredWidth.fromPoints(0.0D));
                    nextCell.getCellAttrs().setAttr(3040, Integer.valueOf(2));
                    nextCell.appendChild(new Paragraph(nextCell.getDocument()));
                    cell.getParentNode().insertAfter(nextCell, cell);
                }
            }
            // Advances the tracker so that the next row's lookups use that row's spans.
            merger.nextRow();
        }
    }

    @Override
    public int getNodeType() {
        return 5;
    }
    /**
     * Returns null when the table has no rows; many members below test for that.
     */
    public Row getFirstRow() {
        return (Row) getFirstSignificantContainer();
    }
    public Row getLastRow() {
        return (Row) getLastSignificantContainer();
    }
    /**
     * Created once and reused on later calls.
     */
    public RowCollection getRows() {
        if (rows == null) {
            rows = new RowCollection(this);
        }
        return rows;
    }
    /**
     * Scans rows in order and returns true at the first row that has at least one cell. Rows
     * without cells are passed over, and a table with no rows gives false.
     */
    final boolean hasCells() {
        Iterator it = getRows().iterator();
        while (it.hasNext()) {
            Row row = (Row) it.next();
            Iterator it1 = row.getCells().iterator();
            if (it1.hasNext()) {
                it1.next();
                return true;
            }
        }
        return false;
    }

    @Override
    final Node cloneInternal(boolean isCloneChildren, NodeCopyOptions options) {
        // The clone gets its own deep copy of the table properties. Its rows field is cleared so
        // that its first getRows call builds a collection over the clone, not the one created for
        // this table.
        Table clone = (Table) super.cloneInternal(isCloneChildren, options);
        if (tableFormat != null) {
            clone.tableFormat = (PropertyCollection) tableFormat
                    .deepClone();
        }
        clone.rows = null;
        return clone;
    }

    /**
     * visitTableStart and visitTableEnd are supplied to the visitor through the two overrides
     * below.
     */
    @Override
    public boolean accept(DocumentVisitor visitor) throws Exception {
        return acceptCore(visitor);
    }

    @Override
    final int getVisitorPreAction(DocumentVisitor visitor)
            throws Exception {
        return visitor.visitTableStart(this);
    }

    @Override
    final int getVisitorPostAction(DocumentVisitor visitor)
            throws Exception {
        return visitor.visitTableEnd(this);
    }
    /**
     * Appends an empty Row when none exists, so there is always a first row, then lets that row
     * apply its own minimum.
     */
    public void ensureMinimum() throws Exception {
        Row firstRow = getFirstRow();
        if (firstRow == null) {
            firstRow = (Row) appendChild(new Row(getDocument()));
        }
        firstRow.ensureMinimum();
    }
    /**
     * Indexes by row, then by cell position within that row, not by grid column, so spanning cells
     * shift the later indices. An index outside either range returns null, and exceptions from the
     * collections are rethrown unchecked.
     */
    final Cell cellAt(int columnIndex, int rowIndex) {
        try {
            if ((rowIndex < 0) || (rowIndex >= getRows().getCount())) {
                return null;
            }
            CellCollection cells = getRows().get(rowIndex).getCells();
            if ((columnIndex < 0) || (columnIndex >= cells.getCount())) {
                return null;
            }
            return cells.get(columnIndex);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Width of the widest row in grid columns. Example: rows whose cells span 1+2 and 1+1+1+1 give
     * 3 and 4, so the result is 4; an empty table gives 0.
     */
    final int getColumnCount() {
        int columnCount = 0;
        Row row = getFirstRow();
        while (row != null) {
            columnCount = Math.max(columnCount, countGridColumns(row));
            row = (Row) row.getNextCompositeNode();
        }
        return columnCount;
    }
    /**
     * Sums each cell's grid span, so a cell spanning two columns counts as two.
     */
    private static int countGridColumns(Row row) {
        int gridColumnCount = 0;
        Cell cell = row.getFirstCell();
        while (cell != null) {
            gridColumnCount += cell.getCellAttrs().getGridSpan();
            cell = (Cell) cell.getNextCompositeNode();
        }
        return gridColumnCount;
    }
    /**
     * Runs a LayoutCalculator over the current rows and returns its result; the callers in this
     * class discard the returned value.
     */
    final SizeAccumulator createLayout() {
        LayoutCalculator calc = new LayoutCalculator(this);
        return calc.calculate();
    }
    /**
     * Reverses the split form. A cell with merge value 1 becomes the holder, and each following
     * cell with value 2 is folded into it and removed; value 0 ends any open run. Holders are
     * reset to 0 and continuations are removed or reset, so after a full pass no cell keeps value
     * 1 or 2. Example: widths 1000 and 500, each with span 1, become one cell of width 1500 and
     * span 2.
     */
    final void mergeHorizontallyMergedCells() {
        Row row = getFirstRow();
        while (row != null) {
            Cell cell = row.getFirstCell();
            Cell mergerCell = null;
            while (cell != null) {
                switch (cell.getCellAttrs().getHorizontalMerge()) {
                case 0: 
                    mergerCell = null;
                    break;

                case 1: 
                    mergerCell = cell;
                    cell.getCellAttrs().setHorizontalMerge(0);
                    break;

                case 2: 
                    if (mergerCell != null) {
                        // Fold the continuation cell's width and span into the first merged cell
                        mergerCell.getCellAttrs().setWidth(
                                mergerCell.getCellAttrs()
                                        .getWidth()
                                        + cell.getCellAttrs()
                                                .getWidth());

                        mergerCell.getCellAttrs().setGridSpan(
                                mergerCell.getCellAttrs().getGridSpan()
                                        + cell.getCellAttrs().getGridSpan());
                        // Preferred widths are added only when the continuation has a nonzero
                        // width and both preferred widths are in points; otherwise the holder
                        // keeps its preferred width. Example: raw points 720 and 360 give 1080.
                        if (!((cell.getCellAttrs().getWidth() == 0)
                                || !mergerCell.getCellAttrs()
                                        .getPreferredWidth().isPoints()
                                || !cell.getCellAttrs().getPreferredWidth()
                                        .isPoints())) {
                            int sumPrefPoints = mergerCell.getCellAttrs()
                                    .getPreferredWidth().getRawPoints()
                                    + cell.getCellAttrs()
                                            .getPreferredWidth()
                                            .getRawPoints();
                            mergerCell.getCellAttrs().setPreferredWidth(
                                    PreferredWidth.fromRawPoints(
                                            sumPrefPoints));
                        }
                        Cell cellToRemove = cell;
                        boolean removeBorders = false;
                        // The continuation's 3140 value moves to the holder only when it is the
                        // last cell of the run, meaning no cell follows or the next cell's merge
                        // value is not 2. If that value is absent, the holder's own 3140 is
                        // removed.
                        if (((Cell) cell.getNextCompositeNode()) == null) {
                            removeBorders = true;
                        } else {
                            Cell nextCell = cell;
                            if (((Cell) nextCell.getNextCompositeNode())
                                    .getCellAttrs().getHorizontalMerge() != 2) {
                                removeBorders = true;
                            }
                        }
                        if (removeBorders) {
                            Object rightBorder = cell.getCellAttrs()
                                    .getDirectAttr(3140);
                            if (rightBorder != null) {
                                mergerCell.getCellAttrs().setAttr(3140,
                                        rightBorder);
                            } else {
                                mergerCell.getCellAttrs().remove(3140);
                            }
                        }
                       // After the removal the walk resumes from the holder, so the getNextCell
                       // call below reaches the cell that followed the removed one, and a run of
                       // any length collapses into one cell.
                       cellToRemove.remove();
                       cell = mergerCell;
                       } else {
                           // A continuation with no holder before it in the row is kept as an
                           // ordinary cell.
                           cell.getCellAttrs().setHorizontalMerge(0);
                        }
                   break;

                default: 
                    throw new IllegalStateException(
                            "Unknown cell merge type.");
                }

                cell = cell.getNextCell();
            }

            row = row.getNextRow();
        }
    }
    /**
     * Side 0 is always processed; side 1 runs only when hasRevisions2 finds revisions on some row
     * or cell.
     */
    final void resolveBorders() {
        resolveBordersForSide(0);
        if (hasRevisions2()) {
            resolveBordersForSide(1);
        }
    }
    /**
     * Walks rows top to bottom, comparing each row with the one before it, keyed by the grid
     * column where each cell starts. Only cells whose versioned 3030 value for this side is
     * nonzero are recorded: prevSet holds each recorded cell's grid width and prevMap the cell
     * itself. Returns early when there are no rows or the grid has no columns.
     */
    private void resolveBordersForSide(int side) {
        if (getFirstRow() == null) {
            return;
        }
        GridLayout grid = new GridLayout(this, side == 1);
        if (grid.getColumnWidths().length == 0) {
            return;
        }
        ChangeSet prevSet = new ChangeSet();
        FloatArrayMap prevMap = new FloatArrayMap();

        Row row = getFirstRow();
        while (row != null) {
            grid.layoutRow(row);
            ChangeSet currSet = new ChangeSet();
            FloatArrayMap currMap = new FloatArrayMap();
            int column = grid.getFirstColumn();
            Cell cell = row.getFirstCell();
            while (cell != null) {
                // nextCellWidth is called for every cell in order, before the 3030 test, whether
                // or not the cell is recorded.
                int currWidth = grid.nextCellWidth();
                if (getCellBorderType(cell, side) != 0) {
                    // A column with no recorded cell in the previous row counts as width 1.
                    int prevWidth = prevSet.get(column);
                    if (ChangeSet.isMissing(prevWidth)) {
                        prevWidth = 1;
                    }
                    // Compares with the span of the previous row's cell that starts at the same
                    // column, falling back to that width. The cell is set to 1 only when both the
                    // width and the span differ. Example: a previous width 2 with span 2 against a
                    // current width 3 with span 1 sets it; equal widths never do.
                    int intersectPrevWidth = prevMap.containsKey(column)
                            ? ((Cell) prevMap.get(column)).getCellAttrs()
                                    .getGridSpan()
                            : prevWidth;
                    if ((prevWidth != currWidth)
                            && (intersectPrevWidth != cell.getCellAttrs()
                                    .getGridSpan())) {
                        cell.getCellAttrs().setVersionedAttr(3030,
                                Integer.valueOf(1), side);
                    }

                    // A row with exactly one cell and no 4120 value gets the default from
                    // setDefaultRowHeight.
                    boolean rowMinHeight = (!row.getRowProps().containsAttr(
                            4120))
                            && (row.getCells().getCount() == 1);
                    if (rowMinHeight) {
                        setDefaultRowHeight(row);
                    }
                    currSet.set(column, currWidth);
                    currMap.set(column, cell);
                }
                // The column advances by the grid span whether or not the cell was recorded, so
                // keys stay aligned with grid columns.
                column += cell.getCellAttrs().getGridSpan();
                cell = (Cell) cell.getNextCompositeNode();
            }
            FloatArrayMap.ValueIterator currIter = currMap
                    .valueIterator();
            // Recorded cells with value 2 that have no recorded cell above them at the same
            // starting column become 1.
            while (currIter.moveNext()) {
                cell = (Cell) currIter.getValue();
                if ((getCellBorderType(cell, side) == 2)
                        && (prevMap.get(currIter.getKey()) == null)) {
                    cell.getCellAttrs().setVersionedAttr(3030,
                            Integer.valueOf(1), side);
                }
            }
            FloatArrayMap.ValueIterator prevIter = prevMap
                    .valueIterator();
            // Recorded cells of the previous row with value 1 that have no recorded cell below
            // them at the same column become 0.
            while (prevIter.moveNext()) {
                cell = (Cell) prevIter.getValue();
                if ((getCellBorderType(cell, side) == 1)
                        && (currMap.get(prevIter.getKey()) == null)) {
                    cell.getCellAttrs().setVersionedAttr(3030,
                            Integer.valueOf(0), side);
                }
            }
            // Only recorded cells carry forward, so a row whose cells all have value 0 leaves the
            // next row comparing against empty maps.
            prevSet = currSet;
            prevMap = currMap;

            row = (Row) row.getNextCompositeNode();
        }

        // The last row has no row below it, so every value 1 in that row becomes 0, as the prevMap
        // step does for earlier rows.
        Cell cell = getLastRow().getFirstCell();
        while (cell != null) {
            if (getCellBorderType(cell, side) == 1) {
                cell.getCellAttrs().setVersionedAttr(3030, Integer.valueOf(0),
                        side);
            }
            cell = (Cell) cell.getNextCompositeNode();
        }
    }
    /**
     * Acts only when the outermost parent has node type 7 and the table has a row. It then copies
     * auto-fit from getAncestor(5) and drops a negative left indent.
     */
    final void syncAutoFit() throws Exception {
        if (!isParentSection()) {
            return;
        }
        Row firstRow = getFirstRow();
        if (firstRow == null) {
            return;
        }
        syncAllowAutoFit();
        clearNegativeIndent();
    }
    /**
     * When the ancestor has auto-fit off and this table has it on, the layout is calculated before
     * the flag is copied, so the calculation runs with auto-fit still enabled. Because the value
     * changes, setAllowAutoFit also clears the layout override.
     */
    private void syncAllowAutoFit() throws Exception {
        Table parentTable = (Table) getAncestor(5);
        boolean allowAutoFitOfParentTable = parentTable.getAllowAutoFit();
        if (allowAutoFitOfParentTable != getAllowAutoFit()) {
            if (!allowAutoFitOfParentTable) {
                createLayout();
            }
            setAllowAutoFit(allowAutoFitOfParentTable);
        }
    }
    /**
     * A zero or positive indent is left alone; a negative one is removed from the table properties
     * and from every row.
     */
    private void clearNegativeIndent() {
        if (getLeftIndent() >= 0.0D) {
            return;
        }
        getTableFormat().remove(4340);
        Iterator it = getRows().iterator();
        while (it.hasNext()) {
            Row row = (Row) it.next();
            row.getRowProps().remove(4340);
        }
    }
    /**
     * Reads the versioned 3030 value for the given side and unboxes it as an Integer.
     */
    private static int getCellBorderType(Cell cell, int side) {
         return ((Integer) cell.getCellAttrs().getVersionedAttr(3030,side)).intValue();
    }
    /**
     * Uses 276 when the first cell has no last paragraph, otherwise 23 times the paragraph-break
     * font size, truncated. Example: size 12 gives 276 and size 10.5 gives 241. The result is
     * stored as a LengthValue3 with first argument 0.
     */
    private static void setDefaultRowHeight(Row row) {
        int height = 276;
        if (row.getFirstCell().getLastParagraph() != null) {
            height = (int) (23.0D * row.getFirstCell().getLastParagraph()
                            .getParagraphBreakFont().getSize());
        }
        row.getRowProps().setAttr(4120, new LengthValue3(0, height));
    }
    /**
     * Derived from the first row's properties together with its first cell's properties; an empty
     * table gives 0.
     */
    final int getRowPadding() {
        final Row firstRow = getFirstRow();
        if (firstRow == null) {
            return 0;
        }
        CellProperties cellProps = firstRow.getFirstCell().getCellAttrs();
        return firstRow.getRowProps().getPadding(cellProps,
                isParentSection());
    }
    @Override
    final boolean canContain(Node node) {
        return NodeUtils.isValidTableChild(node);
    }
    /**
     * True only when an outermost parent exists and its node type is 7; a table without one gives
     * false.
     */
    final boolean isParentSection() {
        if (getOutermostParentNode() == null) {
            return false;
        }
        return getOutermostParentNode().getNodeType() == 7;
    }

   /**
    * Returns the first row whose style id or formatting differs from the row before it. Returns
    * null when all rows match, when there are fewer than two rows, or when the table has an
    * ancestor of type 18.
    */
   final Row findRowBoundary() {
        getParentNode();
        if (getAncestor(18) != null) {
            return null;
        }
        Row prevRow = null;
        Row row = getFirstRow();
        while (row != null) {
           if (prevRow != null && (
        		   prevRow.getRowProps().getStyleId() != row.getRowProps().getStyleId() ||
        		    !prevRow.hasSameFormatting(row))) {
                  return row;
                }
            prevRow = row;
            row = (Row) row.getNextCompositeNode();
        }
        return null;
    }

    /**
     * Like the other public getters, reads through fetchAttribute from the first row, falling back
     * to defaults for an empty table. The setters write to every row and throw when there are no
     * rows.
     */
    public int getAlignment() {
        return ((Integer) fetchAttribute(4010)).intValue();
    }

    public void setAlignment(int value) throws Exception {
        setAttribute(4010, value);
    }

    public boolean getAllowAutoFit() {
        return ((Boolean) fetchAttribute(4240)).booleanValue();
    }

    /**
     * A change of value drops the layout override first; setting the same value only rewrites the
     * rows.
     */
    public void setAllowAutoFit(boolean value) throws Exception {
        if(value != getAllowAutoFit()){
            clearLayoutOverride();
        }
        setAttribute(4240, value);
    }

    public PreferredWidth getPreferredWidth() {
        return (PreferredWidth) fetchAttribute(4230);
    }

    public void setPreferredWidth(PreferredWidth value) throws Exception {
        setAttribute(4230, value);
    }

    public boolean getBidi() {
        return ((Boolean) fetchAttribute(4380)).booleanValue();
    }

    public void setBidi(boolean value) throws Exception {
        setAttribute(4380, value);
    }

    /**
     * Stored as an integer in twentieths and divided by 20 on read; the setters convert back
     * through toTwips. Example: a stored 108 reads as 5.4.
     */
    public double getLeftPadding() {
        return ((Integer) fetchAttribute(4020)).intValue() / 20.0D;
    }

    public void setLeftPadding(double value) throws Exception {
        setAttribute(4020, CollectionUtil.toTwips(value));
    }

    public double getRightPadding() {
        return ((Integer) fetchAttribute(4320)).intValue() / 20.0D;
    }

    public void setRightPadding(double value) throws Exception {
        setAttribute(4320, CollectionUtil.toTwips(value));
    }

    public double getTopPadding() {
        return ((Integer) fetchAttribute(4300)).intValue() / 20.0D;
    }

    public void setTopPadding(double value) throws Exception {
        setAttribute(4300, CollectionUtil.toTwips(value));
    }

    public double getBottomPadding() {
        return ((Integer) fetchAttribute(4310)).intValue() / 20.0D;
    }

    public void setBottomPadding(double value) throws Exception {
        setAttribute(4310, CollectionUtil.toTwips(value));
    }

    /**
     * Spacing is stored as a PreferredWidth; the getter returns its numeric value and the setter
     * stores a points width.
     */
    public double getCellSpacing() {
        return ((PreferredWidth) fetchAttribute(4290)).getValue();
    }

    public void setCellSpacing(double value) throws Exception {
        setAttribute(4290, PreferredWidth.createPoints(value));
    }

    /**
     * Reports whether the first row has an explicit 4290 value; it reads the first row directly,
     * so it needs at least one row.
     */
    public boolean getAllowCellSpacing() {
        return getFirstRow().hasExplicitRowAttr(4290);
    }

    /**
     * Enabling keeps any existing spacing and otherwise writes raw points 7 to every row;
     * disabling removes 4290 from every row.
     */
    public void setAllowCellSpacing(boolean value) throws Exception {
        if (value) {
            if (!getAllowCellSpacing()) {
                setAttribute(4290, PreferredWidth.fromRawPoints(7));
            }
        } else {
            clearRowAttribute(4290);
        }
    }
    public double getLeftIndent() {
        return ((Integer) fetchAttribute(4340)).intValue() / 20.0D;
    }
    /**
     * A negative indent is ignored without error when the outermost parent has type 7; syncAutoFit
     * removes such indents as well.
     */
    public void setLeftIndent(double value) throws Exception {
        if ((isParentSection()) && (value < 0.0D)) {
            return;
        }
        setAttribute(4340, CollectionUtil.toTwips(value));
    }
    public int getStyleOptions() {
        return ((Integer) fetchAttribute(4140)).intValue();
    }
    public void setStyleOptions(int value) throws Exception {
        setAttribute(4140, value);
    }
    /**
     * Looks up the first row's style id among the document's styles.
     */
    public Style getStyle() {
        return getDocument().getStyles().getById(getStyleId(), 11);
    }
    /**
     * Rejects null, a style from another document and a style whose type is not 3, then writes the
     * id. For 4005, setAttribute resets each row's formatting before storing it.
     */
    public void setStyle(Style value) throws Exception {
        if (value == null) {
            throw new NullPointerException("value");
        }
        if (value.getDocument() != getDocument()) {
            throw new IllegalArgumentException("This style belongs to a different document.");
        }
        if (value.getType() != 3) {
            throw new IllegalArgumentException("This style is not a table style.");
        }
        setStyleId(value.getStyleId());
    }
    public String getStyleName() {
        return getStyle().getName();
    }
    /**
     * Lookups by name and by identifier both end in setStyle, so their results pass the same
     * checks.
     */
    public void setStyleName(String value) throws Exception {
        Style style = getDocument().getStyles().getByName(
                value);
        setStyle(style);
    }
    public int getStyleIdentifier() {
        return getStyle().getStyleIdentifier();
    }
    public void setStyleIdentifier(int value) throws Exception {
        Style style = getDocument().getStyles().getByStyleIdentifier(value);
        setStyle(style);
    }
    /**
     * Depends only on the first row's wrapping flag: 1 when it is set, 0 otherwise, including for
     * an empty table.
     */
    public int getTextWrapping() {
        if (hasTextWrapping()) {
            return 1;
        }
        return 0;
    }
    /**
     * Value 1 applies wrapping; any other value removes it.
     */
    public void setTextWrapping(int value) throws Exception {
        if (value == 1) {
            applyAroundWrapping();
        } else {
            clearWrappingFormat();
        }
    }
    public String getTitle() {
        return (String) fetchAttribute(5000);
    }
    /**
     * Null is rejected before anything is written; setDescription follows the same rule.
     */
    public void setTitle(String value) throws Exception {
        CollectionUtil.checkNotNull((Object) value, "value");
        setAttribute(5000, value);
    }
    public String getDescription() {
        return (String) fetchAttribute(5010);
    }
    public void setDescription(String value) throws Exception {
        CollectionUtil.checkNotNull((Object) value, "value");
        setAttribute(5010, value);
    }
    /**
     * Distances are stored in twentieths like the paddings; the 180 default written by the anchor
     * setters reads as 9.0.
     */
    public double getDistanceLeft() {
        return ((Integer) fetchAttribute(4210)).intValue() / 20.0D;
    }
    public double getDistanceRight() {
        return ((Integer) fetchAttribute(4270)).intValue() / 20.0D;
    }
    public double getDistanceTop() {
        return ((Integer) fetchAttribute(4220)).intValue() / 20.0D;
    }
    public double getDistanceBottom() {
        return ((Integer) fetchAttribute(4280)).intValue() / 20.0D;
    }
    public int getRelativeHorizontalAlignment() {
        return ((Integer) fetchAttribute(4180)).intValue();
    }
    /**
     * Relative and absolute positions exclude each other. Setting the relative horizontal
     * alignment removes 4170 from every row, and setAbsoluteHorizontalDistance removes 4180 in
     * turn. The vertical pair 4200 and 4190 works the same way.
     */
    public void setRelativeHorizontalAlignment(int value) throws Exception {
        clearRowAttribute(4170);
        setAttribute(4180, value);
    }
    public int getRelativeVerticalAlignment() {
        return ((Integer) fetchAttribute(4200)).intValue();
    }
    public void setRelativeVerticalAlignment(int value) throws Exception {
        clearRowAttribute(4190);
        setAttribute(4200, value);
    }
    public int getHorizontalAnchor() {
        return ((Integer) fetchAttribute(4150)).intValue();
    }
    /**
     * Accepts only 0, 1 and 2. Besides the anchor, it fills these values per row, only where
     * missing: absolute vertical distance 0, vertical anchor 2, and left and right distances 180.
     */
    public void setHorizontalAnchor(int value) throws Exception {
        switch(value) {
                  case 0:
                  case 1:
                  case 2:
                    setAttribute(4150, value);
                    setAttributeIfAbsent(4190, 0);
                    setAttributeIfAbsent(4160, 2);
                    setAttributeIfAbsent(4210, 180);
                    setAttributeIfAbsent(4270, 180);
                    break;
                  default:
                    throw new java.lang.IllegalArgumentException(
                      "Parameter value outside of acceptable range.\r\nParameter name: HorizontalAnchor");
        }
    }
    public int getVerticalAnchor() {
        return ((Integer) fetchAttribute(4160)).intValue();
    }
    /**
     * Works like the horizontal setter, but does not fill in a horizontal anchor.
     */
    public void setVerticalAnchor(int value) throws Exception {
        switch(value) {
                case 0:
                case 1:
                case 2:
                    setAttribute(4160, value);
                    setAttributeIfAbsent(4190, 0);
                    setAttributeIfAbsent(4210, 180);
                    setAttributeIfAbsent(4270, 180);
                    break;
                default:
                    throw new java.lang.IllegalArgumentException(
                      "Parameter value outside of acceptable range.\r\nParameter name: VerticalAnchor");
        }
    }
    public double getAbsoluteHorizontalDistance() {
        return ((Integer) fetchAttribute(4170)).intValue() / 20.0D;
    }
    public void setAbsoluteHorizontalDistance(double value) throws Exception {
        clearRowAttribute(4180);
        setAttribute(4170, CollectionUtil.toTwips(value));
    }
    public double getAbsoluteVerticalDistance() {
        return ((Integer) fetchAttribute(4190)).intValue() / 20.0D;
    }
    public void setAbsoluteVerticalDistance(double value) throws Exception {
        clearRowAttribute(4200);
        setAttribute(4190, CollectionUtil.toTwips(value));
    }
    public boolean getAllowOverlap() {
        return ((Boolean) fetchAttribute(4350)).booleanValue();
    }
    /**
     * fetchAttribute handles 4005 specially by asking the first row's properties for their style
     * id.
     */
    final int getStyleId() {
        return ((Integer) fetchAttribute(4005)).intValue();
    }
    private void setStyleId(int value) throws Exception {
        setAttribute(4005, value);
    }
    /**
     * Looks only at the first row; a table with no rows reports no wrapping.
     */
    final boolean hasTextWrapping() {
        if ((getRows().getCount() > 0) && (getRows().get(0).getRowProps().hasTextWrapping())) {
            return true;
        }
        return false;
    }
    /**
     * Created on demand, so callers always receive a non-null collection.
     */
    final PropertyCollection getTableFormat() {
        if (tableFormat == null) {
            tableFormat = new PropertyCollection();
        }
        return tableFormat;
    }
    /**
     * Iterates over every key of PropertyCollection.BORDER_ATTRS and sets each one with cell
     * borders overridden.
     */
    public void setBorders(int lineStyle, double lineWidth, Color color) throws Exception {
        Iterator it = PropertyCollection.BORDER_ATTRS.keys()
                .iterator();
        while (it.hasNext()) {
            int borderType = ((Integer) it.next()).intValue();

            setBorder(borderType, lineStyle, lineWidth, color, true);
        }
    }
    /**
     * With isOverrideCellBorders, the matching cell-level border attributes are removed first.
     * Then each row's border of that type gets the same style, width and color.
     */
    public void setBorder(int borderType, int lineStyle, double lineWidth, Color color, boolean isOverrideCellBorders)
            throws Exception {
        if (isOverrideCellBorders) {
            clearBordersOfType(borderType);
        }
        Row row = getFirstRow();
        while (row != null) {
            Border border = row.getRowFormat().getBorders()
                    .getByBorderType(borderType);
            border.setLineStyle(lineStyle);
            border.setLineWidth(lineWidth);
            border.setColor(color);

            row = (Row) row.getNextCompositeNode();
        }
    }
    /**
     * Removes border attributes from every row and from every cell in it.
     */
    public void clearBorders() {
        Row row = getFirstRow();
        while (row != null) {
            row.getRowProps().clearBorderAttrs();
            for (Cell cell = row.getFirstCell(); cell != null; cell = (Cell) cell.getNextCompositeNode()) {
                cell.getCellAttrs().clearBorderAttrs();
            }
            row = (Row) row.getNextCompositeNode();
        }
    }
    /**
     * Maps the first row's relative horizontal alignment back to table alignment: 3 gives 2, 2
     * gives 1, and other values leave it unchanged. It then removes the positioning, distance and
     * overlap attributes from every row. The value must be read before 4180 is cleared at the end.
     */
    private void clearWrappingFormat() throws Exception {
        PropertyCollection rowProps = getFirstRow().getRowProps();
        int horzAlign = ((Integer) rowProps.fetchAttr(4180))
                .intValue();
        if (horzAlign == 3) {
            setAttribute(4010, 2);
        } else if (horzAlign == 2) {
            setAttribute(4010, 1);
        }
        clearRowAttribute(4170);
        clearRowAttribute(4160);
        clearRowAttribute(4150);
        clearRowAttribute(4190);
        clearRowAttribute(4210);
        clearRowAttribute(4270);
        clearRowAttribute(4350);
        clearRowAttribute(4180);
        clearRowAttribute(4200);
    }
    /**
     * Inverse of clearWrappingFormat. It sets vertical anchor 2, absolute vertical distance 0,
     * side distances 180 and overlap off, maps alignment 2 to relative 3 and 1 to relative 2, then
     * removes alignment. An explicit left indent becomes the absolute horizontal distance minus
     * one, so 720 becomes 719, before the indent is removed from every row.
     */
    private void applyAroundWrapping() throws Exception {
        PropertyCollection rowProps = getFirstRow().getRowProps();

        setAttribute(4160, 2);
        setAttribute(4190, 0);
        setAttribute(4210, 180);
        setAttribute(4270, 180);
        setAttribute(4350, Boolean.valueOf(false));
        int alignment = ((Integer) rowProps.fetchAttr(4010))
                .intValue();
        if (alignment == 2) {
            setAttribute(4180, 3);
        } else if (alignment == 1) {
            setAttribute(4180, 2);
        }
        clearRowAttribute(4010);
        // rowProps belongs to the first row, so only that row's explicit indent is carried over.
        if (rowProps.hasExplicitAttr(4340)) {
            setAttribute(4170,
            		((Integer) rowProps.getDirectAttr(4340)).intValue()-1);
        }
        clearRowAttribute(4340);
    }
    /**
     * Removes cell-level attributes for one border type. Types 1 and 2 affect each row's first and
     * last cell, types 3 and 0 the cells of the first and last row, and types 4 and 5 only inner
     * edges, so outer edges are kept. Any other type throws.
     */
    private void clearBordersOfType(int borderType) {
        switch (borderType) {
        case 1:
            Row firstRow = getFirstRow();
            while (firstRow != null) {
                Cell firstCell = firstRow.getFirstCell();
                if (firstCell != null) {
                    firstCell.getCellAttrs().remove(3120);
                }
                firstRow = (Row) firstRow.getNextCompositeNode();
            }
            break;
        case 2:
            firstRow = getFirstRow();
            while (firstRow != null) {
                Cell lastCell = firstRow.getLastCell();
                if (lastCell != null) {
                    lastCell.getCellAttrs().remove(3140);
                }
                firstRow = (Row) firstRow.getNextCompositeNode();
            }
            break;
        case 3:
            Row topRow = getFirstRow();
            Cell cell;
            if (topRow != null) {
                for (cell = topRow
                        .getFirstCell(); cell != null; cell = (Cell) cell
                        .getNextCompositeNode()) {
                    cell.getCellAttrs().remove(3110);
                }
            }
            break;
        case 0:
            Row bottomRow = getLastRow();
            if (bottomRow != null) {
                for (cell = bottomRow
                        .getFirstCell(); cell != null; cell = (Cell) cell
                        .getNextCompositeNode()) {
                    cell.getCellAttrs().remove(3130);
                }
            }
            break;
        // Interior rows lose both 3110 and 3130, the first row keeps 3110 and the last keeps 3130;
        // a single row keeps both.
        case 4:
            Row row = getFirstRow();
            while (row != null) {
                boolean removeTopBorder = !row.isFirstRow();
                boolean removeBottomBorder = !row.isLastRow();
                cell = row.getFirstCell();
                while (cell != null) {
                    if (removeTopBorder) {
                        cell.getCellAttrs().remove(3110);
                    }
                    if (removeBottomBorder) {
                        cell.getCellAttrs().remove(3130);
                    }
                    cell = (Cell) cell.getNextCompositeNode();
                }
                row = (Row) row.getNextCompositeNode();
            }
            break;
        case 5:
            row = getFirstRow();
            while (row != null) {
                Cell cell2 = row.getFirstCell();
                while (cell2 != null) {
                    boolean removeLeftBorder = !cell2.isFirstCell();
                    boolean removeRightBorder = !cell2.isLastCell();
                    if (removeLeftBorder) {
                        cell2.getCellAttrs().remove(3120);
                    }
                    if (removeRightBorder) {
                        cell2.getCellAttrs().remove(3140);
                    }
                    cell2 = (Cell) cell2.getNextCompositeNode();
                }

                row = (Row) row.getNextCompositeNode();
            }
            break;
        default:
            throw new IllegalArgumentException("Unexpected border type.");
        }
    }
    /**
     * Writes the same texture and colors into every cell's shading; rows are left unchanged.
     */
    public void setShading(int texture, Color foregroundColor, Color backgroundColor) {
        Row row = getFirstRow();
        while (row != null) {
            for (Cell cell = row.getFirstCell(); cell != null; cell = (Cell) cell.getNextCompositeNode()) {
                Shading shading = cell.getCellFormat().getShading();
                shading.setTexture(texture);
                shading.setForegroundPatternColor(foregroundColor);
                shading.setBackgroundPatternColor(backgroundColor);
            }
            row = (Row) row.getNextCompositeNode();
        }
    }
    /**
     * Removes 4330 from each row and 3170 from each cell.
     */
    public void clearShading() {
        Row row = getFirstRow();
        while (row != null) {
            PropertyCollection rowProps = row.getRowProps();
            rowProps.remove(4330);
            for (Cell cell = row.getFirstCell(); cell != null; cell = (Cell) cell.getNextCompositeNode()) {
                CellProperties cellProps = cell.getCellAttrs();
                cellProps.remove(3170);
            }
            row = (Row) row.getNextCompositeNode();
        }
    }
    /**
     * 0 fits to contents, 1 fits to the window and 2 fixes widths; any other value throws.
     */
    public void autoFit(int behavior) throws Exception {
        switch (behavior) {
        case 0:
            autoFitToContents();
            break;
        case 1:
            autoFitToWindow();
            break;
        case 2:
            autoFitFixed();
            break;
        default:
            throw new IllegalArgumentException("Unknown auto fit behavior.");
        }
    }
    /**
     * The largest sum of cell widths over the rows, not a total across the table. Example: rows
     * totalling 3000 and 4500 give 4500.
     */
    final int getTotalCellWidth() {
        if (getRows().getCount() == 0) {
            return 0;
        }
        int maxCellWidth = 0;
        for (Row row : getRows()) {
            int currRowWidth = 0;
            for (Cell cell : row.getCells()) {
                currRowWidth += cell.getCellAttrs()
                        .getWidth();
            }
            maxCellWidth = Math.max(maxCellWidth, currRowWidth);
        }
        return maxCellWidth;
    }
    /**
     * Stops at the first row or cell that reports revisions.
     */
    final boolean hasRevisions2() {
        for (Row row : getRows()) {
            if (row.getRowProps().hasRevisions()) {
                return true;
            }
            for (Cell cell : row.getCells()) {
                if (cell.getCellAttrs().hasRevisions()) {
                    return true;
                }
            }
        }
        return false;
    }
    final void clearRowAttribute(int attrId) {
        for (Row row = getFirstRow(); row != null; row = (Row) row.getNextCompositeNode()) {
            row.getRowProps().remove(attrId);
        }
    }
    /**
     * Writes the value to every row, reached through getNextRow; for 4005, each row's formatting
     * is reset before the id is stored. An empty table throws IllegalStateException.
     */
    final void setAttribute(int attrId, Object val) throws Exception {
        if (getFirstRow() == null) {
            throw new IllegalStateException(
                    "Formatting cannot be applied because the table is empty. Add at least one row to the table first.");
        }
        Row row = getFirstRow();
        while (row != null) {
            if (attrId == 4005) {
                resetRowFormatting(row);
            }
            row.getRowProps().setAttr(attrId, val);

            row = row.getNextRow();
        }
    }
    /**
     * Like setAttribute, but rows that already contain the attribute are left unchanged, so these
     * defaults never overwrite values set earlier.
     */
    private void setAttributeIfAbsent(int attrId, Object val) throws Exception {
        if (getFirstRow() == null) {
            throw new IllegalStateException(
                    "Formatting cannot be applied because the table is empty. Add at least one row to the table first.");
        }
        Row row = getFirstRow();
        while (row != null) {
            if (attrId == 4005) {
                resetRowFormatting(row);
            }
            if (!row.getRowProps().containsAttr(attrId)) {
                row.getRowProps().setAttr(attrId, val);
            }
            row = row.getNextRow();
        }
    }
    /**
     * Turns auto-fit on, then removes table and cell preferred widths before calculating the
     * layout.
     */
    private void autoFitToContents() throws Exception {
        setAllowAutoFit(true);
        clearRowAttribute(4230);
        clearCellAttribute(3020);
        createLayout();
    }
    /**
     * Sets a 100 percent preferred width and removes cell preferred widths and the left indent,
     * then calculates the layout.
     */
    private void autoFitToWindow() throws Exception {
        setAllowAutoFit(true);
        setAttribute(4230, PreferredWidth.fromPercent(100.0D));
        clearCellAttribute(3020);
        clearRowAttribute(4340);
        createLayout();
    }
    private void clearCellAttribute(int attrId) {
        for (Row row = getFirstRow(); row != null; row = (Row) row
                .getNextCompositeNode()) {
            for (Cell cell = row.getFirstCell(); cell != null; cell = (Cell) cell
                    .getNextCompositeNode()) {
                cell.getCellAttrs().remove(attrId);
            }
        }
    }
    /**
     * Turns auto-fit off and sets an automatic preferred width, then gives each cell a width
     * before the stored grid is rebuilt from the rows.
     */
    private void autoFitFixed() throws Exception {
        setAllowAutoFit(false);
        setPreferredWidth(PreferredWidth.AUTO);
        clearLayoutOverride();
        computeCellWidths();
        syncGridWithRows();
    }
    /**
     * Rebuilds the stored column grid unless the grid attribute is of type five and a 5103 value
     * already exists. It writes the grid's column widths to 5103. Then, for each row, it lays the
     * row out, copies the row's grid data and stores one nextCellWidth per cell in 3900, in cell
     * order.
     */
    final void syncGridWithRows() {
        TableGridAttr horizontalLayout = getTableFormat()
                .getGridAttr();
        if ((!TableGridAttr.isTypeFive(horizontalLayout))
                || (getTableFormat().getDirectAttr(5103) == null)) {
            GridLayout grid = new GridLayout(this, false);
            GridLayout revisionsGrid = new GridLayout(this, true);
            getTableFormat().setAttr(5103, new IntList2(
                    grid.getColumnWidths()));
            Iterator it = getRows().iterator();
            while (it.hasNext()) {
                Row row = (Row) it.next();
                // Called before the row's nextCellWidth calls, which are then made once per cell
                // in order.
                grid.layoutRow(row);
                copyGridInfo(row.getRowProps(), grid);
                Iterator cellIt = row.getCells().iterator();
                while (cellIt.hasNext()) {
                    Cell cell = (Cell) cellIt.next();
                    cell.getCellAttrs().setAttr(3900,
                            Integer.valueOf(
                            grid.nextCellWidth()));
                }
            }
            // The revised grid is stored separately only when it differs
            if (ArrayUtil
                    .arraysEqual(grid.getColumnWidths(),
                            revisionsGrid.getColumnWidths())) {
                getTableFormat().remove(10010);
            } else {
                // A revision record with empty properties, an empty string and
                // DateTimeValue.MIN_VALUE is created only if none exists.
                if (getTableFormat().getRevision() == null) {
                    getTableFormat().setRevision(
                            new RevisionInfo(
                            new PropertyCollection(),
                            "", DateTimeValue.MIN_VALUE));
                }
                getTableFormat().getRevisionProps()
                        .setAttr(5103, new IntList2(
                        revisionsGrid.getColumnWidths()));

                it = getRows().iterator();
                while (it.hasNext()) {
                    Row row = (Row) it.next();
                    PropertyCollection rowProps = row.getRowProps().getRevisionProps();
                    revisionsGrid.layoutRow(row);
                    copyGridInfo(rowProps, revisionsGrid);
                    Iterator cellIt = row.getCells().iterator();
                    while (cellIt.hasNext()) {
                        Cell cell = (Cell) cellIt.next();
                        cell.getCellAttrs().getRevisionAttrs()
                                .setAttr(3900, Integer.valueOf(
                                        revisionsGrid.nextCellWidth()));
                    }
                }
            }
        }
    }
    /**
     * Copies the layout's first column into 5104 and its remaining columns into 5105, and the row
     * width and leading offset into the row properties.
     */
    private static void copyGridInfo(PropertyCollection rowProps, GridLayout layout) {
        rowProps.setAttr(5104, layout.getFirstColumn());
        rowProps.setAttr(5105, layout.getRemainingColumns());
        rowProps.setRowWidth(layout.getRowWidth());
        rowProps.setLeadingOffset(layout.getLeadingOffset());
    }
    /**
     * 5106 is removed only when the table properties have a grid attribute.
     */
    private void clearLayoutOverride() {
        if (getTableFormat().getGridAttr() != null) {
            getTableFormat().remove(5106);
        }
    }
    /**
     * Chooses each cell's width from its direct 3010 value, then from a points preferred width,
     * then 360 per spanned grid column. It finally sets the preferred width to that width.
     * Example: a cell with no width, a percent preferred width and span 2 gets 720.
     */
    private void computeCellWidths() {
        Row row = getFirstRow();
        while (row != null) {
            Cell cell = row.getFirstCell();
            while (cell != null) {
                Object cellWidth = cell.getCellAttrs()
                        .getDirectAttr(3010);
                int cellWidthPoints = cellWidth == null ? 0 : ((Integer) cellWidth).intValue();
                if (cellWidthPoints <= 0) {
                    PreferredWidth preferredWidth = cell.getCellFormat()
                            .getPreferredWidth();
                    if (preferredWidth.isPoints()) {
                        cellWidthPoints = preferredWidth.getRawPoints();
                        cell.getCellAttrs().setWidth(cellWidthPoints);
                    }
                }
                // Zero or negative values fall through, so a cell still without a positive width
                // gets 360 per grid column it spans.
                if (cellWidthPoints <= 0) {
                    cellWidthPoints = 360 * cell.getCellAttrs()
                            .getGridSpan();
                    cell.getCellAttrs().setAttr(3010,
                            Integer.valueOf(cellWidthPoints));
                }
                cell.getCellAttrs().setPreferredWidth(
                        PreferredWidth.fromRawPoints(cellWidthPoints));

                cell = (Cell) cell.getNextCompositeNode();
            }
            row = (Row) row.getNextCompositeNode();
        }
    }
    /**
     * Saves the row values 4120, 4240 and 4230, clears all row formatting, and restores those that
     * were present. 3060 is cleared on every cell of the whole table, not only on this row.
     */
    private void resetRowFormatting(Row row) throws Exception {
        Object rowHeight = row.getRowProps().get(4120);
        Object allowAutoFit = row.getRowProps().get(4240);
        Object prefWidth = row.getRowProps().get(4230);
        row.getRowFormat().clearFormatting();
        clearCellAttribute(3060);
        if (rowHeight != null) {
            row.getRowProps().setAttr(4120, rowHeight);
        }
        if (allowAutoFit != null) {
            row.getRowProps().setAttr(4240, allowAutoFit);
        }
        if (prefWidth != null) {
            row.getRowProps().setAttr(4230, prefWidth);
        }
    }
    /**
     * Reads from the first row only; the values on later rows are never consulted.
     */
    private Object fetchAttribute(int attrId) {
        Row firstRow = getFirstRow();
        // An empty table reports the default values
        if (firstRow == null) {
            return PropertyCollection.getDefaultValue(attrId);
        }
        if (attrId == 4005) {
            if (firstRow.getRowProps() != null) {
                return Integer.valueOf(firstRow.getRowProps().getStyleId());
            }

            return PropertyCollection.getDefaultValue(4005);
        }

        return firstRow.fetchRowAttr(attrId);
    }
   
}
