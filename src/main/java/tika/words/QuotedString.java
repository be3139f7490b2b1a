/*
 * Term that keeps its text raw and writes it out wrapped in single quotes, after the text passes
 * through NodeUtils.quote.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class QuotedString extends ItemSink {
    private String text;
    
    QuotedString(String text) {
        super(1, text);
        this.text = text;
    }

    @Override
    final void appendTo(StringBuilder builder) {
        CollectionUtil.format(builder, "'{0}'", new Object[] { NodeUtils.quote(text) });
    }

    final String getValue() {
        return text;
    }
}
