/*
 * Reads one single- or double-quoted string starting at a given offset. Backslash escapes are kept
 * during the scan so that an escaped quote does not end the string, and CssEscaper.unescape
 * decodes them afterwards. The token keeps the raw source text, quotes included.
 */
package com.drarorel.tika.asp.words;

final class QuotedStringParser extends AnchoredPatternMatcher {
    QuotedStringParser() {
        super(14, CssRegexPatterns.stringPattern);
    }

    @Override
    final Token match(String input, int start) {
        int position = start;
        char first;
        int quote;
        // The closing quote must match the opening one; 34 and 39 are the char codes of '"' and
        // '\''. Any other first character means no match.
        if ((first = input.charAt(position++)) == '"') {
            quote = 34;
        } else {
            if (first != '\'') {
                return null;
            }

            quote = 39;
        }

        StringBuilder content = new StringBuilder();
        boolean closed = false;

        for (; position < input.length(); position++) {
            char current;
            if ((current = input.charAt(position)) == quote) {
                closed = true;
                ++position;
                break;
            }

            if (current == '\\') {
                // A backslash as the last character ends the scan with the string unclosed, so
                // null is returned.
                if (position + 1 >= input.length()) {
                    break;
                }
                char next;
                // Either branch copies the backslash and the following character unchanged and
                // steps past that character. For example, 'a\'b' from offset 0 collects a\'b and
                // stops after the final quote.
                if ((next = input.charAt(position + 1)) == '\\') {
                    content.append("\\\\");
                    ++position;
                } else {
                    content.append('\\').append(next);
                    ++position;
                }
            } else {
                content.append(current);
            }
        }

        // Input with no closing quote gives null; otherwise the source spans from the opening
        // quote to just past the closing one.
        return closed ? this.buildToken(content, input.substring(start, position)) : null;
    }

    private Token buildToken(StringBuilder input, String source) {
        String unquoted = CssEscaper.unescape(input.toString(), true);
        return new TextToken(source, unquoted, this.getType());
    }
}
