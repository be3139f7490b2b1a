/*
 * Turns each anchored match of the identifier pattern into a TextToken of type 0.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RegexMatcher;

/**
 * Matches an identifier: type 0, such as a property name, a keyword value or an element name in
 * a selector. It is tried after the function matcher, so an identifier followed by "(" has
 * already been taken as a function. The value is the unescaped identifier.
 */
final class PercentageTokenMatcher extends AnchoredPatternMatcher {
    PercentageTokenMatcher() {
        super(0, CssRegexPatterns.identPattern);
    }

    @Override
    protected final Token createResult(RegexMatcher m) {
        // The token keeps the raw matched text next to the unescaped value, so one token gives
        // access to both.
        return new TextToken(m.getValue(), CssEscaper.unescape(m.getValue(), false), this.getType());
    }
}
