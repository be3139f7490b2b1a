/*
 * Base for parsed query expressions: parse hands the input to a new QueryParser, and subclasses
 * test a FeatureRegistry with matches and render themselves through toString.
 */
package com.drarorel.tika.asp.words;

abstract class ParsedExpression
{
    static ParsedExpression parse(String input) throws Exception {
        QueryParser qr = new QueryParser();

        return qr.parse(input);
    }

    abstract boolean matches(FeatureRegistry reg);

    /**
     * Wraps the text in brackets unless a subclass's needsParentheses returns false; by default
     * "a" becomes "(a)".
     */
    final String toNestedString() {
        if (needsParentheses())
            return '(' + toString() + ')';
        return toString();
    }

    protected boolean needsParentheses() {
        return true;
    }

    ParsedExpression() { }
}
