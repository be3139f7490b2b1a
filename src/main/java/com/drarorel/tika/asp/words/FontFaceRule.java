/*
 * Writes a property set, after its rules are applied, as a CSS @font-face block.
 */
package com.drarorel.tika.asp.words;

final class FontFaceRule {
	private PropertySet fontValue;

	FontFaceRule(PropertySet fontValue) {
		this.fontValue = fontValue;
	}

	final String toCss() {
		return "@font-face { " + this.fontValue.applyRules().toCssText() + " }";
	}
}
