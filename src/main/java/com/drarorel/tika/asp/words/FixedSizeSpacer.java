package com.drarorel.tika.asp.words;

/**
 * Has no state of its own; it only passes 4 to the HtmlToken constructor.
 */
final class FixedSizeSpacer extends HtmlToken {
	FixedSizeSpacer() {
		super(4);
	}
}
