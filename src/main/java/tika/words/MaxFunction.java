/*
 * Keeps the larger of two values; a tie, or NaN in num1, returns num2.
 */
package tika.words;

final class MaxFunction implements BinaryOp {
    @Override
    public final double combine(double num1, double num2) {
        if (num1 > num2) {
            return num1;
        }
        return num2;
    }
}
