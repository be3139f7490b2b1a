/*
 * Lays out one row of a matrix, placing each cell in the columns shared through the owning
 * MatrixLayout. The inline pass lays out each cell and reports its width and align offset, so the
 * matrix can widen its per-column extents. layoutChildren then reads the resulting column widths
 * back and moves every cell horizontally and vertically. A running x cursor sums the column widths
 * plus the matrix base offset between columns, and the final row width is either that sum or, in
 * equal-width mode, the widest column.
 */
package tika.words;

import tika.words.internal.Matrix;
import tika.words.internal.Rect;

class MatrixRowLayout extends MathLayoutNode
{
    /**
     * Left edge of the current column during layoutChildren, advanced by each column width and by
     * the gap between columns.
     */
    private float runningX;
    /**
     * Count of cells accepted by addChild, kept no higher than the matrix column count.
     */
    private int addedColumns;

    MatrixRowLayout(MathContext context, MatrixLayout matrix, OfficeMath math) {
        super(context, math);
        this.matrix = matrix;
        // Only when the math object's type code is 20 is it cast to MathBlockStart, and its flag
        // switches on equal-width mode.
        if (math.getMathObject().getMathObjectType() == 20) {
            equalWidth = ((MathBlockStart)math.getMathObject()).isFlagged();
        }
    }

    @Override
    void layoutChildrenInline() throws Exception {
        // A child's list position is its column index, so updateColumnExtent sees each cell
        // against the column it belongs to.
        for (int index = 0; index < getChildren().size(); ++index) {
            final MathLayoutNode child = getChildren().get(index);
            child.layout();
            matrix.updateColumnExtent(child.layoutBox.getWidth(), child.getAlignOffset(), index);
            mergeChildExtent(child);
        }
    }

    @Override
    final void addChild(MathLayoutNode element) {
        // Rejects a cell once the row holds as many cells as the matrix has columns, so a fourth
        // cell in a three-column matrix throws.
        if (addedColumns >= matrix.getColumnsCount()) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: Cannot add column at this index");
        }
        super.addChild(element);
        ++addedColumns;
    }

    @Override
    protected final void layoutChildren() throws Exception {
        float max = 0.0f;
        // In equal-width mode every cell is centred within the widest of this row's column widths.
        if (equalWidth) {
            for (int i = 0; i < getChildren().size(); ++i) {
                max = Math.max(max, matrix.getColumnWidth(i));
            }
        }
        for (int i = 0; i < getChildren().size(); ++i) {
            final MathLayoutNode child;
            child = getChildren().get(i);
            getTransform().append(child.getTransform());
            final float columnWidth = matrix.getColumnWidth(i);
            // Example in equal-width mode: with max 30 and a 20-wide column, the offset is (30 -
            // 20) / 2 = 5.
            float offset = equalWidth ? (max - columnWidth) / 2.0f : columnOffset(i, child);
            // Moves the child so that its centre line sits on the row's centre line.
            float centerOffsetY = getCenterOffset() - child.getCenterOffset();
            // Creates the transform matrix on first use so that offset has a target.
            if (child.getTransform().getMatrix() == null) {
                child.getTransform().setMatrix(new Matrix());
            }
            child.getTransform().getMatrix().offset(offset, centerOffsetY, 1);
            runningX += columnWidth;
            // The gap goes only between columns: three 10-wide columns with base offset 2 give
            // runningX 34.
            if (i < getChildren().size() - 1) {
                runningX += matrix.getBaseOffset();
            }
        }
        layoutBox = new Rect(layoutBox.getX(), layoutBox.getY(), equalWidth ? max : runningX, layoutBox.getHeight());
        addShadingBackground();
    }

    float columnOffset(int index, MathLayoutNode child) {
        float columnWidth = matrix.getColumnWidth(index);
        return alignedOffset(columnAlignmentAt(index), child, columnWidth, index);
    }

    /**
     * Alignment code 1 centres the cell in the column, 2 puts it at the column's left edge, 3
     * aligns it right, and any other code lines up the cell's align offset with the matrix
     * column's left point.
     */
    private float alignedOffset(final int align, MathLayoutNode child, float columnWidth, int index) {
        switch (align) {
            case 1: {
                return runningX + columnWidth / 2.0f - child.layoutBox.getWidth() / 2.0f;
            }
            case 2: {
                return runningX;
            }
            case 3: {
                return runningX + columnWidth - child.layoutBox.getWidth();
            }
            default: {
                float columnLeft = matrix.getColumnLeft(index);
                // A NaN align offset falls back to half the child's width, so the child's middle
                // sits on that point.
                float alignOffset = Float.isNaN(child.getAlignOffset()) ? child.layoutBox.getWidth() / 2.0f : child.getAlignOffset();
                return runningX + columnLeft - alignOffset;
            }
        }
    }

    int columnAlignmentAt(int index) {
        // A nonzero fixed alignment overrides the matrix's per-column codes; an index past that
        // array yields 0, which selects align-offset placement.
        if (fixedAlignment != 0) {
            return fixedAlignment;
        }
        if (matrix.getColumnAlignments().length > index) {
            return matrix.getColumnAlignments()[index];
        }
        return 0;
    }

    @Override
    final boolean allowsChildren() {
        return false;
    }

    final MatrixLayout getMatrix() {
        return matrix;
    }

    final int getFixedAlignment() {
        return fixedAlignment;
    }

    final void setFixedAlignment(int value) {
        this.fixedAlignment = value;
    }

    private int fixedAlignment = 0;
    private MatrixLayout matrix;
    private boolean equalWidth;
}
