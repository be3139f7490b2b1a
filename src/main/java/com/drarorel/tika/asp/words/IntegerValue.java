/*
 * Wraps an int field result and answers each conversion that Value asks for. layout passes the int
 * to NumberValue.format, while the double, boolean and string forms come straight from the int.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefDouble;

/**
 * This is an integer result of type 1. Conversions never fail: a number always succeeds, and the
 * boolean is true for any non-zero value, so 0 gives false and -2 gives true.
 */
class IntegerValue extends Value {
	private int value;

	IntegerValue(int value) {
		this.value = value;
	}

	@Override
	final ValueFlagPair layout(ImmutableText format, boolean formatFlag, boolean extraFlag, IFieldResultFormatter dataProvider) {
		return NumberValue.format(value, format, formatFlag, extraFlag, dataProvider);
	}

	@Override
	final boolean tryGetDouble(RefDouble result) {
		result.set(value);
		return true;
	}

	@Override
	final double asDouble() {
		return (double) value;
	}

	@Override
	final boolean asBoolean() {
		return value != 0;
	}

	@Override
	final String asString() {
		// The plain decimal form with no number format applied, unlike the text that layout
		// produces.
		return Integer.toString(value);
	}

	@Override
	final int getType() {
		return 1;
	}
}
