/*
 * Formula group that takes exactly one argument and rejects every type through acceptsType.
 */
package tika.words;

final class UnaryEvaluator extends FormulaGroup {

	@Override
	protected final ResultValue combine(ValueList arguments) {
		// The cast truncates toward zero, so 3.7 gives 3 and -3.7 gives -3.
		return NumberValue.of(arguments.get(0), (int) arguments.get(0).asDouble());
	}

	@Override
	protected final int minCount() {
		return 1;
	}

	@Override
	protected final int maxCount() {
		return 1;
	}

	@Override
	protected final boolean acceptsType(int type) {
		return false;
	}
}
