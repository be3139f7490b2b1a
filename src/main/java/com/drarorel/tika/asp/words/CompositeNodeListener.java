/*
 * Sends clone and merge notifications to every registered NodeMergeListener in registration order,
 * so several listeners can observe one operation through a single listener reference.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class CompositeNodeListener implements NodeMergeListener
{
    final void add(NodeMergeListener listener) {
        NodeUtils.add(listeners, listener);
    }

    @Override
    public final void onNodeCloned(Node zero_node, Node v) {
        for (NodeMergeListener listener : listeners)
            listener.onNodeCloned(zero_node, v);
    }

    @Override
    public final void onMerge(CursorRange first, CursorRange second)
        throws Exception {
        // Each listener gets the same pair of ranges in turn; an exception from one listener stops
        // later listeners from being notified.
        for (NodeMergeListener listener : listeners)
            listener.onMerge(first, second);
    }

    private ArrayList<NodeMergeListener> listeners = new ArrayList<NodeMergeListener>();

    CompositeNodeListener() { }
}
