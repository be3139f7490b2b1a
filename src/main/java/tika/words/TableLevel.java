/*
 * Holds the row state of one table nesting level: its depth, the current row's RowProperties, a
 * sparse array of properties by row index, and cell index, last-row, row-band, row-count and
 * row-span values. resetProperties starts a new row's properties and makes them current. ROOT is a
 * shared depth-0 instance built by the private constructor, which assigns no properties.
 */
package tika.words;

import tika.words.internal.CallerCheck;
import tika.words.internal.SparseArray;

/**
 * 表格的一个嵌套级别及其行属性。
 */
final class TableLevel {
    /**
     * 初始化一个空的表级别。
     */
    TableLevel(int depth) {
        // TableLevelState is the class passed to CallerCheck as the permitted caller.
        CallerCheck.checkCaller(TableLevelState.class);
        this.depth = depth;
        rowBand = false;
        rowCount = 0;
        // Row index 0 gets a fresh properties object at construction, so getProperties returns a
        // non-null value for levels built here.
        resetProperties(rowCount);
    }

    /**
     * 为指定索引创建新的行属性，并重置单元格索引和最后一行标志。
     */
    final void resetProperties(int index) {
        properties = new RowProperties();
        // Any entry already at this index is replaced, so earlier values for that row are lost.
        propertiesList.set(index, properties);
        cellIndex = 0;
        lastRow = false;
    }

    private TableLevel() {
        this.depth = 0;
    }

    /**
     * 获取当前行的属性。
     */
    final RowProperties getProperties() {
        return properties;
    }

    /**
     * 获取指定索引处的行属性，没有时返回当前行属性。
     * @param index 行属性的索引。
     */
    final RowProperties getPropertiesAt(int index) {
        // An index with no entry yields the current row's properties rather than null.
        return propertiesList.getOrDefault(index, properties);
    }

    /**
     * 检索当前处理的单元格的索引。
     */
    final int getCellIndex() {
        return cellIndex;
    }

    final void setCellIndex(int value) {
        cellIndex = value;
    }

    /**
     * 检索最后一行的标志。
     */
    final boolean isLastRow() {
        return lastRow;
    }

    final void setLastRow(boolean value) {
        lastRow = value;
    }

    /**
     * 查询行段标志。
     */
    final boolean isRowBand() {
        return rowBand;
    }

    final void setRowBand(boolean value) {
        rowBand = value;
    }

    /**
     * 检索此级别的嵌套深度。
     */
    final int getDepth() {
        return depth;
    }

    /**
     * 检索此级别记录的行计数。
     */
    final int getRowCount() {
        return rowCount;
    }

    final void setRowCount(int value) {
        rowCount = value;
    }

    /**
     * 检索此级别记录的行跨度。
     */
    final int getRowSpan() {
        return rowSpan;
    }

    final void setRowSpan(int value) {
        rowSpan = value;
    }

    /**
     * This field is not final, and the same instance is pushed by reset as the bottom of every
     * TableLevelState stack.
     */
    static TableLevel ROOT = new TableLevel();

    private int depth;
    private RowProperties properties; // 当前行的单元格定义。
    private boolean lastRow;
    private int rowCount;
    private SparseArray<RowProperties> propertiesList = new SparseArray<RowProperties>();
    private boolean rowBand;
    private int rowSpan;
    private int cellIndex;
}
