/*
 * Strips content that cannot stay inline from a node being placed, and returns the pruned node or
 * null. replaceNode ignores the old node and the copy options, and uses only the new node and the
 * flag. Pruning is recursive: nodes of certain types, and shapes whose outermost enclosing shape
 * is not inline, are removed from the tree.
 */
package tika.words;

final class NonInlineContentRemover implements NodeReplacer
{
    @Override
    public final Node replaceNode(Node oldNode, Node newNode, boolean suppressCopying,
            NodeCopyOptions context) {
        return pruneNode(newNode, suppressCopying);
    }

    private static Node pruneNode(Node node, boolean copyChildren) {
        // A removable root returns null instead of being detached; the caller decides what to do
        // with it.
        if (isRemovable(node)) return null;
        if (copyChildren && node.isComposite()) {
            CompositeNode composite = (CompositeNode)node;
            for (Node child = composite.getFirstChild(); child != null; ) {
                Node current = child;
                // The next sibling is read before the current child may be removed, so removal
                // does not end the walk early.
                child = child.getNextSibling();
                // Nested levels are always pruned, because the recursive call passes true.
                if (pruneNode(current, true) == null) {
                    current.remove();
                }
            }
        }
        return node;
    }

    private static boolean isRemovable(Node node) {
        final boolean nodeTypeIgnored = isIgnoredType(node.getNodeType());
        if (nodeTypeIgnored) {
            return true;
        }
        else if (NodeUtils.isShapeNode(node)) {
            // Only shapes whose outermost shape is inline are kept.
            Node containingShape = node;
            // The walk climbs only through consecutive shape parents; a shape inside an inline
            // group is kept, and one inside a floating group is removed.
            while (containingShape.getParentNode() != null &&
                    NodeUtils.isShapeNode(containingShape.getParentNode())) {
                containingShape = containingShape.getParentNode();
            }
            final boolean isInlineShape = ((ShapeBase)containingShape).isInline();
            return !isInlineShape;
        }
        return false;
    }

    private static boolean isIgnoredType(int nodeType) {
        switch (nodeType) {
            case 11:
            case 12:
            case 19:
            case 20:
            case 33:
            case 34:
                return true;
            default: break;
        }
        return false;
    }
}
