/*
 * Prunes nodes in place as a NodeMapper: a removable node maps to null, and in deep mode each
 * removable descendant is detached from its parent while the rest stay. A node is removable when
 * its type is in a fixed set, or when it is a shape whose outermost enclosing shape is not inline.
 */
package com.drarorel.tika.asp.words;

final class NodePruner implements NodeMapper
{
    @Override
    public final Node mapNode(Node source, Node node, boolean deep, NodePairListener listener)
    {
        return pruneNode(node, deep);
    }

    private static Node pruneNode(Node node, boolean deep)
    {
        Node child;
        if (isRemovable(node))
        {
            return null;
        }
        if ((deep) && (node.isComposite()))
        {
            CompositeNode composite = (CompositeNode) node;
            for (child = composite.getFirstChild(); child != null;)
            {
                // The next sibling is read before the current child may be removed, so the walk
                // goes on after a removal.
                Node current = child;
                child = child.getNextSibling();
                if (pruneNode(current, true) == null)
                {
                    current.remove();
                }
            }
        }
        return node;
    }

    private static boolean isRemovable(Node node)
    {
        if (isSkippableType(node.getNodeType()))
        {
            return true;
        }
        if (!NodeUtils.isShapeNode(node))
        {
            return false;
        }
        Node topShape;
        // Climbs to the outermost shape in a chain of nested shapes; only that shape's inline flag
        // decides, so a shape inside a non-inline group is removed too.
        for (topShape = node; topShape.getParentNode() != null && NodeUtils.isShapeNode(topShape.getParentNode());)
        {
            topShape = topShape.getParentNode();
        }
        if (((ShapeBase) topShape).isInline())
        {
            return false;
        }
        return true;
    }

    private static boolean isSkippableType(int type)
    {
        switch (type)
        {
            case 11:
            case 12:
            case 19:
            case 20:
            case 33:
            case 34:
                return true;
            default:
                return false;
        }
    }
}
