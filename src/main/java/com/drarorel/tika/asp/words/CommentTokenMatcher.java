/*
 * Recognises a url(...) token through the anchored url pattern and turns the match into a text
 * token. The token keeps the raw matched text alongside the unwrapped, unescaped address. Quotes
 * are stripped only when the same quote character both opens and closes the content.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RegexMatcher;

/**
 * Matches a url(...) token: type 5, which @import and @namespace accept in place of a string.
 * It is tried before the function matcher, so "url(" never starts a function. The value is the
 * address alone: without "url(", the closing parenthesis, the surrounding white space and, for
 * a quoted address, the quotes; escapes are resolved.
 */
final class CommentTokenMatcher extends AnchoredPatternMatcher {
    CommentTokenMatcher() {
        super(5, CssRegexPatterns.urlPattern);
    }

    @Override
    protected final Token createResult(RegexMatcher m) {
        // Group 1 is the content between the parentheses, white space excluded.
        String content = m.getGroups().getGroup(1).getValue();
        String value;
        char first;
        // The content counts as quoted only when it has at least two characters and the same quote
        // at both ends. "a.png" in double quotes is unwrapped to a.png, while content opening with
        // " and closing with ' is kept whole and unescaped as unquoted text.
        if (content.length() >= 2 && ((first = content.charAt(0)) == '"' || first == '\'')
                && content.charAt(content.length() - 1) == first) {
            value = CssEscaper.unescape(content.substring(1, content.length() - 1), true);
        } else {
            value = CssEscaper.unescape(content, false);
        }
        // Keeps the full match, url( and ) included, as the token's text next to the address.
        return new TextToken(m.getValue(), value, this.getType());
    }
}
