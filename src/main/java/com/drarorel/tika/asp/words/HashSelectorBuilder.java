/*
 * Turns each pattern match into a text token of type 1. The token keeps the raw match and holds
 * the unescaped text after its first character, so a raw "xab" yields the value "ab".
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RegexMatcher;

final class HashSelectorBuilder extends AnchoredPatternMatcher {
    public HashSelectorBuilder() {
        super(1, CssRegexPatterns.atIdentPattern);
    }

    @Override
    protected final Token createResult(RegexMatcher m) {
        String value = m.getValue();
        // Drop the leading marker character before unescaping
        if (value.length() > 0) {
            value = value.substring(1);
        }
        return new TextToken(m.getValue(), CssEscaper.unescape(value, false), this.getType());
    }
}
