/*
 * Closer bracket whose pairing is decided from the opener's side: canMerge always refuses, so a
 * matching InlineLinkNode has to start the pair. The node counts as active only once that link
 * exists.
 */
package com.drarorel.tika.asp.words;

/**
 * The ")" that closes the destination of a Markdown link or image (type 9).
 */
final class InlineCloserNode extends BracketNode {
    InlineCloserNode(DelimiterText delimiterText, int position) {
        super(delimiterText, position);
    }

    /** A closer never opens a pair. */
    @Override
    final boolean canMerge(MatchNode node) {
        return false;
    }

    @Override
    final int getType() {
        return 9;
    }

    /** Matched once paired with the "(" that opens the destination. */
    @Override
    final boolean isActive() {
        return isLinked();
    }

    @Override
    protected final boolean canBeClosed() {
        return !isUnset();
    }
}
