/*
 * Turns a numeric regex match into a NumericTerm with both its text and parsed value; text that
 * parses to NaN yields null, so no token is made.
 */
package com.drarorel.tika.asp.words;

final class NumericTermParser extends AnchoredPatternMatcher {
    NumericTermParser() {
        super(2, CssRegexPatterns.numPattern);
    }

    @Override
    protected final Token createResult(com.drarorel.tika.asp.words.internal.RegexMatcher match) {
        double value = com.drarorel.tika.asp.words.internal.IntParser.parseDouble(match.getValue());
        if (!Double.isNaN(value)) {
            return new NumericTerm(match.getValue(), value);
        }

        return null;
    }
}
