/*
 * Assigns each column of a TableLayout2 a width, stored in spanCount, so the widths approach a
 * given total. initColumns starts every column at its minimum, leftMargin, and keeps the leftover
 * in remainingWidth. calculate then runs growing passes while that leftover is positive and
 * shrinking passes while it is negative. The passes share the counts and sums that initColumns
 * fills, and some passes use them up, so each calculate call begins by resetting them.
 */
package tika.words;

final class ColumnWidthCalculator {

    /**
     * Growing goes in this order: percent targets, fixed minimums, proportional shares, then an
     * even split. Shrinking takes space from auto columns, then fixed columns, then percent
     * columns.
     */
    final void calculate(TableLayout2 columns, boolean autofitToContents, int totalWidth) {
        initColumns(columns, totalWidth);
        if (this.remainingWidth > 0 && this.percentCount > 0) {
            applyPercentWidths(columns, totalWidth);
        }
        if (this.remainingWidth > 0) {
            applyMinWidths(columns);
        }
        if (this.remainingWidth > 0 && this.fixedCount > 0) {
            distributeAuto(columns);
        }
        if (this.remainingWidth > 0 && autofitToContents && 5000 > this.percentSum) {
            distributePercent(columns);
        }
        if (this.remainingWidth > 0 && this.autoCount > 0) {
            distributeAutoPreferred(columns);
        }
        if (this.remainingWidth > 0) {
            distributeEvenly(columns);
        }
        if (this.remainingWidth < 0) {
            shrinkAuto(columns);
        }
        if (this.remainingWidth < 0) {
            shrinkFixedPreferred(columns);
        }
        if (this.remainingWidth < 0) {
            shrinkPercent(columns);
        }
    }

    /**
     * For each column, rightMargin is raised to at least leftMargin and becomes its weight in the
     * proportional passes. Type codes 1, 2 and 3 add to the fixed, percent and auto totals, and
     * any other type only costs its minimum.
     */
    private void initColumns(TableLayout2 columns, int totalWidth) {
        this.remainingWidth = totalWidth;
        this.fixedCount = 0;
        this.autoCount = 0;
        this.percentCount = 0;
        this.fixedWidthSum = 0;
        this.fixedPrefSum = 0;
        this.autoPrefSum = 0;
        this.percentSum = 0;
        ColumnInfo column;
        int i = 0;
        for (int k = columns.getColumnsCount(); i < k; i++) {
            column = columns.getColumn(i);
            column.rightMargin = Math.max(column.rightMargin, column.leftMargin);
            column.spanCount = column.leftMargin;
            this.remainingWidth -= column.leftMargin;
            switch (column.preferredSpace.getType()) {
                case 1:
                    this.fixedCount++;
                    this.fixedWidthSum += column.leftMargin;
                    this.fixedPrefSum += column.rightMargin;
                    break;
                case 2:
                    this.percentCount++;
                    this.percentSum += column.preferredSpace.getPercentValue();
                    break;
                case 3:
                    this.autoCount++;
                    this.autoPrefSum += column.rightMargin;
                    break;
            }
        }
    }

    /**
     * Example: totalWidth 1000, value 25 and minimum 100 give a width of 250, and remainingWidth
     * falls by 150. The share is taken of the full total, so several percent columns together can
     * push remainingWidth negative.
     */
    private void applyPercentWidths(TableLayout2 columns, int totalWidth) {
        int availableWidth = totalWidth;
        ColumnInfo column;
        for (int i = 0, k = columns.getColumnsCount(); i < k; i++) {
            column = columns.getColumn(i);
            if (column.preferredSpace.isPercent()) {
                int oldWidth = column.spanCount;
                int newWidth = Math.max(column.leftMargin,
                    (int) ((column.preferredSpace.getValue() * availableWidth) / 100.0));
                this.remainingWidth += oldWidth - newWidth;
                column.spanCount = newWidth;
            }
        }
    }

    /**
     * Widens isFixed columns up to their fixed width. Columns already wider keep their width, and
     * remainingWidth may go negative.
     */
    private void applyMinWidths(TableLayout2 columns) {
        ColumnInfo column;
        for (int i = 0, k = columns.getColumnsCount(); i < k; i++) {
            column = columns.getColumn(i);
            if (column.preferredSpace.isFixed() && column.preferredSpace.getFixedWidth() > column.spanCount) {
                this.remainingWidth += column.spanCount - column.preferredSpace.getFixedWidth();
                column.spanCount = column.preferredSpace.getFixedWidth();
            }
        }
    }

    /**
     * Returns fixedWidthSum to remainingWidth, then shares it over isAuto columns by rightMargin
     * against a running total that starts at fixedPrefSum, never dropping a column below its
     * current width. Example: with 300 left, a total of 200 and rightMargin 100, the column gets
     * max(width, 150), leaving 150 and a total of 100. A zero total skips the division.
     */
    private void distributeAuto(TableLayout2 columns) {
        int remainingPref = this.fixedPrefSum;
        this.remainingWidth += this.fixedWidthSum;
        ColumnInfo column;
        for (int i = 0, k = columns.getColumnsCount(); i < k; i++) {
            column = columns.getColumn(i);
            if (column.preferredSpace.isAuto() && remainingPref != 0) {
                int widthToAssign = Math.max(column.spanCount, (this.remainingWidth * column.rightMargin) / remainingPref);
                this.remainingWidth -= widthToAssign;
                remainingPref -= column.rightMargin;
                column.spanCount = widthToAssign;
            }
        }
    }

    /**
     * Shares remainingWidth by getPercentValue against percentSum, which shrinks after each column
     * so the last column takes the rest. Example: with 90 left and values 20 and 40, the first
     * gets 90*20/60 = 30 and the second gets 60*40/40 = 60.
     */
    private void distributePercent(TableLayout2 columns) {
        ColumnInfo column;
        for (int i = 0, k = columns.getColumnsCount(); i < k; i++) {
            column = columns.getColumn(i);
            if (column.preferredSpace.isPercent()) {
                int widthToAssign = (this.remainingWidth * column.preferredSpace.getPercentValue()) / this.percentSum;
                this.remainingWidth -= widthToAssign;
                this.percentSum -= column.preferredSpace.getPercentValue();
                column.spanCount += widthToAssign;
                // Returning once percentSum reaches zero also prevents a division by zero for any
                // later percent column.
                if (this.remainingWidth == 0) {
                    return;
                }
                if (this.percentSum == 0) {
                    return;
                }
            }
        }
    }

    /**
     * Applies the same proportional sharing to isFixed columns, weighted by rightMargin against
     * autoPrefSum. Each share is added to the column's current width.
     */
    private void distributeAutoPreferred(TableLayout2 columns) {
        ColumnInfo column;
        for (int i = 0, k = columns.getColumnsCount(); i < k; i++) {
            column = columns.getColumn(i);
            if (column.preferredSpace.isFixed()) {
                int widthToAssign = (this.remainingWidth * column.rightMargin) / this.autoPrefSum;
                this.remainingWidth -= widthToAssign;
                this.autoPrefSum -= column.rightMargin;
                column.spanCount += widthToAssign;
            }
        }
    }

    private void distributeEvenly(TableLayout2 columns) {
        int left = columns.getColumnsCount();
        // walks from the last column to the first, spreading the rest evenly
        for (int index = left; 0 < index--; ) {
            // left falls by one per column, so rounding leftovers land in column 0. Example: 10
            // over three columns gives 3, then 7/2 = 3, then 4.
            int widthToAssign = this.remainingWidth / left;
            this.remainingWidth -= widthToAssign;
            --left;
            columns.getColumn(index).spanCount += widthToAssign;
        }
    }

    /**
     * Sums each isAuto column's excess over its minimum, then walks from the last column back,
     * giving each a negative share in proportion to that excess. Example: -30 with excesses 40
     * then 20: the last column shrinks by 30*20/60 = 10, the other by 20*40/40 = 20, and the
     * method returns at 0.
     */
    private void shrinkAuto(TableLayout2 columns) {
        int oldWidthFactor = 0;
        ColumnInfo column;
        for (int i = columns.getColumnsCount() - 1; i >= 0; --i) {
            column = columns.getColumn(i);
            if (column.preferredSpace.isAuto()) {
                oldWidthFactor += column.spanCount - column.leftMargin;
            }
        }
        for (int k = columns.getColumnsCount() - 1; k >= 0 && oldWidthFactor > 0; --k) {
            column = columns.getColumn(k);
            if (column.preferredSpace.isAuto()) {
                int oldWidth = column.spanCount - column.leftMargin;
                int widthToAssign = (this.remainingWidth * oldWidth) / oldWidthFactor;
                column.spanCount += widthToAssign;
                this.remainingWidth -= widthToAssign;
                oldWidthFactor -= oldWidth;
                if (this.remainingWidth >= 0) {
                    return;
                }
            }
        }
    }

    /**
     * Applies the same proportional shrink as shrinkAuto to isFixed columns.
     */
    private void shrinkFixedPreferred(TableLayout2 columns) {
        int oldWidthFactor = 0;
        ColumnInfo column;
        for (int i = columns.getColumnsCount() - 1; i >= 0; --i) {
            column = columns.getColumn(i);
            if (column.preferredSpace.isFixed()) {
                oldWidthFactor += column.spanCount - column.leftMargin;
            }
        }
        for (int k = columns.getColumnsCount() - 1; k >= 0 && oldWidthFactor > 0; --k) {
            column = columns.getColumn(k);
            if (column.preferredSpace.isFixed()) {
                int oldWidth = column.spanCount - column.leftMargin;
                int widthToAssign = (this.remainingWidth * oldWidth) / oldWidthFactor;
                column.spanCount += widthToAssign;
                this.remainingWidth -= widthToAssign;
                oldWidthFactor -= oldWidth;
                if (this.remainingWidth >= 0) {
                    return;
                }
            }
        }
    }

    /**
     * Last shrink pass, over percent columns. If remainingWidth is still negative after it, the
     * columns stay wider than the total.
     */
    private void shrinkPercent(TableLayout2 columns) {
        int oldWidthFactor = 0;
        ColumnInfo column;
        for (int i = columns.getColumnsCount() - 1; i >= 0; --i) {
            column = columns.getColumn(i);
            if (column.preferredSpace.isPercent()) {
                oldWidthFactor += column.spanCount - column.leftMargin;
            }
        }
        for (int k = columns.getColumnsCount() - 1; k >= 0 && oldWidthFactor > 0; --k) {
            column = columns.getColumn(k);
            if (column.preferredSpace.isPercent()) {
                int oldWidth = column.spanCount - column.leftMargin;
                int widthToAssign = (this.remainingWidth * oldWidth) / oldWidthFactor;
                column.spanCount += widthToAssign;
                this.remainingWidth -= widthToAssign;
                oldWidthFactor -= oldWidth;
                if (this.remainingWidth >= 0) {
                    return;
                }
            }
        }
    }

    /**
     * Positive means space is still to be handed out; negative means the assigned widths exceed
     * the total.
     */
    private int remainingWidth;
    private int fixedCount;
    private int autoCount;
    private int percentCount;
    /**
     * Minimums and preferred widths of type 1 columns. distributeAuto returns the first to
     * remainingWidth and uses the second as its weight total.
     */
    private int fixedWidthSum;
    private int fixedPrefSum;
    /**
     * Preferred widths of type 3 columns, used up as the weight total by distributeAutoPreferred.
     */
    private int autoPrefSum;
    /**
     * Percent values of type 2 columns; they gate distributePercent and are used up by it.
     */
    private int percentSum;

}
