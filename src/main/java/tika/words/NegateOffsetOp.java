/*
 * Negates a number and keeps its decimal places. When built with true, it also marks the result as
 * a percent, so 2.5 with one decimal becomes -2.5 percent.
 */
package tika.words;

final class NegateOffsetOp extends BaseOffsetOp {
    NegateOffsetOp() {
        this(false);
    }

    NegateOffsetOp(boolean percentual) {
        // The flag changes only the percent marking in applyTo, not the numeric value.
        this.reversed = percentual;
    }

    @Override
    protected final ResultValue applyTo(NumberValue arg) {
        var result = NumberValue.ofWithDecimals(arg, -arg.asDouble(), arg.getDecimalPlaces());
        if (reversed)
            result.setPercent(true);

        return result;
    }

    @Override
    final int getNodeType() {
        return 1;
    }

    @Override
    final boolean isParagraph() {
        return true;
    }

    private boolean reversed;
}
