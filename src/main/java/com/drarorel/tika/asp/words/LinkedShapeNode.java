/*
 * Bracket node of type 10 that can merge only with a type 7 node. It also needs a set type 6 node
 * directly before it, found through getLinkedField. The matching itself is left to
 * PictureShapeBuilder, which also serves as this node's matcher.
 */
package com.drarorel.tika.asp.words;

final class LinkedShapeNode extends BracketNode {
    LinkedShapeNode(DelimiterText delimiterText, int position) {
        super(delimiterText, position);
    }

    @Override
    final boolean canMerge(MatchNode node) {
        if (node.getType() != 7) return false;
        if (this.isUnset()) return false;

        return PictureShapeBuilder.matchesField(this, node);
    }

    @Override
    final int getType() {
        return 10;
    }

    @Override
    final MarkdownNode getMatcher() {
        return new PictureShapeBuilder();
    }

    /// 指定的字段是否有结果。
    @Override
    final boolean isActive() {
        // Requires both this node's own link and an active paired bracket; getPair is cast to
        // BracketNode.
        return isLinked() && ((BracketNode) getPair()).isActive();
    }

    @Override
    protected final boolean canBeClosed() {
        return false;
    }

    final LinkOpenerNode getLinkedField() {
        MatchNode previous = (MatchNode) getPrevNode();

        if (previous == null || previous.isUnset()) return null;

        if (previous.getType() != 6) return null;

        // The previous node must start exactly one position after this node ends, for example end
        // 10 and start 11; any gap yields null.
        return previous.getStart() - 1 != this.getEnd() ? null : (LinkOpenerNode) previous;
    }
}
