/*
 * Holds a display label that matches no other reference spec and prints as its own text.
 */
package com.drarorel.tika.asp.words;

final class LabelItem extends ReferenceSpec {
	LabelItem(String label) {
		text = label;
	}

	@Override
	final boolean matches(ReferenceSpec other, int i) {
		return false;
	}

	@Override
	public final String toString() {
		return text;
	}

	private String text;
}
