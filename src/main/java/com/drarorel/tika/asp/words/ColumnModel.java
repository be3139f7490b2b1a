/*
 * Keeps the ordered column measurements of one table and derives totals from them: range sums of
 * point or percent widths, a maximum width implied by percent columns, and one merged column.
 * createColumns builds a model of fresh columns, removeMatchingColumns drops auto-sized columns
 * that ColumnInfo.isMatchingCell accepts, and toGridAttr exports the point widths together with
 * the kind value.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

/**
 * Represents all columns in a table.
 */
final class ColumnModel {
    final int getKind() {
        return kind;
    }

    final void setKind(int value) {
        kind = value;
    }

    final int getCount() {
        return columns.size();
    }

    final ColumnInfo getColumn(int index) {
        return columns.get(index);
    }

    final void addColumn(ColumnInfo value) {
        NodeUtils.add(columns, value);
    }

    /**
     * checkRange throws unless startColumn is a valid index, columnCount is positive and the range
     * ends within the list; with 4 columns, start 2 and count 2 sums columns 2 and 3, while count
     * 3 throws.
     */
    final int sumPointWidths(int startColumn, int columnCount) {
        checkRange(startColumn, columnCount);

        int sum = 0;
        int endColumn = startColumn + columnCount;

        for (int i = startColumn; i < endColumn; i++)
            sum += getColumn(i).getPointWidth();

        return sum;
    }

    private void checkRange(int startColumn, int columnCount) {
        if (!isValidIndex(startColumn))
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: firstColumn");

        if (!isValidRange(startColumn, columnCount))
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: columnCount");
    }

    final int sumPercentWidths(int startColumn, int columnCount) {
        // Sums from startColumn through startColumn + columnCount - 1.
        checkRange(startColumn, columnCount);

        int sum = 0;
        int endColumn = startColumn + columnCount;

        for (int i = startColumn; i < endColumn; i++)
            sum += getColumn(i).getPercentWidth();

        return sum;
    }

    /**
     * Columns without a percent width are skipped, so the result is 0 when none has one; for
     * preferred content width 100 and percent 2500 the quotient is 100 * 5000 / 2500 = 200.
     */
    final int computeMaxPercentWidth() {
        int maxWidth = 0;

        for (ColumnInfo column : columns) {
            if (column.hasPercentWidth()) {
                maxWidth = Math.max(maxWidth, DoubleUtil.quotient(column.getContentWidths().getPreferredContentWidth() * 5000, column.getPercentWidth()));
            }
        }

        return maxWidth;
    }

    /**
     * Percent widths add up as percents; a point-width column adds its minimum width, so point 100
     * with minimum content 150 adds 150; auto columns add nothing.
     */
    final ColumnInfo mergeColumns()
    {
        ColumnInfo column = ColumnInfo.create();

        for (int i = 0; i < columns.size(); i++) {
            ColumnInfo inputColumn = getColumn(i);

            if (inputColumn.hasPercentWidth())
                column.setPercentWidth(column.getPercentWidth() + inputColumn.getPercentWidth());
            else if (inputColumn.getPointWidth() > 0)
                column.setPointWidth(column.getPointWidth() + inputColumn.getMinimumWidth());
        }

        return column;
    }

    private boolean isValidIndex(int columnIndex) {
        return (columnIndex >= 0) && (columnIndex < columns.size());
    }

    private boolean isValidRange(int startColumn, int columnCount) {
        return isValidIndex(startColumn) && (columnCount > 0) && (startColumn + columnCount <= columns.size());
    }

    final void removeMatchingColumns(boolean enableExtraWhiteSpaceWorkaround) {
        // Walks backward so removing index i leaves the indices still to visit unchanged.
        for (int i = columns.size() - 1; i >= 0; i--) {
            ColumnInfo column = getColumn(i);

            if (column.isMatchingCell(enableExtraWhiteSpaceWorkaround))
                columns.remove(i);
        }
    }

    static ColumnModel createColumns(int columnCount) {
        // A zero or negative count throws, so every model starts with at least one column.
        if (columnCount <= 0)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: count");

        ColumnModel model = new ColumnModel();

        while (columnCount > 0) {
            model.addColumn(ColumnInfo.create());
            columnCount--;
        }

        return model;
    }

    final IntList2 toPointWidths() {
        int[] widths = new int[columns.size()];

        for (int i = 0; i < columns.size(); i++)
            widths[i] = getColumn(i).getPointWidth();

        return new IntList2(widths);
    }

    final GridAttr toGridAttr() {
        GridAttr attr = new GridAttr(toPointWidths());
        attr.setKind(kind);

        return attr;
    }

    private ArrayList<ColumnInfo> columns = new ArrayList<>();
    private int kind = 0;
}
