/*
 * Holds a jagged int array behind read-only accessors for subclasses in this package, and works
 * out totals on demand.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A table of integers whose rows may differ in length, such as the weights of an error diffusion
 * filter (DefaultTable). The rows are copied when the table is made, so it cannot be changed from
 * outside.
 */
abstract class IntegerTable
{
	protected IntegerTable(int[][] rows)
	{
		if (rows == null)
			throw new NullPointerException("rows");
		this.rows = new int[rows.length][];
		// Each row is cloned, so later changes to the caller's arrays do not reach the table; a
		// null row throws here.
		for (int i = 0; i < rows.length; i++)
			this.rows[i] = rows[i].clone();
	}

	final int getRowCount()
	{
		return rows.length;
	}

	/** The number of values in the row. */
	final int getLength(int row)
	{
		return rows[row].length;
	}

	final int getValue(int row, int column)
	{
		return rows[row][column];
	}

	/** The sum of all values of the table, such as the divisor of a filter's weights. */
	final int getTotal()
	{
		int total = 0;
		// Adds every value of every row, so rows {7, 5} and {3} give 15.
		for (int[] row : rows)
			for (int value : row)
				total += value;
		return total;
	}

	private final int[][] rows;
}
