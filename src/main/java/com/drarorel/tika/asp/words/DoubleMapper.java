/*
 * Maps one double value to another double value.
 */
package com.drarorel.tika.asp.words;

interface DoubleMapper {

	double map(double input);
}
