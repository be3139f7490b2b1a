package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Assigns each visited node a value taken from a stack that follows the
 * nesting of the node types 22, 23 and 24.
 */
final class NumberingCalculator
{
    /**
     * Builds the mapping from the visited nodes to their computed values.
     *
     * @param doc the document to compute.
     * @return the calculated numberings.
     */
    final HashMap<Node, Integer> buildNumbering(Document doc)
    {
        // Values depend on visiting order, because numberOf changes the shared stack. Both passes
        // feed the same stack, and nothing resets it between calls.
        NodeCursor r = new NodeCursor(doc);
        HashMap<Node, Integer> numbering = new HashMap<Node, Integer>();

        // First pass over the document.
        while (r.moveWithOptions(doc, true, true, false, false, false))
        {
            NodeUtils.put(numbering, r.getNode(), this.numberOf(r.getNode()));
        }

        // The fresh cursor restarts the walk from the document, while the stack keeps whatever the
        // first pass left on it.
        r = new NodeCursor(doc);

        // Second pass with the third option set; nodes mapped in the first pass are kept.
        while (r.moveWithOptions(doc, true, true, true, false, false))
        {
            // A node mapped in the first pass keeps its first value and does not change the stack
            // a second time.
            if (!numbering.containsKey(r.getNode()))
            {
                NodeUtils.put(numbering, r.getNode(), this.numberOf(r.getNode()));
            }
        }

        return numbering;
    }

    /// <summary>
    /// Nesting stack; the top entry belongs to the innermost open level.
    /// </summary>
    private ArrayList<Integer> stack = NodeUtils.toList(new int[] { 0 });

    /**
     * Type 22 pushes a level, type 24 pops one and type 23 reads the entry below the top. Any
     * other type reads the top unchanged.
     */
    private int numberOf(Node item)
    {
        int nx;
        switch (item.getNodeType())
        {
            case NodeType.FIELD_START:
                // Example: stack [0] gives 0 and becomes [0, 1]; a nested 22 then gives 1 and
                // makes [0, 1, 2].
                nx = this.peekTop();
                // Push 1 at the outermost level, 2 otherwise.
                this.push(nx == 0 ? 1 : 2);
                break;
            case NodeType.FIELD_SEPARATOR:
                // Needs at least two entries, that is an open type-22 level; with only the base 0
                // this throws IndexOutOfBoundsException.
                nx = this.peekSecond();
                this.peekTop();
                // A top of 1 becomes 0, so later nodes at that level read 0.
                if (this.peekTop() == 1)
                {
                    this.setTop(0);
                }
                break;
            case NodeType.FIELD_END:
                // The base entry is never popped, so an unmatched type 24 yields 0 and the stack
                // keeps one entry.
                if (this.stack.size() > 1)
                {
                    nx = this.pop();
                }
                else
                {
                    nx = 0;
                }
                break;
            default:
                nx = this.peekTop();
                break;
        }

        return nx;
    }

    private int peekTop()
    {
        int size = this.stack.size();
        return this.stack.get(this.stack.size() - 1);
    }

    private int peekSecond()
    {
        int size = this.stack.size();
        return this.stack.get(this.stack.size() - 2);
    }
    
    private void setTop(int v)
    {
        stack.set(stack.size() - 1, 0);
    }

    private void push(int v)
    {
        NodeUtils.add(this.stack, v);
    }

    private int pop()
    {
        int x = this.peekTop();
        this.stack.remove(this.stack.size() - 1);
        return x;
    }
}
