/*
 * Copies the part of a field's result area that lies between its start and end nodes, keeping a
 * range that points at the copies. The constructor finds the common ancestor of the two ends and
 * collects each end's ancestor chain up to it. cloneSubtree walks down both chains, copying only
 * what lies between them. NodePositionTracker listens to the clone calls so the copies of the two
 * end nodes can be found afterwards. getRange returns either that copied range or
 * CursorRange.EMPTY.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ItemCollection;
import com.drarorel.tika.asp.words.internal.ObjectSet;

final class SavedResult
{
    static SavedResult create(Field field) throws Exception {
        return new SavedResult(field);
    }

    private SavedResult(Field field) throws Exception {
        CursorRange resultRange;
        if ((resultRange = field.getAreaRange(1)).hasContent()) {
            this.range = CursorRange.EMPTY;
        }
        else {
            // Each clone made with the tracker as listener reports its original, so after
            // cloneRange the tracker holds the copies of these two nodes and the range can be
            // rebuilt over them.
            final Node startNode = resultRange.getStartPosition().getNode();
            final Node endNode = resultRange.getEndPosition().getNode();
            NodePositionTracker _context = new NodePositionTracker(startNode, endNode);
            cloneRange(startNode, endNode, _context);
            this.range = new CursorRange(_context.getStartCopy(), false, _context.getEndCopy(), false);
        }
    }

    private static Node cloneRange(Node start, Node end, NodePairListener context) throws Exception {
        // Copying from the common ancestor keeps the copied start and end inside one detached tree
        // with the same nesting as the source.
        Node ca = Node.getCommonAncestor(start, end);
        return cloneSubtree(ca, ancestorsUpTo(start, ca), ancestorsUpTo(end, ca), context);
    }

    private static ItemCollection<Node> ancestorsUpTo(Node node, Node root) {
        // The chain holds the node itself and each parent up to and including root; if root is
        // never met, it runs to the top of the tree.
        ObjectSet<Node> anc = new ObjectSet<Node>();
        for (Node current = node; current != null; current = current.getParentNode()) {
            anc.add(current);
            if (current == root) break;
        }
        return anc;
    }

    // Clones the part of the subtree between the start and end ancestor chains.
    private static Node cloneSubtree(Node node, ItemCollection<Node> ancestorsToStart,
            ItemCollection<Node> ancestorsToEnd, NodePairListener context) throws Exception {
        // The node is copied without children; only the children that fall inside the range are
        // added below, and this copy reports to the listener.
        Node clone = node.deepCloneWith(false, context);
        if (node.isComposite()) {
            CompositeNode compNode = (CompositeNode)node;
            CompositeNode compClone = (CompositeNode)clone;
            // A null start chain means the range began before this node, so copying begins with
            // the first child.
            boolean pastStart = (ancestorsToStart == null);
            for (Node child = compNode.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (pastStart) {
                    if (ancestorsToEnd != null && ancestorsToEnd.contains(child)) {
                        // The child on the end chain is only partly inside the range, so it is
                        // copied recursively and nothing after it is taken.
                        compClone.appendChild(cloneSubtree(child, null, ancestorsToEnd, context));
                        break;
                    }
                    // Children fully between the two chains are deep-copied without the listener,
                    // because neither end node lies inside them.
                    compClone.appendChild(child.deepClone(true));
                }
                else if (ancestorsToStart.contains(child)) {
                    // The child holding the start is copied with no end chain, so everything after
                    // the start inside it is kept.
                    compClone.appendChild(cloneSubtree(child, ancestorsToStart, null, context));
                    pastStart = true;
                }
            }
        }
        return clone;
    }

    /**
     * Records the clones of the two given nodes as the clone listener reports them; getStartCopy
     * or getEndCopy stays null if that node was never cloned through it.
     */
    static final class NodePositionTracker implements NodePairListener
    {
        @Override
        public final void onNodeCloned(Node original, Node clone) {
            if (original == startNode)
                this.startCopy = clone;
            if (original == endNode)
                this.endCopy = clone;
        }

        private Node startCopy;
        private Node endCopy;
        private Node startNode;
        private Node endNode;

        public NodePositionTracker(Node start, Node end) { startNode = start; endNode = end; }
        final Node getStartCopy() { return startCopy;}
        final Node getEndCopy() { return endCopy; }
    }

    private CursorRange range;
    final CursorRange getRange() { return range; }
}
