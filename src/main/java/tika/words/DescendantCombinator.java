/*
 * Descendant combinator: formats as a single space before the wrapped selector's text, and
 * describes itself as an underscore before that selector's internal description.
 */
package tika.words;

final class DescendantCombinator extends Combinator {
    DescendantCombinator(Selector2 selector) {
        super(selector);
    }

    @Override
    final String format(boolean includeNamespace) {
        return " " + this.getSelector().format(includeNamespace);
    }

    @Override
    final String describeInternal() {
        return "_" + this.getSelector().describeInternal();
    }
}
