/*
 * Stacks rows, wrapping each added node in a MatrixColumn that carries its alignment. Before
 * layout, a one-column layout whose math object is of type 9 splits each row at "&" text runs into
 * cells. If any row yields more than one cell, the rows are rebuilt inside a nested MatrixLayout
 * with that many columns and no column gap, held as this layout's only row. After measuring, a
 * layout with more than one column spreads spare width below targetWidth evenly over its two
 * columns.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;
import java.util.Iterator;

class MatrixLayout extends MathContainer {
    private float targetWidth = 0.0F;
    /**
     * Only two entries exist, and getColumnWidthSum adds just these two.
     */
    private float[] columnWidths = new float[]{0.0F, 0.0F};

    MatrixLayout(MathContext context, OfficeMath math) {
        this(context, math, 1);
    }

    private MatrixLayout(MathContext context, OfficeMath math, int columnsCount) {
        super(context, math, columnsCount);
    }

    @Override
    final void measureChildren() throws Exception {
        // Balancing must come after measuring, since it reads the measured column values.
        super.measureChildren();
        this.balanceColumns();
    }

    @Override
    protected final void layoutChildren() throws Exception {
        // Only one-column layouts split, so the nested multi-column layout built by rebuildColumns
        // never splits again.
        if (this.hasSingleColumn()) {
            this.splitIntoColumns();
        }

        super.layoutChildren();
    }

    @Override
    void addChild(MathNode node) {
        this.addRow(node, 0);
    }

    final void addRow(MathNode node, int alignment) {
        // A node that is already a MatrixColumn is used as is; any other node is wrapped in a new
        // one. The alignment is set in both cases.
        MatrixColumn colNode = NodeUtils.asType(node, MatrixColumn.class);
        if (colNode == null) {
            colNode = new MatrixColumn(this.getContext(), this, node.getMath());
            colNode.addChild(node);
        }

        colNode.setFixedAlignment(alignment);
        super.addChild(colNode);
    }

    final MathNode getLastCell() {
        // Both this and getFirstCell take the first child of a row, and they need at least one
        // row.
        MatrixColumn lastRow = (MatrixColumn)this.getChildren().get(this.getChildren().size() - 1);
        return lastRow.getChildren().get(0);
    }

    final MathNode getFirstCell() {
        MatrixColumn hasAlignPoints = (MatrixColumn)this.getChildren().get(0);
        return hasAlignPoints.getChildren().get(0);
    }

    private void splitIntoColumns() {
        if (this.getMath().getMathObject().getMathObjectType() == 9) {
            ArrayList[] newCellListPerRow = new ArrayList[this.getChildren().size()];
            int maxColumns = 1;

            int childMaxColumns;
            for(childMaxColumns = 0; childMaxColumns < this.getChildren().size(); ++childMaxColumns) {
                MatrixColumn child = (MatrixColumn)this.getChildren().get(childMaxColumns);
                newCellListPerRow[childMaxColumns] = this.splitAtAmpersand(child);
                maxColumns = Math.max(newCellListPerRow[childMaxColumns].size(), maxColumns);
            }

            // No row contained "&". splitAtAmpersand passed each child to a temporary node's
            // addChild, so setParent points each child back at its cell, which is
            // row.getChildren().get(0).
            if (maxColumns == 1) {
                Iterator rowIterator = this.getChildren().iterator();

                while(rowIterator.hasNext()) {
                    MathNode row = (MathNode)rowIterator.next();
                    MathNode cell = row.getChildren().get(0);
                    Iterator childIterator = cell.getChildren().iterator();

                    while(childIterator.hasNext()) {
                        MathNode childNode = (MathNode)childIterator.next();
                        childNode.setParent(row.getChildren().get(0));
                    }
                }

            } else {
                this.rebuildColumns(maxColumns, newCellListPerRow);
            }
        }
    }

    /**
     * The "&" runs are dropped. For example, a & b & c yields the nodes [a], [b] and [c]; a
     * trailing "&" yields a final empty node, and no "&" yields one node with every child.
     */
    private ArrayList<MathNode> splitAtAmpersand(MatrixColumn hasAlignPoints) {
        MathNode cell = hasAlignPoints.getChildren().get(0);
        ArrayList<MathNode> newRows = new ArrayList();
        MathNode newRow = new MathNode(this.getContext(), cell.getMath());
        Iterator iterator = cell.getChildren().iterator();

        while(iterator.hasNext()) {
            MathNode child = (MathNode)iterator.next();
            MathTextRun textRun = NodeUtils.asType(child, MathTextRun.class);
            if (textRun != null && "&".equals(textRun.getText())) {
                NodeUtils.addToList(newRows, newRow);
                newRow = new MathNode(this.getContext(), cell.getMath());
            } else {
                newRow.addChild(child);
            }
        }

        NodeUtils.addToList(newRows, newRow);
        return newRows;
    }

    private void rebuildColumns(int maxColumns, ArrayList<MathNode>[] newCellListPerRow) {
        // Rows with fewer cells than maxColumns just get fewer children.
        MatrixLayout newPertitionedColumeCells = new MatrixLayout(this.getContext(), this.getMath(), maxColumns);
        newPertitionedColumeCells.setColumnGap(0.0F);

        int newRow;
        for(newRow = 0; newRow < this.getChildren().size(); ++newRow) {
            MatrixColumn row = (MatrixColumn)this.getChildren().get(newRow);
            SplitMatrixRow col = new SplitMatrixRow(this.getContext(), newPertitionedColumeCells, row.getMath());
            // Split rows with alignment 0 get alignment 3; any other alignment is kept.
            int rowAlignment = row.getFixedAlignment() == 0 ? 3 : row.getFixedAlignment();
            Iterator iterator = newCellListPerRow[newRow].iterator();

            while(iterator.hasNext()) {
                MathNode hChild = (MathNode)iterator.next();
                col.addChild(hChild);
            }

            newPertitionedColumeCells.addRow(col, rowAlignment);
        }

        // The old rows are dropped, so this layout keeps one column, and the nested layout becomes
        // its only row.
        this.getChildren().clear();
        MatrixColumn wrapper = new MatrixColumn(this.getContext(), this, this.getMath());
        wrapper.addChild(newPertitionedColumeCells);
        super.addChild(wrapper);
    }

    private void balanceColumns() {
        if (!this.hasSingleColumn()) {
            // Balancing happens only when targetWidth is at least the current column width sum;
            // with the default of 0, that sum must be 0 or less.
            if (!(this.targetWidth < this.getColumnWidthSum())) {
                float col0Height = this.getColumnHeight(0);
                float col1Height = this.getColumnHeight(1);
                // The spare is targetWidth less the values getColumnHeight returns for both
                // columns, halved. For example, a target of 100 with 30 and 40 gives a shift of
                // 15, so the columns become 45 and 55.
                float shift = (this.targetWidth - col0Height - col1Height) / 2.0F;
                if (shift > 0.0F) {
                    this.updateColumnMetrics(col0Height + shift, Float.NaN, 0);
                    this.updateColumnMetrics(col1Height + shift, Float.NaN, 1);
                }

            }
        }
    }

    final float getTargetWidth() {
        return this.targetWidth;
    }

    final void setTargetWidth(float targetWidth) {
        this.targetWidth = targetWidth;
    }

    final float[] getColumnWidths() {
        // Returns the live array; writes change this layout's widths, as SplitMatrixRow does.
        return this.columnWidths;
    }

    final float getColumnWidthSum() {
        return this.columnWidths[0] + this.columnWidths[1];
    }

    final boolean hasSingleColumn() {
        return this.getColumnsCount() == 1;
    }
}
