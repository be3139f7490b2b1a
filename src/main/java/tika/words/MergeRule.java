/*
 * Resolves a length by adding two numbers and keeping the larger decimal-place count. For example,
 * 1.5 plus 2.25 gives 3.75 with two places. It reports node type 4.
 */
package tika.words;

final class MergeRule
    extends LengthResolverBase
{
    @Override
    protected final ResultValue resolveLength(FormattedNumber a, FormattedNumber b)
    {
        int places = Math.max(a.getDecimalPlaces(), b.getDecimalPlaces());

        return FormattedNumber.ofPair(a, b, a.asDouble() + b.asDouble(), places);
    }

    @Override
    final int getNodeType()
    {
        return 4;
    }
}
