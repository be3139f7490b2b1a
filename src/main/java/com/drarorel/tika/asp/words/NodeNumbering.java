/*
 * Computes a field state flag for every node with one stack of flags: each field start pushes the
 * state of its code, a separator may reset it for the field result, and each end pops it. Two
 * NodeCursor walks feed nodes to nodeValue in document order, and their results go into one map
 * keyed by node.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gives every node of a document a field state flag, walking it in document order: 0 outside
 * field codes (or in a field result), 1 inside the code of a field (where only nodes of type 0x19
 * are counted by ParagraphNodeLocator), 2 inside a code nested in another code.
 */
final class NodeNumbering
{
    /**
     * Nodes reached by the first walk get their value then; the second walk, which also exits
     * composites, only adds nodes the first missed. The stack is not reset between the walks.
     */
    final HashMap<Node, Integer> build(final Document doc)
    {
        final NodeCursor cursor = new NodeCursor(doc);
        final HashMap<Node, Integer> map = new HashMap<Node, Integer>();
        while (cursor.moveWithOptions(doc, true, true, false, false, false)) {
            map.put(cursor.getNode(), this.nodeValue(cursor.getNode()));
        }
        final NodeCursor secondCursor = new NodeCursor(doc);
        while (secondCursor.moveWithOptions(doc, true, true, true, false, false)) {
            if (!map.containsKey(secondCursor.getNode())) {
                map.put(secondCursor.getNode(), this.nodeValue(secondCursor.getNode()));
            }
        }
        return map;
    }

    private int nodeValue(final Node node) {
        int value;
        switch (node.getNodeType()) {
            case NodeType.FIELD_END: // field end: closes the field, the end takes the state it was opened with
                // The end gets the popped value, which is the state of the field's current part.
                // Example: a top-level field with a separator gives start 0, code 1, separator 0,
                // result 0, end 0; without a separator its end gets 1. An end with only the base
                // entry left gives 0 and keeps the base.
                value = (this.stack.size() > 1) ? this.pop() : 0;
                break;
            case NodeType.FIELD_START: // field start: the code of a field opened in a code is a nested code
                value = this.peek();
                this.push((value == 0) ? 1 : 2);
                break;
            case NodeType.FIELD_SEPARATOR: // field separator: the result of a top-level field counts again
                value = this.peekSecond();
                // Only a top-level code (1) is zeroed; a nested code keeps 2, so the result of a
                // field inside a code still reads 2.
                if (this.peek() == 1)
                    this.zeroTop();
                break;
            default:
                value = this.peek();
                break;
        }
        return value;
    }

    private int peek() {
        return this.stack.get(this.stack.size() - 1);
    }

    private int peekSecond() {
        return (this.stack.size() > 1) ? this.stack.get(this.stack.size() - 2) : 0;
    }

    private void zeroTop() {
        this.stack.set(this.stack.size() - 1, 0);
    }

    private void push(final int v) {
        this.stack.add(v);
    }

    private int pop() {
        final int result = this.peek();
        this.stack.remove(this.stack.size() - 1);
        return result;
    }

    private final ArrayList<Integer> stack = new ArrayList<Integer>();

    /**
     * The base entry is added only here, and build never resets the stack.
     */
    NodeNumbering() {
        this.stack.add(0);
    }
}
