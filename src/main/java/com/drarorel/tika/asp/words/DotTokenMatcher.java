/*
 * Token matcher of type 8. It takes the hash pattern from CssRegexPatterns through
 * AnchoredPatternMatcher and turns each match into a TextToken that holds the raw text and its
 * unescaped value.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RegexMatcher;

/**
 * Matches a hash token that is not a name, such as "#123" in a colour: type 8. A hash that is a
 * valid identifier ("#abc") is taken earlier as type 7. The value is the unescaped text after
 * '#', which CssValueReader puts back before it parses the colour.
 */
final class DotTokenMatcher extends AnchoredPatternMatcher {
    DotTokenMatcher() {
        super(8, CssRegexPatterns.hashPattern);
    }

    @Override
    protected final Token createResult(RegexMatcher m) {
        String value = m.getValue();
        // Drop the leading '#' before unescaping; the token keeps the raw match text.
        if (value.length() > 0) {
            value = value.substring(1);
        }
        // For example, the match "#12" gives a TextToken with text "#12", value "12" and type 8,
        // the type set in the constructor.
        return new TextToken(m.getValue(), CssEscaper.unescape(value, false), this.getType());
    }
}
