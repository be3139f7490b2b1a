/*
 * A container node that never matches input text but accepts and appends every node offered to it,
 * and whose text is the base class text wrapped in double asterisks, so bold gives **bold**.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

// Bold run, rendered with ** around its text
final class BoldRun
extends MarkdownContainerNode
{
    @Override
    final boolean matches (String text, int evaluation) { return false; }

    /**
     * Every node is accepted and appended.
     */
    @Override
    final boolean accepts (MarkdownNode node) {
        isEnabled();
        appendChild(node);
        return true;
    }

    @Override
    final byte getType () { return 2; }
    @Override
    final int getKind () { return 1; }

    @Override
    final String getText () {
        return MessageFormatter.format("{0}{1}{2}", new Object[]{"**", super.getText(), "**"});
    }
}
