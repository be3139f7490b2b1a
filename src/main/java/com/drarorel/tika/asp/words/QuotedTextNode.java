/*
 * A container whose delimiter is a run of backticks of the given length. Every node it is offered
 * is absorbed as a PlainTextNode with one space of padding trimmed, and getText rebuilds the
 * delimited form around the collected text.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class QuotedTextNode extends MarkdownContainerNode
{
    QuotedTextNode(int delimiterLength) {
        this.delimiter = MessageFormatter.repeat('`', delimiterLength);
    }

    @Override
    final boolean matches(final String s, final int n) {
        // Never matches source text itself; instances come from DelimiterNode.getMatcher.
        return false;
    }

    @Override
    final boolean accepts(final MarkdownNode node4) {
        this.isEnabled();
        final String trimOneSpacePadding = MarkdownUtils.trimOneSpacePadding(node4.getText());
        this.appendChild(new PlainTextNode(trimOneSpacePadding));
        return true;
    }

    @Override
    final byte getType() {
        return 4;
    }

    @Override
    final int getKind() {
        return 1;
    }

    @Override
    final String getText() {
        String s;
        // Empty content gets no padding; otherwise one space goes on each side. For example,
        // delimiter length 2 and content "a" give "`` a ``".
        if (MessageFormatter.isNullOrEmpty((s = super.getText())))
            s = super.getText();
        else
            s = MessageFormatter.format(" {0} ", super.getText());
        return MessageFormatter.format("{0}{1}{2}", new Object[] { this.delimiter, s, this.delimiter });
    }

    final int getDelimiterLength() {
        return this.delimiter.length();
    }

    private String delimiter;
}
