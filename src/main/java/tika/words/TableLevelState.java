/*
 * Tracks the table nesting met while reading RTF, using a stack of TableLevel objects over the
 * shared ROOT plus a separate active depth counter. getDepth returns the structural depth of the
 * stack top. The depth field is set to 1 when a row starts, lowered by updateDepth, and cleared or
 * set explicitly; isAboveDepth and isBelowDepth compare the two values. Row properties, cell index
 * and row flags are forwarded to currentLevel, which is a fresh depth-1 level whenever no table is
 * open.
 */
package tika.words;

import tika.words.internal.CallerCheck;
import tika.words.internal.ObjectStack;

/**
 * 读取 RTF 时跟踪表格嵌套级别和当前行状态。
 */
class TableLevelState
{
    /**
     * Initializes a blank table level state.
     */
    TableLevelState() {
        CallerCheck.checkCaller(RtfReaderContext.class);
        reset();
    }

    /**
     * 重置深度，创建第一级别，并压入根级别。
     */
    final void reset() {
        depth = 0;
        currentLevel = new TableLevel(1);        
        // ROOT reports depth 0, so getDepth stays 0 until pushLevel runs; meanwhile the new level
        // 1 waits as currentLevel.
        levelStack.push(TableLevel.ROOT);
    }

    /**
     * 进入一个表格级别；已有表格时创建更深一层的级别。
     */
    final void pushLevel() {
        getDepth();
        // On the first push the stack top is ROOT, so the waiting level 1 is pushed. With one
        // table open, a level of depth 2 is created, and so on.
        if (getDepth() > 0)
            currentLevel = new TableLevel(currentLevel.getDepth() + 1);
        levelStack.push(currentLevel);
    }

    /**
     * 弹出一个表格级别，并将深度设为新的表格深度。
     */
    final void popLevel() {
        levelStack.pop();
        currentLevel = levelStack.peek();
        // Back at ROOT, a fresh level 1 takes ROOT's place as currentLevel, so the next table
        // starts with empty row state.
        if (getDepth() == 0)
            currentLevel = new TableLevel(1);
        // After leaving the outermost table, this sets the active depth to 0.
        depth = getDepth();
    }

    /**
     * 为指定值重置当前级别的行属性，并激活当前级别。
     */
    final void setRowCount(int count) {
        currentLevel.resetProperties(count);
        // The same value serves as the properties index and as the stored row count, and the
        // active depth becomes 1.
        setActiveDepth(count);
    }

    /**
     * 将状态标记为活动，并记录指定的值。
     * @param depth 要记录到当前级别的值。
     */
    final void setActiveDepth(int depth) {
        this.depth = 1;
        currentLevel.setRowCount(depth);
    }

    /**
     * 根据指定的值调整深度。
     */
    final void updateDepth(int rowIndex) {
        if (depth > 0) {
            // Only an active depth of exactly 1 is lowered, and only when the recorded row count
            // exceeds rowIndex. For example, row count 3 with rowIndex 2 takes the depth from 1 to
            // 0, while rowIndex 3 leaves it at 1.
            if (!isDeeperThanOne() && currentLevel.getRowCount() > rowIndex)
                depth--;
        }
    }

    /**
     * 将深度清零。
     */
    final void clearDepth() {
        depth = 0;
    }

    final void setDepth(int value) {
        // Zero and negative values are ignored; clearDepth is the way to reset to 0.
        if (value > 0)
            depth = value;
    }

    final boolean hasDepth() {
        if (depth > 0) return true;
        return false;
    }

    /**
     * 检索布尔值，指示活动深度是否大于1。
     */
    final boolean isDeeperThanOne() {
        if (depth > 1) return true;
        return false;
    }

    /**
     * 返回一个表示当前表深度是否大于活动深度的布尔值。
     */
    final boolean isAboveDepth() {
        if (getDepth() > depth) return true;
        return false;
    }

    /**
     * 返回一个表示当前表深度是否小于活动深度的布尔值。
     */
    final boolean isBelowDepth() {
        if (getDepth() < depth) return true;
        return false;
    }

    /**
     * 返回当前级别的行属性。
     */
    final RowProperties getProperties() {
        return currentLevel.getProperties();
    }

    /**
     * 返回当前级别中指定索引处行属性的副本。
     * @param index 行属性的索引。
     */
    final RowProperties getPropertiesAt(int index) {
        RowProperties props = currentLevel.getPropertiesAt(index);
        // A deep clone lets the caller change the result without altering the level's stored
        // properties.
        return (RowProperties)props.deepClone();
    }

    final int getCellIndex() {
        return currentLevel.getCellIndex();
    }

    final void setCellIndex(int value) {
        currentLevel.setCellIndex(value);
    }
    
    /**
     * 查询最后一行标志。
     */
    final boolean isLastRow() {
        return currentLevel.isLastRow();
    }

    final void setLastRow(boolean value) {
        currentLevel.setLastRow(value);
    }

    /**
     * 检索当前级别记录的行计数。
     */
    final int getRowCount() {
        return currentLevel.getRowCount();
    }

    /**
     * 检索当前级别记录的行跨度。
     */
    final int getRowSpan() {
        return currentLevel.getRowSpan();
    }

    final void setRowSpan(int value) {
        currentLevel.setRowSpan(value);
    }

    /**
     * 查询行段标志。
     */
    final boolean isRowBand() {
        return currentLevel.isRowBand();
    }

    final void setRowBand(boolean value) {
        currentLevel.setRowBand(value);
    }

    /**
     * 检索栈顶级别的表格嵌套深度。
     */
    final int getDepth() {
        // Returns 0 when only ROOT is on the stack.
        return levelStack.peek().getDepth();
    }

    private ObjectStack<TableLevel> levelStack = new ObjectStack<TableLevel>();
    private TableLevel currentLevel;
    private int depth;
}
