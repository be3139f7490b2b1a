/*
 * A shape node carrying text; getText turns a null text into a stored empty string.
 */
package com.drarorel.tika.asp.words;

class TextRun extends ShapeNode {

	private String text;

	final String getText() {
		if (text == null) {
			return text = "";
		} else {
			return text;
		}
	}

	final void setText(String value) {
		text = value;
	}
}
