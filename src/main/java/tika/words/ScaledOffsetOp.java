/*
 * Divides a number by 100 and adds two decimal places, so 25 with 0 decimals becomes 0.25 with 2.
 */
package tika.words;

final class ScaledOffsetOp extends BaseOffsetOp {
    @Override
    protected final ResultValue applyTo(NumberValue arg) {
        return NumberValue.ofWithDecimals(arg, arg.asDouble() * 0.01d, arg.getDecimalPlaces() + 2);
    }

    @Override
    final int getNodeType() {
        return 1;
    }
}
