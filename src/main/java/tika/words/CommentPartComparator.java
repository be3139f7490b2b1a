/*
 * Orders comment layout parts by start position, then puts parts of attached comments before
 * detached ones, then orders by end position.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.Comparator;

final class CommentPartComparator implements Comparator {

    private static int compareParts(LayoutEntityList xPart, LayoutEntityList yPart) {
        try {
            if (xPart == null || yPart == null) {
                // A null part raises a NullPointerException, which the catch below wraps in a
                // RuntimeException like any other failure.
                throw new NullPointerException();
            }
            int positionFlag;
            if ((positionFlag = CollectionUtil.compareInts(xPart.getStartPosition(), yPart.getStartPosition())) != 0) {
                return positionFlag;
            }

            LayoutEntityList m_xPart = xPart;
            // Each part's owner must be a CommentsPart; the comment entity it returns decides the
            // attached-first rule.
            CommentEntity xComment = ((CommentsPart) xPart.getOwner()).getCommentsNode();
            LayoutEntityList m_yPart = yPart;
            CommentEntity yComment = ((CommentsPart) yPart.getOwner()).getCommentsNode();
            // Give priority to attached comments
            if (!xComment.isDetached() && yComment.isDetached()) {
                return -1;
            }
            if (xComment.isDetached() && !yComment.isDetached()) {
                return 1;
            }

            // Two attached or two detached comments with equal starts are ordered by end position.
            return CollectionUtil.compareInts(xPart.getEndPosition(), yPart.getEndPosition());
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    @Override
    public final int compare(Object xPart, Object yPart) {
        return compareParts((LayoutEntityList) xPart, (LayoutEntityList) yPart);
    }
}
