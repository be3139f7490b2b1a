/*
 * Groups up to three markers of one comment, namely master (type 1), range start (type 2) and
 * range end (type 3), together with the author initials. setMarker fills one slot and links the
 * node back to this range. getMarkerType maps a node to its slot by identity and returns 0 for a
 * node in no slot.
 */
package com.drarorel.tika.asp.words;

final class CommentRange {
    private String initials;
    private SpanComment master;
    private SpanComment start;
    private SpanComment end;
    
    /**
     * Each slot can be set only once; a second set, or a type outside 1 to 3, throws
     * IllegalStateException before the node's range is changed.
     */
    final void setMarker(SpanComment node, int markerType) {
        switch (markerType) {
        case 1:
            if (master != null)
                throw new IllegalStateException("Master value already initialized.");

            master = node;
            break;

        case 2:
            if (start != null)
                throw new IllegalStateException("Start value already initialized.");

            start = node;
            break;

        case 3:
            if (end != null)
                throw new IllegalStateException("End value already initialized.");

            end = node;
            break;

        default:
            throw new IllegalStateException("Unexpected marker type.");
        }
        
        node.setRange(this);
    }

    final SpanComment getMaster() {
        return master;
    }

    final SpanComment getStart() {
        return start;
    }

    final SpanComment getEnd() {
        return end;
    }

    final String getInitials() {
        return initials;
    }
    final void setInitials(String value) {
        initials = value;
    }

    final int getMarkerType(SpanComment node) {
        if (node == master)
            return 1;

        if (node == start)
            return 2;

        if (node == end)
            return 3;

        return 0;
    }
}
