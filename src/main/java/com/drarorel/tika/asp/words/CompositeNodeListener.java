package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

/**
 * Relays each callback to every added listener in the order added. An exception stops the
 * remaining listeners from being called.
 */
final class CompositeNodeListener implements NodeMergeListener
{
    final void add(NodeMergeListener listener) {
        NodeUtils.add(listeners, listener);
    }

    /**
     * Both arguments are passed to every listener unchanged.
     */
    @Override
    public final void onNodePair(Node zero_node, Node v) {
        for (NodeMergeListener listener : listeners)
            listener.onNodePair(zero_node, v);
    }

    @Override
    public final void notifyPair(NodeRange3 first, NodeRange3 second)
        throws Exception {
        for (NodeMergeListener listener : listeners)
            listener.notifyPair(first, second);
    }

    private ArrayList<NodeMergeListener> listeners = new ArrayList<NodeMergeListener>();

    CompositeNodeListener() { }
}
