/*
 * An immutable pair of a column and a direction that SortIndex reads when it compares rows. The
 * direction flips the sign of that column's comparison.
 */
package com.drarorel.tika.asp.words.net.System.Data;

/**
 * One column of a sort order, ascending unless descending is set.
 */
public class SortColumn {

	public SortColumn(DataColumn column, boolean descending) {
		this.column = column;
		this.descending = descending;
	}

	public DataColumn getColumn() {
		return column;
	}

	public boolean isDescending() {
		return descending;
	}

	private final DataColumn column;
	private final boolean descending;
}
