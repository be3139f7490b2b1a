package com.drarorel.tika.asp.words.internal;

final class DefaultTable extends TableBase2
{
	public DefaultTable() {
		// Two fixed rows of different length: one value, then three.
		super(new int[][] { { 7 }, { 3, 5, 1 } });
	}
}
