/*
 * Layout cursor for a comment part: it lazily owns one LayoutEntityList, returned as both its
 * first and last child, and linkComments rebuilds a chain of span parts that ends at a comment
 * entity.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;

final class CommentsPart extends CursorBase {

    @Override
    final NodeWriter copy() {
        return new CommentsPart();
    }

    @Override
    final CompositeLayoutEntity resolveRef(Cursor part) {
        switch (part.getPartType()) {
            case 8:
            case 32:
                // Part types 8 and 32 share one list, created on first use with this part as its
                // first child; any other type throws.
                if (this.commentPart == null) {
                    this.commentPart = new LayoutEntityList();
                    this.commentPart.setFirstChild(this);
                }
                return this.commentPart;
            default:
                throw new IllegalStateException("Unexpected part type.");
        }
    }

    @Override
    final Cursor getFirstChild() {
        // Null until resolveRef has created the list.
        return this.commentPart;
    }

    @Override
    final Cursor getLastChild() {
        return this.commentPart;
    }

    final CommentEntity getCommentsNode() {
        return (CommentEntity) this.getTextFlow();
    }

    final void linkComments(CommentEntity commentsNode) throws Exception {
        NodeCursor3 cursor;
        (cursor = ((NodeBase) this.getOwner()).getCursor().copy()).moveTo(((TableRow) this.getTail()).getLastChild2());

        HashMap<Span, Span> partMap = new HashMap<>();
        ArrayList<Span> oldParts = new ArrayList<>();
        // Walks backward from the tail row's last child, recording each span's next part and
        // mapping old span to new, until no earlier span exists or a cell-kind span is reached.
        do {
            Span span;
            Span newSpan = (span = (Span) cursor.currentNonRemoved()).getNextPart2();
            CollectionUtil.addTo(oldParts, newSpan);
            CollectionUtil.putEntry(partMap, span, newSpan);
        } while (cursor.movePrevious() && !CharKindTable.isCellKind(((Span) cursor.currentNonRemoved()).getTypeCode()));

        oldParts.size();

        Span prev = null;
        StoryTraversal traversal = new StoryTraversal((NodeBase) this.getOwner());
        // Reads the recorded parts in reverse, which is forward order, linking each to the
        // previous one and remapping it against the span the cursor has reached.
        for (int index = oldParts.size() - 1; index >= 0; index--) {
            cursor.moveNext();
            Span tail = (Span) cursor.currentNonRemoved();
            Span part = (Span) oldParts.get(index);
            traversal.link(prev, part);
            part.remap(partMap, tail);
            prev = part;
        }

        // The last linked part and the comment entity point at each other before the traversal
        // completes.
        prev.setChildSpan(commentsNode);
        commentsNode.setChildSpan(prev);
        traversal.complete();
    }

    private LayoutEntityList commentPart;
}
