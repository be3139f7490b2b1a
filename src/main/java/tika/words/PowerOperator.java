/*
 * Raises the left number to the power of the right one; node type 2 sets its precedence in
 * FormulaParser.
 */
package tika.words;

final class PowerOperator extends tika.words.LengthResolverBase
{
    @Override
    protected final ResultValue resolveLength(FormattedNumber left, FormattedNumber right)
    {
        int precision;
        // The precision is the sum of both operands' decimal places; for example, 1.5 and 2 give
        // 1.
        precision = left.getDecimalPlaces() + right.getDecimalPlaces();
        return FormattedNumber.ofPair(left, right, Math.pow(left.asDouble(), right.asDouble()), precision);
    }

    @Override
    final int getNodeType()
    {
        return 2;
    }
}
