/*
 * Mutable traversal state: head and tail TripleList references, a long position starting at 0, and
 * a done flag that starts false and, once markDone has run, stays true because nothing here clears
 * it.
 */
package tika.words.internal;

final class Cursor {
    final TripleList getHead() {
        return head;
    }

    final void setHead(TripleList value) {
        head = value;
    }

    private TripleList head;

    final TripleList getTail() {
        return tail;
    }

    private TripleList tail;
    final void setTail(TripleList value)
    {
        tail = value;
    }

    final long getPosition() {
        return position;
    }

    private long position = 0;
    final void setPosition(long value)
    {
        position = value;
    }

    final boolean isDone() {
        return done;
    }

    private boolean done;

    final void markDone(boolean flag) {
        done = true;
    }

}
