/*
 * Wraps an int as a field result that may also carry a range end. Formatting and every conversion
 * use the first number only. The end is read back only through getExtra, and isSingle tells
 * whether an end was given.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefDouble;

/**
 * An integer field result that may carry a second number: a sequence range such as the SEQ
 * numbers found at the start and at the end of a bookmark. The first number is the value; the
 * second, the extra, is the end of the range. A value made from one number is single: its extra
 * equals its value. It reads as an integer result (type 1) of its first number.
 */
class SequenceRangeValue extends Value {
	private final int value;
	private final int extra;
	private final boolean single;

	SequenceRangeValue(int value) {
		this.value = value;
		// Setting extra to the value makes getExtra answer for single values too:
		// SequenceRangeValue(5) gives 5 and 5.
		this.extra = value;
		this.single = true;
	}

	SequenceRangeValue(int value, int extra) {
		this.value = value;
		this.extra = extra;
		this.single = false;
	}

	/** The first number (start of the range). */
	final int getValue() {
		return value;
	}

	/** The second number (end of the range); equals the value when single. */
	final int getExtra() {
		return extra;
	}

	/** True when made from one number only, so that no end has been set yet. */
	final boolean isSingle() {
		return single;
	}

	@Override
	final ValueFlagPair layout(ImmutableText format, boolean formatFlag, boolean extraFlag, IFieldResultFormatter dataProvider) {
		// The extra is never shown, so a range from 3 to 7 formats as 3.
		return NumberValue.format(value, format, formatFlag, extraFlag, dataProvider);
	}

	@Override
	final boolean tryGetDouble(RefDouble result) {
		// An int always converts, so this always succeeds.
		result.set(value);
		return true;
	}

	@Override
	final double asDouble() {
		return (double) value;
	}

	@Override
	final boolean asBoolean() {
		// Zero reads as false and any other value as true.
		return value != 0;
	}

	@Override
	final String asString() {
		return Integer.toString(value);
	}

	@Override
	final int getType() {
		return 1;
	}
}
