/*
 * Lays out a stack of rows for matrix-like math objects, each child being a MatrixRowLayout. The
 * node keeps per-column widths, left and right extents and alignments, which updateColumnExtent
 * widens as cells are measured. The constructor sizes the column arrays, then reads alignments and
 * a starting width from a type-19 container. It also derives a spacing unit and a row gap from the
 * run font size. layoutChildren measures every row, lays each row out, stacks the rows downward
 * with the gap, and then sets the vertical center from the first or last row.
 */
package tika.words;

import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.Rect;

class MatrixLayout extends MathLayoutNode {

    /**
     * Takes the column count from the property list of the math object. That object must be a
     * MathContainer2, or the cast throws.
     */
    MatrixLayout(final MathContext2 context, final OfficeMath math) {
        this(context, math, ((MathContainer2) math.getMathObject()).getProperties().getCount());
    }

    /**
     * The arrays are created before initColumnMetrics fills them. columnCount must cover every
     * property index of a type-19 container, or that loop writes past the arrays.
     */
    MatrixLayout(final MathContext2 context, final OfficeMath math, final int columnCount) {
        super(context, math);
        columnWidths = new float[this.columnCount = columnCount];
        columnRightExtents = new float[this.columnCount];
        columnLeftExtents = new float[this.columnCount];
        columnAlignments = new int[this.columnCount];
        initColumnMetrics(math);
        setBaseOffset(computeSpacingUnit(math));
        setRowSpacing(computeRowGap(math));
    }

    /**
     * Starts at half the font size, and only type 19 changes it, by the container's bottom gap
     * kind. Example: size 24 gives 12. Kind 1 turns that into 18. Kind 3 with top gap 240 gives
     * 240/20/2 = 6. Kind 4 with top gap 3 gives 12*3/2 = 18.
     */
    private static float computeSpacingUnit(final OfficeMath math) {
        float spacing = (float) ((double) math.getRunPr().getSize() / 2.0);
        if (math.getMathObject().getMathObjectType() != 19) {
            return spacing;
        }
        MathContainer2 container = (MathContainer2) math.getMathObject();
        switch (container.getBottomGap()) {
            case 1:
                spacing *= 1.5f;
                break;
            case 2:
                spacing *= 2.0f;
                break;
            case 3:
                spacing = (float) ((double) container.getTopGap() / 20.0) / 2.0f;
                break;
            case 4:
                spacing = spacing * container.getTopGap() / 2.0f;
                break;
        }
        return spacing;
    }

    /**
     * Maps horizontal alignment codes 1 to 2, 2 to 1 and 3 to 3, and anything else to 0. It seeds
     * every column width with the container's max width, from which updateColumnExtent can only
     * grow it.
     */
    private void initColumnMetrics(final OfficeMath math) {
        if (math.getMathObject().getMathObjectType() != 19) {
            return;
        }
        MathContainer2 container = (MathContainer2) math.getMathObject();
        for (int i = 0; i < container.getProperties().getCount(); i++) {
            int alignment = 0;
            switch (container.getProperties().get(i).getHorizontalAlignment()) {
                case 1:
                    alignment = 2;
                    break;
                case 2:
                    alignment = 1;
                    break;
                case 3:
                    alignment = 3;
                    break;
            }
            columnAlignments[i] = alignment;
            columnWidths[i] = container.getMaxWidth();
        }
    }

    /**
     * Takes a gap kind and value from the object type, then converts them. Kind 0 or an unknown
     * kind gives no gap, 1 a quarter of the font size, 2 half, and 3 the value divided by 20 then
     * halved. Kind 4 scales half the size by (value/2 - 1), and a zero value gives 0. Example:
     * size 20, kind 4, value 6 gives 10 * (3 - 1) = 20.
     */
    private static float computeRowGap(final OfficeMath math) {
        int baseGapKind = 0;
        float baseGapValue = 0.0f;
        switch (math.getMathObject().getMathObjectType()) {
            case 1:
                baseGapKind = 1;
                break;
            case 9: {
                MathMatrix matrix = (MathMatrix) math.getMathObject();
                baseGapKind = matrix.getColumnGap();
                baseGapValue = matrix.getRowGap();
                break;
            }
            case 10: {
                MathEquationArray array = (MathEquationArray) math.getMathObject();
                // Only equation arrays with 0 or 2 columns get the quarter-size gap. Other counts
                // leave kind 0 and so no gap.
                if (array.getColumnCount() != 0 && array.getColumnCount() != 2)
                    break;
                baseGapKind = 1;
                break;
            }
            case 19: {
                MathContainer2 container = (MathContainer2) math.getMathObject();
                baseGapKind = container.getColumnGap();
                baseGapValue = container.getRowGap();
                break;
            }
        }
        float gap = (float) ((double) math.getRunPr().getSize() / 2.0);
        switch (baseGapKind) {
            case 0:
            default:
                gap = 0.0f;
                break;
            case 1:
                gap *= 0.5f;
                break;
            case 2:
                break;
            case 3:
                gap = (float) (baseGapValue / 20.0) / 2.0f;
                break;
            case 4:
                gap = MathUtil.isZero(baseGapValue) ? 0.0f : gap * (baseGapValue / 2.0f - 1.0f);
                break;
        }
        return gap;
    }

    @Override
    protected void layoutChildren() throws java.lang.Exception {
        layoutChildrenInline();
        float top = layoutBox.getHeight();
        float lastWidth = layoutBox.getWidth();
        // Stack the rows vertically, separated by the row spacing.
        for (int i = 0; i < getChildren().size(); i++) {
            MathLayoutNode child = getChildren().get(i);
            getTransform().addChild(child.getTransform());
            // A new Matrix is made only when the row has none, so an existing one is reused and
            // translated further.
            if (child.getTransform().getMatrix() == null)
                child.getTransform().setMatrix(new Matrix());
            float spacing = (i > 0) ? getRowSpacing() : 0.0f;
            child.getTransform().getMatrix().translate(0, top + spacing, 1);
            top = top + spacing + child.layoutBox.getHeight();
            lastWidth = child.layoutBox.getWidth();
        }
        // The box must be final before alignment, since the last-row case measures from the full
        // height.
        layoutBox = new Rect(layoutBox.getX(), layoutBox.getY(), lastWidth, top);
        addShadingBackground();
        applyAlignment();
    }

    /**
     * Only types 19 and 9 are handled, and any value other than 0 or 1 keeps the current center.
     * Both cases expect at least one row. Example for 1: total height 25 and a last row of height
     * 12 with center 5 give 25 - (12 - 5) = 18.
     */
    private void applyAlignment() {
        if (getMathObject().getMathObject().getMathObjectType() == 19 || getMathObject().getMathObject().getMathObjectType() == 9) {
            // 0 aligns to the first row, 1 to the last row.
            int alignment = (Integer) getMathObject().getMathObject().getProperty(15230);
            switch (alignment) {
                case 0: {
                    MathLayoutNode firstLine = getChildren().get(0);
                    setCenterOffset(firstLine.getCenterOffset());
                    break;
                }
                case 1: {
                    MathLayoutNode lastLine = getChildren().get(getChildren().size() - 1);
                    setCenterOffset(layoutBox.getHeight() - (lastLine.layoutBox.getHeight() - lastLine.getCenterOffset()));
                    break;
                }
            }
        }
    }

    @Override
    void layoutChildrenInline() throws java.lang.Exception {
        measureColumns();
        for (MathLayoutNode child : getChildren())
            ((MatrixRowLayout) child).layout();
    }

    void measureColumns() throws java.lang.Exception {
        for (MathLayoutNode child : getChildren())
            ((MatrixRowLayout) child).layoutChildrenInline();
    }

    /**
     * Keeps the largest left and right extents seen for the column, and a NaN center splits the
     * width evenly. Example: cells (width 10, center 2) and (width 6, center 5) give left 5, right
     * 8 and width 13, wider than either cell.
     */
    final void updateColumnExtent(float width, float center, int column) {
        if (Float.isNaN(center)) {
            columnLeftExtents[column] = Math.max(columnLeftExtents[column], width / 2.0f);
            columnRightExtents[column] = Math.max(columnRightExtents[column], width / 2.0f);
        } else {
            columnLeftExtents[column] = Math.max(columnLeftExtents[column], center);
            columnRightExtents[column] = Math.max(columnRightExtents[column], width - center);
        }
        columnWidths[column] = Math.max(columnWidths[column], columnLeftExtents[column] + columnRightExtents[column]);
    }

    final float getColumnWidth(final int column) {
        return columnWidths[column];
    }

    final float getColumnLeft(final int column) {
        return columnLeftExtents[column];
    }

    @Override
    final boolean allowsChildren() {
        return false;
    }

    /**
     * Gets the spacing unit derived from the font size.
     *
     * @return the value
     */
    final float getBaseOffset() {
        return baseOffset;
    }

    final void setBaseOffset(float value) {
        baseOffset = value;
    }

    /**
     * Gets the gap inserted between rows.
     *
     * @return the value
     */
    final float getRowSpacing() {
        return rowSpacing;
    }

    final void setRowSpacing(float value) {
        rowSpacing = value;
    }

    final int getColumnsCount() {
        return columnCount;
    }

    /**
     * Returns the internal array itself, so writes by a caller change this layout's alignments.
     */
    final int[] getColumnAlignments() {
        return columnAlignments;
    }

    /**
     * Per-column alignment codes as mapped in initColumnMetrics. They stay 0 unless the object is
     * type 19.
     */
    private int[] columnAlignments = null;
    private final int columnCount;
    private final float[] columnWidths;
    /**
     * Per-column distance from the left edge to the alignment center, grown only through
     * updateColumnExtent.
     */
    private final float[] columnLeftExtents;
    private final float[] columnRightExtents;
    private float baseOffset;
    private float rowSpacing;
}
