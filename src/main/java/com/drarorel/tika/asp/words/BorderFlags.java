/*
 * Holds two mutable flags recording whether a left border and a right border are present.
 */
package com.drarorel.tika.asp.words;

final class BorderFlags
{
	boolean hasLeftBorder;
	boolean hasRightBorder;
}
