/*
 * Single-method contract for turning formula text into a Formula.
 */
package com.drarorel.tika.asp.words;

interface FormulaBuilder {
	/**
	 * Builds the Formula that the given formula text (type keyword and operands) describes.
	 */
	Formula buildFormula(String formula);
}
