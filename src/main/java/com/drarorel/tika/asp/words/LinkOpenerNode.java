/*
 * Models the Markdown "[" delimiter. It only ever pairs with a "]", never closes anything itself,
 * and is active only through its closer.
 */
package com.drarorel.tika.asp.words;

/**
 * The "[" that opens the text of a Markdown link (type 6).
 */
final class LinkOpenerNode extends BracketNode {
    LinkOpenerNode(DelimiterText delimiterText, int position) {
        super(delimiterText, position);
    }

    /**
     * Pairs only with a "]" (type 7). It is refused when unset, when it directly follows a "!"
     * (type 10: then it is the text of an image), or when a linked "[" stands between the two
     * (links do not nest). The bracket text must also be balanced.
     */
    @Override
    final boolean canMerge(MatchNode node) {
        // The cheap type and state tests run before the scan for a nested opener and the
        // bracket-balance check.
        if (node.getType() != 7) return false;
        if (this.isUnset()) return false;
        if (this.isPrecededByBang()) return false;
        if (MarkdownUtils.findNodeBetween(6, this, node) != null) return false;

        return LinkTextNode.matchesEnclosed(this, node);
    }

    @Override
    final int getType() {
        return 6;
    }

    /** Active when linked to a "]" that is itself followed by a link destination. */
    @Override
    final boolean isActive() {
        // Delegates to the paired closer, whose own test looks for a destination opener right
        // after it.
        return isLinked() && ((BracketNode) getPair()).isActive();
    }

    @Override
    protected final boolean canBeClosed() {
        return false;
    }

    /**
     * True only for a live "!" (type 10) ending exactly one position before this bracket.
     */
    private boolean isPrecededByBang() {
        MatchNode before = (MatchNode) getNextNode();
        if (before == null || before.isUnset()) return false;
        if (before.getType() != 10) return false;

        // The two must be adjacent: "!" at 4 before "[" at 5 marks an image, while "! [" with a
        // space puts "[" at 6 and does not.
        return before.getEnd() + 1 == this.getStart();
    }
}
