/*
 * Reads an OfficeMath object from a byte array under a given integer mode.
 */
package com.drarorel.tika.asp.words;

interface MathReader {

	OfficeMath readMath(byte[] source, int mode) throws Exception;
}
