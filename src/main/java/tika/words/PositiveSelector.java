/*
 * Chooses between two numbers by the sign of a condition.
 */
package tika.words;

final class PositiveSelector implements TernaryOp
{
    @Override
    public final double combine3(final double condition, final double trueValue, final double falseValue) {
        // Only a strictly positive condition picks trueValue; zero, negatives and NaN pick
        // falseValue.
        return (condition > 0.0) ? trueValue : falseValue;
    }
}
