/*
 * Clamps the middle argument into the given range; for example (0, 5, 3) returns 3, and a NaN
 * value is returned unchanged.
 */
package tika.words;

final class DoubleClamper implements TernaryOp {
    @Override
    public final double combine3(double minValue, double value, double maxValue) {
        return (value < minValue) ? minValue : ((value > maxValue) ? maxValue : value);
    }
}
