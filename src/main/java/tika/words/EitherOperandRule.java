/*
 * A formula group of exactly two operands that yields their logical OR as a BooleanValue.
 * acceptsType rejects every type code.
 */
package tika.words;

final class EitherOperandRule extends FormulaGroup {
	@Override
	protected final ResultValue combine(ValueList values) {
		return new BooleanValue(values.get(0).asBoolean() || values.get(1).asBoolean());
	}

	@Override
	protected final int minCount() {
		return 2;
	}

	@Override
	protected final int maxCount() {
		return 2;
	}

	@Override
	protected final boolean acceptsType(int type) {
		return false;
	}
}
