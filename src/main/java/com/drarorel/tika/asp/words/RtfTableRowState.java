package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.SaveOptions2;

/**
 * Maintains the RTF table row state including cell definitions, row index, and property values.
 */
final class RtfTableRowState {
	/**
	 * Sets the initial reading state value.
	 * @param nestingLevel content nesting level starting at 1
	 */
	RtfTableRowState(int nestingLevel) {
		SaveOptions2.checkCaller(RtfTableStateStack.class);
		this.nestingLevel = nestingLevel;
		repeatHeaderFlag = false;
		rowCount = 0;
		// Stores the initial cell collection under key 0, so getProperties returns a collection
		// for every state built here.
		resetCells(rowCount);
	}

	/**
	 * @param index the row index to reset cell properties for
	 */
	final void resetCells(int index) {
		// The new collection replaces any stored at that index and becomes the current one. The
		// row index and last-row flag are cleared with it, but the row count and repeat-header
		// flag are kept.
		cellProperties = new PropertyCollection();
		cellList.set(index, cellProperties);
		rowIndexValue = 0;
		lastRowFlag = false;
		lastCellX = 0;
	}

	/**
	 * Used only for ROOT_STATE. It has level 0 and no cell collection, so getProperties on it
	 * returns null.
	 */
	private RtfTableRowState() {
		nestingLevel = 0;
	}

	/**
	 * @return the current cell property collection
	 */
	final PropertyCollection getProperties() {
		return cellProperties;
	}

	/**
	 * @param index the row index whose cell properties to retrieve
	 * @return the cell property collection
	 */
	final PropertyCollection getCell(int index) {
		// An index with no stored collection falls back to the current one.
		return cellList.getOrDefault(index, cellProperties);
	}

	/**
	 * @return the current row index
	 */
	final int getRowIndexValue() {
		return rowIndexValue;
	}

	/**
	 * @param value the row index value to set
	 */
	final void setRowIndexValue(int value) {
		rowIndexValue = value;
	}

	/**
	 * @return true if this is the last row
	 */
	final boolean isLastRow() {
		return lastRowFlag;
	}

	/**
	 * @param value true if this is the last row
	 */
	final void setLastRow(boolean value) {
		lastRowFlag = value;
	}

	/**
	 * @return true if the header row should repeat
	 */
	final boolean isRepeatHeader() {
		return repeatHeaderFlag;
	}

	/**
	 * @param repeatHeader true if the header should repeat
	 */
	final void setRepeatHeader(boolean repeatHeader) {
		repeatHeaderFlag = repeatHeader;
	}

	/**
	 * @return the current row nesting level
	 */
	final int getNestingLevel() {
		return nestingLevel;
	}

	/**
	 * @return the table row count
	 */
	final int getRowCount() {
		return rowCount;
	}

	/**
	 * @param rowCount the number of rows in the table
	 */
	final void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	final int getRowSpanValue() {
		return rowSpanValue;
	}

	final void setRowSpanValue(int spanValue) {
		rowSpanValue = spanValue;
	}

	/**
	 * @return the right edge of the last cell defined for the row, in twips
	 */
	final int getLastCellX() {
		return lastCellX;
	}

	final void setLastCellX(int value) {
		lastCellX = value;
	}

	/**
	 * One root instance is shared by every RtfTableStateStack.
	 */
	static RtfTableRowState ROOT_STATE = new RtfTableRowState();
	private int nestingLevel;
	private PropertyCollection cellProperties;
	private int rowIndexValue;
	private boolean lastRowFlag;
	private int rowCount;
	private IntKeyMap<PropertyCollection> cellList = new IntKeyMap<>();
	private boolean repeatHeaderFlag;
	private int rowSpanValue;
	private int lastCellX;
}
