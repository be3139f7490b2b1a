/*
 * Iterates over nested ranges with a stack of RangeCursors. The base cursor covers the range given
 * at construction; pushed ranges are walked first, and then iteration resumes the cursor beneath.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectStack;

import java.util.ArrayList;

final class NodeIterator {
    private ObjectStack<RangeCursor> stack = new ObjectStack<>();

    NodeIterator(CursorRange range) {
        this.stack.push(new RangeCursor(range));
    }

    final void reset() {
        // The base cursor is never popped, only reset, so iteration restarts on the original
        // range.
        while (this.stack.size() > 1) {
            this.stack.pop();
        }

        this.top().reset();
    }

    final boolean moveNext(boolean recursive) {
        boolean result = this.top().advance(recursive);

        // An exhausted top cursor is dropped and the one beneath advanced, until one moves or only
        // the base is left; false then means the base is done too.
        while (!result && this.stack.size() > 1) {
            this.stack.pop();
            result = this.top().advance(recursive);
        }

        return result;
    }

    final void pushAll(ArrayList<Node> nodes) {
        // Each node becomes its own one-node range. They are pushed in reverse, so the first node
        // in the list ends up on top and is visited first.
        for (int idx = nodes.size() - 1; idx >= 0; --idx) {
            this.push(nodes.get(idx), nodes.get(idx));
        }

    }

    final void push(Node start, Node end) {
        CursorRange range = new CursorRange(start, end);
        this.stack.push(new RangeCursor(range));
    }

    final NodeCursor current() {
        return this.top().getCursor();
    }

    private RangeCursor top() {
        return this.stack.peek();
    }
}
