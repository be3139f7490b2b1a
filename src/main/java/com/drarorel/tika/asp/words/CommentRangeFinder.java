/*
 * Visits a node tree to find the one range start and the one range end carrying a given comment
 * id, failing when either appears twice or when only one of them is found.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class CommentRangeFinder extends DocumentVisitor {

    final boolean findRange(Node node, int id) throws Exception {
        // Found markers are not cleared here, so one instance serves one search.
        this.id = id;
        node.accept(this);

        // Exactly one marker found means a broken range and throws; none found returns false, both
        // found returns true.
        if ((this.foundStart != null) != (this.foundEnd != null)) {
            throw new IllegalStateException(MessageFormatter.format("Wrong comment range (ID = {0}).", id));
        } else {
            return this.foundStart != null;
        }
    }

    @Override
    public final int visitCommentRangeStart(CommentRangeStart commentRangeStart) {
        if (commentRangeStart.getId() == this.id) {
            if (this.foundStart != null) {
                throw new IllegalStateException(MessageFormatter.format("Wrong comment range (ID = {0}).", this.id));
            }
            this.foundStart = commentRangeStart;
            if (this.foundEnd != null) {
                // 2 is returned only when this call completes the pair; otherwise 0 is returned,
                // also for markers with other ids.
                return 2;
            }
        }
        return 0;
    }

    @Override
    public final int visitCommentRangeEnd(CommentRangeEnd commentRangeEnd) {
        if (commentRangeEnd.getId() == this.id) {
            if (this.foundEnd != null) {
                throw new IllegalStateException(MessageFormatter.format("Wrong comment range (ID = {0}).", this.id));
            }
            this.foundEnd = commentRangeEnd;
            if (this.foundStart != null) {
                return 2;
            }
        }
        return 0;
    }

    final CommentRangeStart getStart() {
        return this.foundStart;
    }

    final CommentRangeEnd getEnd() {
        return this.foundEnd;
    }

    private int id;
    private CommentRangeStart foundStart;
    private CommentRangeEnd foundEnd;
}
