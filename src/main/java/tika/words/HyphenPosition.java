/*
 * Holds a text position (span and index) with a flag, and at construction records whether the
 * cursor passed in lies at or before that position in story order; all three values stay fixed
 * afterwards.
 */
package tika.words;

final class HyphenPosition {
    public HyphenPosition(Span _node, int _index, boolean _flag, ChunkIndex _cursorMove) throws Exception {
        position = new ChunkIndex(_node, _index);
        flag = _flag;
        matched = matchesPosition(_node, _index, _cursorMove);
    }

    final boolean getFlag() {
        return flag;
    }

    final boolean isMatched() {
        return matched;
    }

    final ChunkIndex getPosition() {
        return position;
    }

    /**
     * A null cursor never matches.
     */
    private static boolean matchesPosition(Span node_, int index_, ChunkIndex position) {
        return position != null &&
                (StoryTraversal.isBefore(position.getNode(), node_) ||
                        position.getNode() == node_ &&
                        position.getIndex() <= index_);
    }

    private ChunkIndex position;
    private boolean matched;
    private boolean flag;
}
