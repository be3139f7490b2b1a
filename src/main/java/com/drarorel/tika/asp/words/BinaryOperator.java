/*
 * Callback that combines a left and a right double into one double result.
 */
package com.drarorel.tika.asp.words;

interface BinaryOperator {

	double apply(double left, double right);
}
