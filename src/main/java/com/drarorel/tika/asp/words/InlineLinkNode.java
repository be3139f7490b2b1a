/*
 * Opener bracket for a link destination, paired with its closer through canMerge. It walks the
 * bracket chain through getNextNode, which these methods use to reach earlier brackets.
 * getPrecedingOpener takes the adjacent "]", and canMerge then checks whether that "]" is paired
 * or could still pair with a free "[" or "!" further back.
 */
package com.drarorel.tika.asp.words;

/**
 * The "(" that opens the destination of a Markdown link or image (type 8), as in "[text](url)".
 * It counts only right after the "]" that closes the link text.
 */
final class InlineLinkNode extends BracketNode {
    InlineLinkNode(DelimiterText delimiterText, int position) {
        super(delimiterText, position);
    }

    /**
     * Pairs only with a ")" (type 9), and only when this "(" directly follows a "]" that closes
     * the text of a link or an image: one already paired, or one a "[" or "!" before it can pair
     * with.
     */
    @Override
    final boolean canMerge(MatchNode node) {
        if (node.getType() != 9) return false;
        if (this.isUnset()) return false;

        // An already paired "]" qualifies at once; otherwise the loop checks whether one still can
        // pair.
        MatchNode opener = getPrecedingOpener();
        if (opener == null) return false;
        if (opener.isLinked()) return true;

        // Unset and already linked nodes are skipped; the first free type 6 or 10 node that
        // accepts the "]" decides.
        for (MatchNode before = (MatchNode) opener.getNextNode(); before != null; before = (MatchNode) before.getNextNode()) {
            if (before.isUnset() || before.isLinked()) continue;
            if ((before.getType() == 6 || before.getType() == 10) && before.canMerge(opener)) return true;
        }

        return false;
    }

    @Override
    final int getType() {
        return 8;
    }

    /** Active when paired with its ")" right after the "]" of the link text. */
    @Override
    final boolean isActive() {
        return isLinked() && getPrecedingOpener() != null;
    }

    @Override
    protected final boolean canBeClosed() {
        // This bracket is never the closing side of a pair.
        return false;
    }

    /**
     * The "]" (type 7) ending exactly one position before this bracket, or null.
     */
    final MatchNode getPrecedingOpener() {
        MatchNode before = (MatchNode) getNextNode();
        if (before == null || before.isUnset()) return null;
        if (before.getType() != 7) return null;

        // Adjacency is exact: a "]" ending at 4 counts only for a "(" starting at 5.
        return before.getEnd() + 1 == this.getStart() ? before : null;
    }
}
