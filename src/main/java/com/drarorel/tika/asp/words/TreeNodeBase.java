/*
 * Implements an intrusive doubly linked list in which each node is also a list of its own
 * children. first and last mark the ends of the child list, and next, previous and list place the
 * node among its siblings. insert and detach link and unlink nodes. relink updates either the
 * owning list's end or the neighbour's back link, so the ends stay correct when a node sits at the
 * edge. Iteration walks from first through next.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

/**
 * true direction means next/last and false means previous/first. insert and unlink cast FieldHost
 * to LinkedNodes, so every FieldHost passed in must be a LinkedNodes.
 */
abstract class TreeNodeBase implements Iterable<FieldHost> {
    /**
     * null while the node is in no list; detach relies on that to ignore unattached nodes.
     */
    private TreeNodeBase list;//专指哪一个List的节点
    /**
     * Ends of this node's own child list; both are null when the list is empty.
     */
    private FieldHost first;
    private FieldHost last;
    private FieldHost next;
    private FieldHost previous;


    /**
     * node should not be in another list, because its old neighbours are never updated here.
     */
    protected static void insert(TreeNodeBase list, FieldHost anchor, FieldHost node, boolean direction) {
        // With no anchor, direction true anchors on last, so the node is appended; false anchors
        // on first, so it is prepended.
        if (anchor == null)
        //未指定锚点时使用链表的端点
            anchor = list.getEndNode(direction);


        // With an empty list the node becomes both ends.
        if (anchor == null) {
            list.first = node;
            list.last = node;
            node.setNeighbor(true, null);
            node.setNeighbor(false, null);
        } else {
            // relink must run first because it reads the anchor's old neighbour, which the last
            // line overwrites. Inserting N after A in A-B sets B.previous=N, N.next=B,
            // N.previous=A, A.next=N.
            anchor.relink(direction, node);//对第二个有影响
            node.setNeighbor(direction, anchor.getNeighbor(direction));//用第一个的下一个来填充第二个
            node.setNeighbor(!direction, anchor);//用第一个填充，两个就连在了一起
            anchor.setNeighbor(direction, node);
        }
        ((TreeNodeBase) node).list = list;
    }

    /**
     * A node not in any list is ignored. Each relink bridges one side, moving first or last when
     * the node is an end. list is cleared only afterwards because relink reads it.
     */
    protected static void detach(FieldHost node) {
        if (((TreeNodeBase) node).list == null)
            return;
        // For B in A-B-C, the first call sets A.next to C and the second sets C.previous to A. B
        // keeps its own next and previous values.
        node.relink(false, ((TreeNodeBase) node).next);
        node.relink(true, ((TreeNodeBase) node).previous);
        ((TreeNodeBase) node).list = null;
    }

    /**
     * Reads list, so this node must currently be in a list.
     */
    protected final void relink(boolean direction, FieldHost value) {
        if (this == list.getEndNode(direction))
            list.setEndNode(direction, value);
        else
            getNeighbor(direction).setNeighbor(!direction, value);
    }

    protected final FieldHost getNeighbor(boolean direction) {
        if (direction)
            return this.next;
        else
            return this.previous;
    }

    protected final void setNeighbor(boolean direction, FieldHost value) {
        if (direction)
            this.next = value;
        else
            this.previous = value;
    }

    private FieldHost getEndNode(boolean direction) {
        if (direction)
            return this.last;
        else
            return this.first;
    }

    private void setEndNode(boolean direction, FieldHost value) {
        if (direction)
            this.last = value;
        else
            this.first = value;
    }

    //iterator
    @Override
    public Iterator<FieldHost> iterator() {
        return new NodeIterator(this);
    }

    /*
     * 遍历链表节点的迭代器：每次调用 hasNext 都会前移到下一个节点。*/
    static final class NodeIterator implements Iterator {
        private TreeNodeBase list;
        private FieldHost current;

        NodeIterator(TreeNodeBase list) {
            this.list = list;
        }

        @Override
        public final boolean hasNext() {
            // Each call moves forward, so calling hasNext twice without next skips a node.
            current = current == null ? list.getFirst() : current.getNext();

            return current != null;
        }

        private FieldHost checkedCurrent() {
            if (current == null)
                throw new IllegalStateException();
            return current;
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object next() {
            // Returns only the node hasNext moved to, so it throws if hasNext was not called or
            // returned false. A hasNext after false starts again from the first node.
            return checkedCurrent();
        }
    }

    final TreeNodeBase getParent() {
        return list;
    }

    protected final FieldHost getNext() {
        return next;
    }

    /**
     * Checks first only, because first and last are set and cleared together.
     */
    final boolean hasChildren() {
        if (first != null)
            return true;
        return false;
    }

    final FieldHost getFirst() {
        return first;
    }
}
