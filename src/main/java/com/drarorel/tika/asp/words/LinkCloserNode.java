/*
 * Models the Markdown "]" delimiter, which never opens a pair and counts as live only when a
 * linked destination opener directly follows it.
 */
package com.drarorel.tika.asp.words;

/**
 * The "]" that closes the text of a Markdown link or image (type 7).
 */
final class LinkCloserNode extends BracketNode {
    LinkCloserNode(DelimiterText delimiterText, int position) {
        super(delimiterText, position);
    }

    /** An unmatched closer looks for no partner. */
    @Override
    final MatchNode findLinkedCandidate() {
        // Checked first, so a bracket without a destination right behind it never searches for its
        // opener.
        if (!isActive()) return null;

        return super.findLinkedCandidate();
    }

    /** A closer never opens a pair. */
    @Override
    final boolean canMerge(MatchNode node) {
        return false;
    }

    @Override
    final int getType() {
        return 7;
    }

    /**
     * Matched only when the next node is a live, linked link destination opener (type 8)
     * starting right after this bracket, e.g. "]" at 9 and "(" at 10.
     */
    @Override
    final boolean isActive() {
        MatchNode after = (MatchNode) getPrevNode();
        return after != null
                && !after.isUnset()
                && after.getType() == 8
                && after.isLinked()
                && after.getStart() - 1 == this.getEnd();
    }

    @Override
    protected final boolean canBeClosed() {
        // Only the unset state blocks closing; isActive plays no part here.
        return !isUnset();
    }
}
