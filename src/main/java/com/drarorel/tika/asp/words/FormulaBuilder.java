package com.drarorel.tika.asp.words;

interface FormulaBuilder {
	/**
	 * Finds a style by its name and returns it as a Formula.
	 */
	Formula findStyle(String name);
}
