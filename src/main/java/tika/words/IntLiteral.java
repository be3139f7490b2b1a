package tika.words;

import gti.cn.tika.words.ref.RefDouble;

/**
 * This is an integer result of type 1. Conversions never fail: a number always succeeds, and the
 * boolean is true for any non-zero value, so 0 gives false and -2 gives true.
 */
class IntLiteral extends ResultValue {
	private int value;

	IntLiteral(int value) {
		this.value = value;
	}

	@Override
	final SourceOptions format(Text2 format, boolean useCurrentLocale, boolean useUpperCase, IFieldResultFormatter dataProvider) {
		return NumberValue.formatValue(value, format, useCurrentLocale, useUpperCase, dataProvider);
	}

	@Override
	final boolean tryGetNumber(RefDouble result) {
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
		return Integer.toString(value);
	}

	@Override
	final int getType() {
		return 1;
	}
}
