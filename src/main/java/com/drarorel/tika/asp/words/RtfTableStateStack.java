package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.SaveOptions2;

/**
 * Manages the state of nested tables in the RTF document.
 * Each level in the stack represents a nested table.
 */
class RtfTableStateStack {
	/**
	 * Constructor.
	 */
	RtfTableStateStack() {
		SaveOptions2.checkCaller(RtfReaderState.class);
		reset();
	}

	/**
	 * Resets the table state.
	 */
	final void reset() {
		currentDepthState = 0;
		currentRowState = new RtfTableRowState(1);
		// ROOT_STATE has nesting level 0 and stays at the bottom of the stack; currentRowState
		// starts separately at level 1.
		stateStack.push(RtfTableRowState.ROOT_STATE);
	}

	/**
	 * Pushes the state for a nested table.
	 */
	final void pushLevel() {
		getNestingLevel();
		// The first push above the root reuses the current level-1 state. Deeper pushes create a
		// fresh state one level deeper than the current one.
		if (getNestingLevel() > 0) {
			currentRowState = new RtfTableRowState(currentRowState.getNestingLevel() + 1);
		}
		stateStack.push(currentRowState);
	}

	/**
	 * Pops the state for the nested table.
	 */
	final void popLevel() {
		stateStack.pop();
		currentRowState = stateStack.peek();
		// Back at the root, a new level-1 state is created so the next outer table starts without
		// cell or row values from the previous one.
		if (getNestingLevel() == 0) {
			currentRowState = new RtfTableRowState(1);
		}
		// The depth state follows the level just reached.
		currentDepthState = getNestingLevel();
	}

	/**
	 * Resets the cell properties at the given index and starts a new row there.
	 * @param count the index passed to the row state
	 */
	final void setRowCount(int count) {
		// The cell collection at the index is reset before the new row is recorded, so the row
		// starts with empty cell properties.
		currentRowState.resetCells(count);
		startRowAt(count);
	}

	/**
	 * Sets the current row index for a new table row.
	 * @param row the row index
	 */
	final void startRowAt(int row) {
		currentDepthState = 1;
		currentRowState.setRowCount(row);
	}

	/**
	 * Decrements the depth of the current row state if it meets specific conditions.
	 * @param value the value used for depth check comparison
	 */
	final void decrementDepthIfPast(int value) {
		// Only a depth state of exactly 1 is lowered, and only when the stored row count exceeds
		// the value, which leaves it at 0.
		if (currentDepthState > 0 && !isDeeperThanOne() && currentRowState.getRowCount() > value) {
			--currentDepthState;
		}
	}

	/**
	 * Clears the current depth state.
	 */
	final void clearDepthState() {
		currentDepthState = 0;
	}

	/**
	 * Sets the depth state to the specified value.
	 * @param depthState the depth state to set
	 */
	final void setDepthState(int depthState) {
		// Zero and negative values are ignored; clearDepthState is the way to reset to 0.
		if (depthState > 0) {
			currentDepthState = depthState;
		}
	}

	/**
	 * Checks if the current effective depth state is greater than zero.
	 * @return true if the depth state is set, false otherwise
	 */
	final boolean hasDepthState() {
		if (currentDepthState > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the current effective depth state is greater than one.
	 * @return true if the depth state is deeper than one, false otherwise
	 */
	final boolean isDeeperThanOne() {
		if (currentDepthState > 1) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the current nesting level is above the current depth state.
	 * @return true if the table is above state, false otherwise
	 */
	final boolean isDepthAboveState() {
		if (getNestingLevel() > currentDepthState) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the current nesting level is below the current depth state.
	 * @return true if the table is below state, false otherwise
	 */
	final boolean isDepthBelowState() {
		if (getNestingLevel() < currentDepthState) {
			return true;
		}
		return false;
	}

	/**
	 * Retrieves the row properties for the current row state.
	 * @return the row properties
	 */
	final PropertyCollection getRowProperties() {
		return currentRowState.getProperties();
	}

	/**
	 * Retrieves a copy of the cell properties for the specified cell index.
	 * @param index the index of the cell
	 * @return the cell properties
	 */
	final PropertyCollection getCellProperties(int index) {
		PropertyCollection props;
		// A copy is returned so changes by the caller do not alter the stored cell definition.
		return (PropertyCollection) (props = currentRowState.getCell(index)).deepClone();
	}

	/**
	 * Retrieves the current row index.
	 * @return the row index
	 */
	final int getRowIndexValue() {
		return currentRowState.getRowIndexValue();
	}

	/**
	 * Sets the current row index.
	 * @param index the row index to set
	 */
	final void setRowIndexValue(int index) {
		currentRowState.setRowIndexValue(index);
	}

	/**
	 * Checks if the current row is the last row.
	 * @return true if it is the last row, false otherwise
	 */
	final boolean isLastRow() {
		return currentRowState.isLastRow();
	}

	/**
	 * Sets whether the current row is the last row.
	 * @param value whether it is the last row
	 */
	final void setLastRow(boolean value) {
		currentRowState.setLastRow(value);
	}

	/**
	 * Retrieves the current row count.
	 * @return the row count
	 */
	final int getRowCount() {
		return currentRowState.getRowCount();
	}

	/**
	 * Retrieves the current row span value.
	 * @return the row span value
	 */
	final int getRowSpanValue() {	
		return currentRowState.getRowSpanValue();
	}

	/**
	 * Sets the row span value for the current row.
	 * @param value the row span value to set
	 */
	final void setRowSpanValue(int value) {
		currentRowState.setRowSpanValue(value);
	}

	/**
	 * Checks if the current row should repeat the header.
	 * @return true if the row should repeat, false otherwise
	 */
	final boolean isRepeatHeader() {
		return currentRowState.isRepeatHeader();
	}

	/**
	 * Marks the current row as a repeated header; the argument is ignored.
	 * @param value ignored
	 */
	final void setRepeatHeader(boolean value) {
		// Always sets true; within a row state the flag starts false only when that state is
		// created.
		currentRowState.setRepeatHeader(true);
	}

	/**
	 * The right edge (\cellx, in twips) of the last cell defined for the current row; the next
	 * cell's width is measured from it.
	 */
	final int getLastCellX() {
		return currentRowState.getLastCellX();
	}

	final void setLastCellX(int value) {
		currentRowState.setLastCellX(value);
	}

	/**
	 * Sets the row count of the current row state to the depth of the element stack, as a group
	 * ends.
	 * @param count the element stack depth
	 */
	final void setCount(int count) {
		currentRowState.setRowCount(count);
	}

	/**
	 * True outside any table and in a table that is not nested in another one.
	 */
	final boolean isTopLevel() {
		return getNestingLevel() <= 1;
	}

	/**
	 * Gets the current nesting level of the table state.
	 * @return the nesting level as an integer
	 */
	final int getNestingLevel() {
		return stateStack.peek().getNestingLevel();
	}

	private ObjectStack<RtfTableRowState> stateStack = new ObjectStack<>();
	private RtfTableRowState currentRowState;
	private int currentDepthState;
}
