/*
 * Keeps a comment and its range start and end markers under one id, copying that id to whichever
 * are present, detaching the markers from the tree, and testing whether the range between them
 * holds any text.
 */
package com.drarorel.tika.asp.words;

final class CommentMarkers {

    final void syncIds() {
        if (this.comment != null) {
            this.comment.setIdInternal(this.id);
        }
        if (this.rangeStart != null) {
            this.rangeStart.setId(this.id);
        }
        if (this.rangeEnd != null) {
            this.rangeEnd.setId(this.id);
        }
    }

    final void removeMarkers() {
        if (this.rangeStart != null) {
            // A marker already detached is not removed again; the reference is cleared either way.
            if (this.rangeStart.getParentNode() != null) {
                this.rangeStart.remove();
            }
            this.rangeStart = null;
        }
        if (this.rangeEnd != null) {
            if (this.rangeEnd.getParentNode() != null) {
                this.rangeEnd.remove();
            }
            this.rangeEnd = null;
        }
    }

    final boolean hasStart() {
        return this.rangeStart != null;
    }

    final boolean hasEnd() {
        return this.rangeEnd != null;
    }

    private boolean isRangeInSameParent() {
        return this.hasStart() && this.hasEnd() && this.rangeStart.getParentNode() == this.rangeEnd.getParentNode();
    }

    final boolean isEmptyRange() {
        if (!this.isRangeInSameParent()) {
            return false;
        }
        // Walks siblings from the start up to, not including, the end; if the end is never met,
        // the walk runs to the last sibling.
        for (Node node = this.rangeStart; node != null && node != this.rangeEnd; node = node.getNextSibling()) {
            if (node.getTextLength() > 0) {
                return false;
            }
        }
        return true;
    }

    Comment comment;
    CommentRangeStart rangeStart;
    CommentRangeEnd rangeEnd;
    int id;
}
