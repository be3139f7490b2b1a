/*
 * Token matcher of type 6 that drops the first character of the match, unescapes the rest, and
 * returns a text token holding both the raw and the cleaned text.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RegexMatcher;

final class IdSelectorParser extends AnchoredPatternMatcher {
    IdSelectorParser() {
        super(6, CssRegexPatterns.classPattern);
    }

    @Override
    protected final Token createResult(RegexMatcher match) {
        String text = match.getValue();
        // An empty match would make substring(1) throw, so it is passed on unchanged.
        if (text.length() > 0)
            text = text.substring(1);

        text = CssEscaper.unescape(text, false);
        return new TextToken(match.getValue(), text, getType());
    }
}
