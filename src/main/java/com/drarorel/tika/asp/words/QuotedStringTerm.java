/*
 * A string value term that keeps its text raw and writes it in single quotes, escaped by
 * CssEscaper.escapeString.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class QuotedStringTerm extends CssValue {
    private String text;

    QuotedStringTerm(String text) {
        super(1, text);
        this.text = text;
    }

    @Override
    final void appendTo(StringBuilder builder) {
        NodeUtils.appendFormatted(builder, "'{0}'", new Object[]{CssEscaper.escapeString(this.text, '\'')});
    }

    /**
     * Returns the text without quotes or escaping.
     */
    final String getValue() {
        return this.text;
    }
}
