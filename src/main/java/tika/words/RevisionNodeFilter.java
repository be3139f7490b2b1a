/*
 * Decides whether a node carries revision data. A node matches if its attribute collection has
 * revisions or is detached; paragraphs and structured document tags also match through their
 * break, run or end-character attributes. Since isDone always returns false, a caller's traversal
 * can keep visiting every node.
 */
package tika.words;

final class RevisionNodeFilter extends NodePredicate {

    @Override
    final boolean matchesNode(Node node) {
        boolean result = false;

        WordAttrCollection attrColl = NodeUtils.getAttrCollection(node);
        if (attrColl != null) {
            result = attrColl.hasRevisions()
                    || attrColl.isDetachedCollection();
        }

        // The type-specific checks run only when the general attribute check has not already
        // matched.
        if (!result && node instanceof Paragraph) {
            Paragraph para = (Paragraph) node;
            result |= para.hasRevisions();
            result |= para.getParagraphBreakAttributes()
                    .isDetachedCollection();
        }

        if (!result && node instanceof StructuredDocumentTag) {
            StructuredDocumentTag tag = (StructuredDocumentTag) node;
            result |= tag.getRunAttributes()
                    .hasRevisions();
            result |= tag.getEndCharacterAttributes()
                    .hasRevisions();
            result |= tag.getEndCharacterAttributes()
                    .isDetachedCollection();
        }

        return result;
    }

    @Override
    final boolean isDone() {
        return false;
    }
}
