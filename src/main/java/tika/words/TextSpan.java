/*
 * Holds a half-open integer range from start up to but excluding end; after construction only the
 * end can change.
 */
package tika.words;

class TextSpan {
    private int start, end;

    TextSpan() {
    }

    TextSpan(int start, int end) {
        this.start = start;
        this.end = end;
    }

    final boolean contains(int charRun) {
        // E.g. span (3, 5) contains 3 and 4 but not 5, and its length is 2.
        return charRun >= start && charRun < end;
    }

    final boolean isEmpty() {
        return start == end;
    }

    final int getStart() {
        return start;
    }

    final int getEnd() {
        return end;
    }

    final void setEnd(int end) {
        this.end = end;
    }

    final int getLength() {
        return end - start;
    }
}
