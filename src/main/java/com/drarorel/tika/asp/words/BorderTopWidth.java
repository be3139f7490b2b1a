/*
 * Names the top-edge width property, passing allowKeyword on to BorderWidthBase.
 */
package com.drarorel.tika.asp.words;

final class BorderTopWidth extends BorderWidthBase {
	BorderTopWidth(boolean allowKeyword) {
		super("border-top-width", allowKeyword);
	}
}
