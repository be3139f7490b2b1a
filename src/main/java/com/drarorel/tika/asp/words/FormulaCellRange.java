/*
 * Contract for a formula's cell range; FormulaRange implements it from two cell references.
 */
package com.drarorel.tika.asp.words;

/**
 * Can be iterated over Cell. It also answers row position, border, shading and merge queries.
 */
interface FormulaCellRange extends Iterable<Cell> {
	boolean isFirstRow();

	boolean isLastRow();

	CellReference getTopBorder();

	CellReference getBottomBorder();

	Value getShading();

	boolean isMerged();
}
