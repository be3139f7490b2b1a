/*
 * Two identity maps track clones. collect seeds every document node as its own original;
 * onNodeCloned, called as a NodePairListener, chains each clone back to that original and records
 * it as the latest copy; getMappedNode reads the latest copy back.
 */
package com.drarorel.tika.asp.words;

import java.util.IdentityHashMap;

/**
 * Follows the nodes of a document through the copies the mail merge makes of them: once the
 * document's nodes are collected, every copy of one of them (or of a copy of one) is recorded, so
 * that an original node can be resolved to its latest copy.
 */
final class NodeMapping implements NodePairListener
{
    /**
     * Takes the nodes now in the document as the originals to follow; earlier mappings are
     * dropped.
     */
    final void collect(Document document)
    {
        clear();
        // Pre-order walk bounded by the document, so every node under it, the document included,
        // is followed.
        for (Node node = document; node != null; node = node.nextPreOrder(document))
            originals.put(node, node);
    }

    /**
     * Records the clone as the latest copy of the original the source stands for; clones of
     * nodes that are not followed are ignored.
     */
    @Override
    public final void onNodeCloned(Node source, Node clone)
    {
        Node original = originals.get(source);
        if (original == null)
            return;
        // Example: A cloned to A1, then A1 cloned to A2, maps both copies to A and leaves A2 as
        // A's latest copy; a later clone of A replaces A2.
        originals.put(clone, original);
        latestCopies.put(original, clone);
    }

    /**
     * The latest copy of the original node, or the node itself when it was not copied.
     */
    final Node getMappedNode(Node original)
    {
        Node copy = latestCopies.get(original);
        return copy != null ? copy : original;
    }

    /** Forgets every followed node and every copy. */
    final void clear()
    {
        originals.clear();
        latestCopies.clear();
    }

    // Each followed node (original or copy) to the original it stands for.
    private final IdentityHashMap<Node, Node> originals = new IdentityHashMap<Node, Node>();
    // Each original to its latest copy.
    private final IdentityHashMap<Node, Node> latestCopies = new IdentityHashMap<Node, Node>();
}
