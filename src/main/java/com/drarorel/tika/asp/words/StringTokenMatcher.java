/*
 * An AnchoredPatternMatcher set up with type 7 and the id pattern. createResult builds a TextToken
 * holding the raw match text, the unescaped name and the matcher's type.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RegexMatcher;

/**
 * Matches a hash that is a valid name, such as "#main" in an id selector: type 7. It is tried
 * before the plain hash matcher (type 8), which then takes only hashes that are not names, such
 * as "#123". The value is the unescaped name after '#'.
 */
final class StringTokenMatcher extends AnchoredPatternMatcher {
    StringTokenMatcher() {
        super(7, CssRegexPatterns.idPattern);
    }

    @Override
    protected final Token createResult(RegexMatcher m) {
        String value = m.getValue();
        // Drop the leading '#' before unescaping; the token keeps the raw match text.
        if (value.length() > 0) {
            value = value.substring(1);
        }
        return new TextToken(m.getValue(), CssEscaper.unescape(value, false), this.getType());
    }
}
