package tika.words;

import java.util.Iterator;

/**
 * Represents a collection of nodes.
 */
public class NodeList<T extends Node> implements Iterable<T> {
    /**
     * Creates a node list over the given nodes.
     */
    protected NodeList(java.util.List<Node> nodeList) {
        // Keeps the given list itself, with no copy, so later changes to it show through this
        // NodeList.
        items = nodeList;
    }

    /**
     * Returns the node at the specified index.
     *
     * @param index An integer greater than or equal to 0 and less than the number of collected nodes.
     *              A negative value can be used to access items in the reverse order,
     *              i.e. -1 means the last item, -2 and so on.
     * @return The node at the specified index, or null if the index is out of range.
     */
    public Node get(int index) {
        if (index < 0) {
            // With 3 items, -1 gives 2. -4 gives -1, which returns null.
            index = getCount() + index;

            // Still invalid?
            if (index < 0)
                return null;
        }
        // An index past the end returns null instead of throwing.
        if (index >= items.size())
            return null;

        return items.get(index);
    }

    /**
     * The number of nodes in the collection.
     */
    public int getCount() {
        return items.size();
    }

    /**
     * Copies all collected nodes to an array of nodes.
     *
     * @return The array of nodes.
     */
    public Node[] toArray() {
        int count = getCount();
        Node[] array = new Node[count];
        for (int i = 0; i < count; i++)
            array[i] = get(i);

        return array;
    }

    @Override
    public Iterator iterator() {
        return items.iterator();
    }

    private java.util.List<Node> items;
}
