/*
 * A Markdown node that owns an ordered list of child nodes, and the tree-walking logic that routes
 * a new node to where it belongs. accepts offers the node to the deepest enabled last node and
 * closes nodes one at a time until one accepts. closeAll and closeUnmatched disable nodes so later
 * lookups skip them. writeTo emits children in list order between the writer's enterNode and
 * exitNode calls. The parent link on each child is kept in step with this list by appendChild and
 * removeChild.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Ordered owner of child nodes; the "last node" lookups walk from the newest child downward.
 */
abstract class MarkdownContainerNode extends MarkdownNode
    implements Iterable<MarkdownNode>
{
    @Override
    void writeTo(MarkdownWordWriter writer) throws Exception {
        // Enter and exit bracket the children in order, so the writer sees one nested pair per
        // container.
        writer.enterNode(this);

        for (MarkdownNode v : children)
            v.writeTo(writer);

        writer.exitNode(this);
    }

    @Override
    boolean accepts(MarkdownNode v) {
        // Offers v to the deepest enabled last node, and on refusal closes that node and retries
        // one level up. The loop ends only if close() or remove() takes the node out of
        // findLastNode's reach.
        MarkdownNode last = findLastNode((byte)0);

        while (last != null) {
            boolean accepted = last.accepts(v);

            // A node with action 1 is removed after one offer, whether or not it accepted.
            if (last.getAction() == 1)
                last.remove();

            // When v carries action 2, the first answer is final and nothing gets closed.
            if (v.getAction() == 2)
                return accepted;

            if (accepted)
                return true;

            // Closing disables the node, so the next findLastNode call moves past it. Example:
            // with a child A holding an enabled child B, B is offered first; if B refuses, it is
            // closed, and A is offered next.
            last.close();

            // Type 11 nodes are removed after being closed.
            if (last.getType() == 11)
                last.remove();

            last = findLastNode((byte)0);
        }

        return false;
    }

    /**
     * The parent link is set after insertion; removeChild clears it again.
     */
    final MarkdownNode appendChild(MarkdownNode v) {
        NodeUtils.add(children, v);
        v.setParent(this);
        return v;
    }

    /**
     * Removal uses equals, so a node not in the list leaves the children unchanged, but its parent
     * link is still cleared.
     */
    final void removeChild(MarkdownNode v) {
        children.remove(v);
        v.setParent((MarkdownContainerNode)null);
    }

    /**
     * Each pass closes the deepest enabled node. The loop ends once no enabled node remains
     * anywhere under this container.
     */
    final void closeAll() {
        MarkdownNode last = findLastNode((byte)0);

        while (last != null) {
            last.close();
            last = findLastNode((byte)0);
        }
    }

    /**
     * Recurses into containers first, then closes every node whose type is not listed, at every
     * depth.
     */
    final void closeUnmatched(byte... types) {
        for (MarkdownNode v : children) {
            MarkdownContainerNode container = NodeUtils.cast(v, MarkdownContainerNode.class);

            if (container != null)
                container.closeUnmatched(types);

            if (!v.isAnyType(types))
                v.close();
        }
    }

    /**
     * The deepest enabled node of any type, or null if all are closed.
     */
    final MarkdownNode getLastNode() {
        return findLastNode((byte)0);
    }

    /**
     * Type 0 matches any type. Within the last child, its own descendants are searched before the
     * child itself, so the deepest enabled match wins. Returns null when no enabled node matches.
     */
    final MarkdownNode findLastNode(byte type) {
        for (int i = children.size() - 1; i >= 0; i--) {
            MarkdownNode v = children.get(i);
            MarkdownContainerNode container = NodeUtils.cast(v, MarkdownContainerNode.class);

            if (container != null) {
                MarkdownNode result = container.findLastNode(type);

                if (result != null)
                    return result;
            }

            if ((v.getType() == type || type == 0) && v.isEnabled())
                return v;
        }

        return null;
    }

    /**
     * Like findLastNode, but any listed type matches. With no types given, nothing matches and the
     * result is null.
     */
    final MarkdownNode findLastNodeByMatch(byte... types) {
        for (int i = children.size() - 1; i >= 0; i--) {
            MarkdownNode v = children.get(i);
            MarkdownContainerNode container = NodeUtils.cast(v, MarkdownContainerNode.class);

            if (container != null) {
                MarkdownNode result = container.findLastNodeByMatch(types);

                if (result != null)
                    return result;
            }

            if (v.isAnyType(types) && v.isEnabled())
                return v;
        }

        return null;
    }

    @Override
    public Iterator<MarkdownNode> iterator() {
        // Iterates the live list, so adding or removing children during iteration is not allowed
        // by ArrayList's iterator.
        return children.iterator();
    }

    final MarkdownNode getChild(int index) {
        return children.get(index);
    }

    final MarkdownNode getLastChild() {
        if (children.size() > 0)
            return children.get(children.size() - 1);
        return null;
    }

    /**
     * Counts direct children only.
     */
    final boolean isEmpty() {
        if (children.size() == 0)
            return true;
        return false;
    }

    /**
     * Joins the text of the direct children through NodeUtils.appendText. Nested containers
     * contribute their own joined text.
     */
    @Override
    String getText() {
        StringBuilder sb = new StringBuilder();

        for (MarkdownNode v : children) {
            NodeUtils.appendText(sb, v.getText());
        }

        return sb.toString();
    }

    final int getCount() {
        return children.size();
    }

    /**
     * Kept in insertion order. The last-node searches read it from the end and getIndex scans it
     * from the start.
     */
    private ArrayList<MarkdownNode> children = new ArrayList<MarkdownNode>();

    MarkdownContainerNode() { }
}
