/*
 * Inverts a wrapped parsed expression: matches is true exactly when the wrapped expression does
 * not match, and toString prefixes ! to its nested string form.
 */
package com.drarorel.tika.asp.words;

/** “取反”匹配表达式
 * */
final class NotMatcher extends ParsedExpression {
    private ParsedExpression negated;

    NotMatcher(ParsedExpression negated) {
        this.negated = negated;
    }

    @Override
    final boolean matches(FeatureRegistry registry) {
        return (!negated.matches(registry));
    }

    @Override
    public final String toString() {
        return new StringBuilder("!")
                .append(negated.toNestedString()).toString();
    }
}
