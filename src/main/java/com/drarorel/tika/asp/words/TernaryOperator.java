/*
 * Combines three double operands into one double result.
 */
package com.drarorel.tika.asp.words;

interface TernaryOperator {

	double combine(double left, double middle, double right);
}
