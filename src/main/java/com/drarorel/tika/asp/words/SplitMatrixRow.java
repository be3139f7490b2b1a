/*
 * Lays out each cell of the row, feeds its width and alignment offset into the shared matrix
 * metrics and merges its height into the row, then updates the matrix's shared widths. A row with
 * one cell is handled differently throughout: it adds no width per column, can raise the matrix's
 * target width, and is centred over the sum of the column widths. A row of two or more cells
 * writes its first two cells' widths into the two shared column widths when their total reaches
 * the current sum.
 */
package com.drarorel.tika.asp.words;

/**
 * Row of a matrix built by splitting at "&". Its first two cells get fixed alignments and set the
 * shared column widths.
 */
final class SplitMatrixRow extends MatrixColumn {
    SplitMatrixRow(MathContext context, MathContainer parent, OfficeMath math) {
        super(context, parent, math);
    }

    @Override
    final void layoutEachChild() throws Exception {
        for(int i = 0; i < this.getChildren().size(); ++i) {
            MathNode col = this.getChildren().get(i);
            // Each cell is laid out before its width is read, so the metrics see the final box.
            col.layout();
            // A single-cell row reports width 0, so it never widens column 0; computeColumnX
            // centres it across both columns.
            this.getMatrix().updateColumnMetrics(this.isSingleColumn() ? 0.0F : col.box.getWidth(), col.getAlignOffset(), i);
            this.mergeHeight(col);
        }

        // Runs once after every cell is laid out, because it reads the finished widths of cells 0
        // and 1.
        this.adjustColumnWidths();
    }

    @Override
    final float computeColumnX(int index, MathNode col) {
        if (this.isSingleColumn()) {
            float length1 = ((MatrixLayout)this.getMatrix()).getColumnWidthSum();
            float length2 = col.box.getWidth();
            // Example: column sum 40 and cell 30 give x 5. A cell wider than the sum is clamped to
            // 0.
            return Math.max(0.0F, (length1 - length2) / 2.0F);
        } else {
            return super.computeColumnX(index, col);
        }
    }

    @Override
    final int columnAlignmentAt(int columnIndex) {
        // With two or more cells, cell 0 gets alignment 3 and cell 1 gets alignment 2; other cells
        // use the default.
        return this.isSingleColumn() ? super.columnAlignmentAt(columnIndex) : (columnIndex < 2 ? (columnIndex == 0 ? 3 : 2) : super.columnAlignmentAt(columnIndex));
    }

    private void adjustColumnWidths() {
        // When the matrix as a whole has a single column, the shared widths are left alone.
        if (!((MatrixLayout)this.getMatrix()).hasSingleColumn()) {
            if (this.isSingleColumn()) {
                ((MatrixLayout)this.getMatrix()).setTargetWidth(Math.max(((MatrixLayout)this.getMatrix()).getTargetWidth(), this.getChildren().get(0).box.getWidth()));
            } else {
                MathNode numerator = this.getChildren().get(0);
                float numeratorWidth = numerator.box.getWidth();
                MathNode denominator = this.getChildren().get(1);
                float denominatorWidth = denominator.box.getWidth();
                // The shared widths are overwritten with this row's first two widths only when
                // their total reaches the current sum.
                if (!(numeratorWidth + denominatorWidth < ((MatrixLayout)this.getMatrix()).getColumnWidthSum())) {
                    ((MatrixLayout)this.getMatrix()).getColumnWidths()[0] = numeratorWidth;
                    ((MatrixLayout)this.getMatrix()).getColumnWidths()[1] = denominatorWidth;
                }
            }

        }
    }

    private boolean isSingleColumn() {
        return this.getChildren().size() == 1;
    }
}
