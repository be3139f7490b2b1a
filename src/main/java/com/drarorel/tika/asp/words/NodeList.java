package com.drarorel.tika.asp.words;

import java.util.Iterator;

/**
 * Provides access to a list of nodes.
 *
 * @see Node
 * @see NodeCollection
 */
public class NodeList<T extends Node> implements Iterable<T> {

    /**
     * Returns the node at the specified index.
     */
    public Node get(int index) {
        // A negative index counts from the end of the list.
        if (index < 0) {
            // Example: with 3 nodes, -1 gives 2 and -4 gives -1, which returns null.
            index = getCount() + index;
            if (index < 0)
                return null;
        }

        // Out-of-range indexes return null instead of throwing.
        if (index >= nodes.size())
            return null;

        return nodes.get(index);
    }

    /**
     * Gets the number of nodes in the list.
     */
    public int getCount() {
        return nodes.size();
    }

    /**
     * Copies all nodes from this collection into a new array.
     */
    public Node[] toArray() {
        int count = getCount();
        Node[] nodes = new Node[count];

        for (int i = 0; i < count; i++)
            nodes[i] = get(i);

        return nodes;
    }

    /**
     * Allows enumerating over the collection in a foreach loop.
     */
    @Override
    public Iterator iterator() {
        return nodes.iterator();
    }

    protected NodeList(java.util.List<Node> nodeList) {
        // The given list is stored as is, so later changes to it show through this view.
        nodes = nodeList;
    }

    private java.util.List<Node> nodes;
}
