/*
 * Collects nodes in items and, on build, links the non-null ones into a singly linked chain in
 * list order. build returns the head and empties the list so the builder can be filled again.
 */
package tika.words.internal;

import java.util.ArrayList;
import java.util.List;

public abstract class ChainBuilder<T extends ChainBuilder.Node2>
{
    public static class Node2<T extends Node2>
    {
        protected Node2<T> next;

        /**
         * Returns the node just linked so that link can advance its tail in one step.
         */
        final Node2<T> setNext(Node2<T> n)
        {
            this.next = n;
            return n;
        }
    }

    protected final List<Node2<T>> items = new ArrayList<Node2<T>>();

    protected final Node2<T> build()
    {
        if (items.isEmpty())
        {
            throw new IllegalArgumentException(
                "There are no items to create chain");
        }

        Node2<T> head = link(items);
        items.clear();

        return head;
    }

    private static <T extends Node2> Node2<T> link(List<Node2<T>> children)
    {
        Node2<T> first = null;
        Node2<T> last = null;
        for (Node2<T> node : children)
        {
            // Null entries are skipped; if every entry is null, build returns null.
            if (node == null)
                continue;
            if (first == null)
            {
                last = node;
                first = last;
                continue;
            }

            last = last.setNext(node);
        }
        return first;
    }
}
