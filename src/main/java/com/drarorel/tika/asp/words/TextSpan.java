/*
 * Half-open range of positions from start up to, but not including, end.
 */
package com.drarorel.tika.asp.words;

class TextSpan {
    private int start;
    private int end;

    TextSpan() {
    }

    TextSpan(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * For start 2 and end 5, positions 2, 3 and 4 are inside and 5 is not.
     */
    final boolean contains(int position) {
        return position >= this.start && position < this.end;
    }

    final boolean isEmpty() {
        return this.start == this.end;
    }

    final int getStart() {
        return this.start;
    }

    final int getEnd() {
        return this.end;
    }

    /**
     * Only the end can change after construction.
     */
    final void setEnd(int end) {
        this.end = end;
    }

    final int getLength() {
        return this.end - this.start;
    }
}
