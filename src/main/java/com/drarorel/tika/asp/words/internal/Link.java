/*
 * Mutable record of a previous and a next TriangleBuffer reference, a long position that starts at
 * zero and a done flag that starts false, all reachable only from this package.
 */
package com.drarorel.tika.asp.words.internal;

final class Link {
    final TriangleBuffer getNext() {
        return this.next;
    }

    final void setNext(TriangleBuffer value) {
        this.next = value;
    }

    final TriangleBuffer getPrev() {
        return this.prev;
    }

    final void setPrev(TriangleBuffer value) {
        this.prev = value;
    }

    final long getPosition() {
        return this.position;
    }

    final void setPosition(long value) {
        this.position = value;
    }

    final boolean isDone() {
        return this.done;
    }

    final void markDone(boolean value) {
        this.done = true;
    }

    private TriangleBuffer next;

    private TriangleBuffer prev;

    private long position = 0L;

    private boolean done;
}
