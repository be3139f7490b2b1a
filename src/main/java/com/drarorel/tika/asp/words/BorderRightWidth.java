/*
 * Names the right-edge width property, passing allowKeyword on to BorderWidthBase.
 */
package com.drarorel.tika.asp.words;

final class BorderRightWidth extends BorderWidthBase {
	BorderRightWidth(boolean allowKeyword) {
		super("border-right-width", allowKeyword);
	}
}
