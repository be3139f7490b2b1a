/*
 * Combines NodePairListener instances into one, forwarding each clone notification to all of them
 * in order; listeners can be added or removed after construction.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class CompositeNodeVisitor implements NodePairListener
{
    final void add(NodePairListener visitor) {
        NodeUtils.add(listeners, visitor);
    }

    final void remove(NodePairListener n) {
        // ArrayList.remove drops only the first entry equal to n and leaves the list unchanged if
        // n is absent.
        listeners.remove(n);
    }

    @Override
    public final void onNodeCloned(Node zero_node, Node v) {
        for (NodePairListener listener : listeners)
            listener.onNodeCloned(zero_node, v);
    }

    /**
     * Reads only args[0] and args[1], skipping whichever is null; a composite is still returned
     * when both are null, and its notifications then reach no listener.
     */
    static NodePairListener of(NodePairListener... args) {
        CompositeNodeVisitor visitor = new CompositeNodeVisitor();
        NodePairListener[] listeners = args;

        for (int i = 0; i < 2; i++)
        {
            NodePairListener listener = listeners[i];

            if (listener != null)
                visitor.add(listener);
        }

        return visitor;
    }

    private ArrayList<NodePairListener> listeners = new ArrayList<NodePairListener>();

    CompositeNodeVisitor() { }
}
