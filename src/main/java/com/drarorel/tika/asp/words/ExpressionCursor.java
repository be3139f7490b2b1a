/*
 * Walks a string with a forward-only index for the formula parser: it matches literal tokens,
 * skips whitespace and jumps to the next of a set of delimiter characters.
 */
package com.drarorel.tika.asp.words;

final class ExpressionCursor {
    private String expression;
    private int position;

    ExpressionCursor(String str) {
        this.expression = str;
    }

    final void advance() {
        ++this.position;
    }

    /**
     * Advances past the token only when the text at the current position matches it; on a mismatch
     * the position stays put.
     */
    final boolean matchToken(String token) {
        int matchResult =
                com.drarorel.tika.asp.words.internal.MessageFormatter.compareRegion(this.expression, this.position, token, 0, token.length());
        if (matchResult == 0) {
            this.position += token.length();
            return true;
        }
        return false;
    }

    final void skipSpaces() {
        while (!this.atEnd() && com.drarorel.tika.asp.words.internal.StringUtil2.isWhitespace(this.current())) {
            this.advance();
        }

    }

    /**
     * When no delimiter remains, the position moves to the end so atEnd() becomes true.
     */
    final boolean seekAny(char[] ch) {
        int pos;
        if ((pos = com.drarorel.tika.asp.words.internal.MessageFormatter.indexOfAny(this.expression, ch, this.position)) < 0) {
            this.position = this.expression.length();
            return false;
        } else {
            this.position = pos;
            return true;
        }
    }

    final String getExpression() {
        return this.expression;
    }

    final int getPosition() {
        return this.position;
    }

    /**
     * Callers check atEnd() first, since charAt throws past the end.
     */
    final char current() {
        return this.expression.charAt(this.position);
    }

    final boolean atEnd() {
        // A null expression counts as already exhausted.
        return this.expression == null || this.position >= this.expression.length();
    }
}
