/*
 * Maps each node that a cursor visits to an integer read from a stack of nesting states. Two walks
 * use fresh cursors whose moveTo calls differ only in the third flag, and the second walk scores
 * only the nodes that the first one missed. The stack belongs to the instance and is never reset,
 * so the values depend on the visit order and on any earlier call.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import java.util.ArrayList;
import java.util.HashMap;

final class NodeNumbering
{
    final HashMap<Node, Integer> numberNodes(final Document doc)
    {
        final NodeCursor cursor = new NodeCursor(doc);
        final HashMap<Node, Integer> map = new HashMap<Node, Integer>();
        // nodeValue runs in visit order, and the stack changes it makes carry over into the second
        // walk.
        while (cursor.moveTo(doc, true, true, false, false, false)) {
            CollectionUtil.put(map, cursor.getNode(), this.nodeValue(cursor.getNode()));
        }
        final NodeCursor secondCursor = new NodeCursor(doc);
        while (secondCursor.moveTo(doc, true, true, true, false, false)) {
            if (!map.containsKey(secondCursor.getNode())) {
                CollectionUtil.put(map, secondCursor.getNode(), this.nodeValue(secondCursor.getNode()));
            }
        }
        return map;
    }
    
    // Node types 22, 23 and 24 open, switch and close a nesting level on the stack.
    private int nodeValue(final Node node) {
        int value = 0;
        switch (node.getNodeType()) {
            case 24: {
                // The guard keeps the bottom 0 set up by the constructor, so an unmatched close
                // returns 0 and leaves the stack as it is.
                value = ((this.stack.size() > 1) ? this.pop() : 0);
                break;
            }
            case 22: {
                value = this.peek();
                // Example: from [0], a 22 returns 0 and leaves [0,1]; a second 22 then returns 1
                // and leaves [0,1,2].
                this.push((value == 0) ? 1 : 2);
                break;
            }
            case 23: {
                // Needs at least two entries. The value comes from the level below, and a top of 1
                // becomes 0, so later nodes at this level read 0 and a nested 22 pushes 1 again.
                value = this.peekSecond();
                this.peek();
                if (this.peek() == 1) {
                    this.zeroTop(0);
                    break;
                }
                break;
            }
            default: {
                value = this.peek();
                break;
            }
        }
        return value;
    }
    
    private int peek() {
        this.stack.size();
        return this.stack.get(this.stack.size() - 1);
    }
    
    private int peekSecond() {
        this.stack.size();
        return this.stack.get(this.stack.size() - 2);
    }
    
    private void zeroTop(final int v) {
        // Overwrites the top entry in place; the depth stays the same.
        this.stack.set(this.stack.size() - 1, 0);
    }
    
    private void push(final int v) {
        CollectionUtil.add(this.stack, (Object)v);
    }
    
    private int pop() {
        final int result = this.peek();
        this.stack.remove(this.stack.size() - 1);
        return result;
    }
    
    /**
     * Starts as [0]; that bottom entry is the value given to nodes outside any opened level.
     */
    private ArrayList<Integer> stack;
    
    NodeNumbering() {
        this.stack = CollectionUtil.toList(new int[]{0});
    }
}
