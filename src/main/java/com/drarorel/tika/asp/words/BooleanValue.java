/*
 * Wraps a boolean as a Value that reads as 1 or 0, both as a number and as the text "1" or "0".
 */
package com.drarorel.tika.asp.words;

final class BooleanValue extends Value {
	BooleanValue(boolean value) {
		this.value = value;
	}

	@Override
	final double asDouble() {
		return value ? 1 : 0;
	}

	@Override
	final boolean asBoolean() {
		return value;
	}

	@Override
	final String asString() {
		return value ? "1" : "0";
	}

	@Override
	final int getType() {
		return 5;
	}

	private boolean value;
}
