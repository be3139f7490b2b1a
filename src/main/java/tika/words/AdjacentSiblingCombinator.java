/*
 * Writes an adjacent-sibling step as " + " followed by the wrapped selector's text, passing the
 * omit-default-namespace flag to it when formatting.
 */
package tika.words;

final class AdjacentSiblingCombinator extends Combinator
{
    public AdjacentSiblingCombinator(Selector2 selector)
    {
        super(selector);
    }

    @Override
    final String format(boolean omitDefaultNs)
    {
        return " + " + getSelector().format(omitDefaultNs);
    }

    @Override
    final String describeInternal()
    {
        return " + " + getSelector().describeInternal();
    }
}
