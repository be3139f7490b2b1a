/*
 * Returns the sign of its single argument, -1, 0 or 1 (NaN stays NaN) via Math.signum, as a
 * non-percent number built from that argument; acceptsType rejects every dimension.
 */
package tika.words;

final class SignFunction extends FormulaGroup {
    @Override
    protected final ResultValue combine(ValueList arguments) {
        var argument = arguments.get(0);
        var result = NumberValue.of(argument, Math.signum(argument.asDouble()));
        result.setPercent(false);
        return result;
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
    protected final boolean acceptsType(int dimension) {
        return false;
    }
}
