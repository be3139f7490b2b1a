/*
 * Applies a shading colour to the content between two nodes, widening the ends to enclosing cells,
 * paragraphs or inline containers when the nodes beside them are blank. shadeRange finds the
 * boundary nodes, then shadeBetween takes one of three paths. An unfilled shared parent shape gets
 * the colour on the shape itself, a single node is shaded directly, and otherwise an iterator over
 * the range shades each node it passes that does not straddle a range end. Nodes that already
 * carry non-default direct shading keep it.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.Inline2;

final class ShadingRangeApplier extends NodeIterator
{
    static void shadeRange(Node first, Node last, ColorValue color) throws Exception
    {
        first.hasAncestor(last);
        last.hasAncestor(first);

        Node start = findBoundary(first, last, true);
        // If last lies inside the widened start, the start node alone covers the range.
        Node end = last.hasAncestor(start) ? start : findBoundary(last, first, false);

        if (start == end)
        {
            // Climb while the node has only blank siblings on both sides
            while (isBlankEdge(start, true) && isBlankEdge(start, false))
            {
                start = start.getParentNode();
                // end stays equal to start so the single-node path still applies.
                end = start;
            }
        }

        shadeBetween(start, end, color);
    }

    /**
     * Climbs from node while it is a blank edge in the given direction. Once the parent also
     * contains other, it returns the parent if other is blank on the opposite side all the way up
     * to it, so the whole parent is covered, and node otherwise.
     */
    private static Node findBoundary(Node node, Node other, boolean upward)
    {
        if (node == other)
        {
            return node;
        }

        while (isBlankEdge(node, upward))
        {
            if (other.hasAncestor(node.getParentNode()))
            {
                boolean shapeCollision = isUniformBetween(other, !upward, node.getParentNode());
                return shapeCollision ? node.getParentNode() : node;
            }

            node = node.getParentNode();
        }

        return node;
    }

    /**
     * True when every node from child up to, but not including, currentAncestor is a blank edge; a
     * child equal to currentAncestor gives true.
     */
    private static boolean isUniformBetween(Node child, boolean upward, Node currentAncestor)
    {
        Node ancestor = child;

        while (ancestor != currentAncestor)
        {
            if (!isBlankEdge(ancestor, upward))
            {
                return false;
            }

            ancestor = ancestor.getParentNode();
        }
        return true;
    }

    /**
     * Siblings on the side chosen by !forward must all be whitespace-only nodes of type 21 or
     * skippable nodes, and the parent must be shadable. A node with no siblings on that side
     * therefore depends only on its parent.
     */
    private static boolean isBlankEdge(Node node, boolean forward)
    {
        Node sibling = node.getSiblingByDirection(!forward);
        while (sibling != null)
        {
            boolean eligible = sibling.getNodeType() == 21
                    ? Inline2.isWhitespace(sibling.getText()) : NodeUtils.isSkippableNode(sibling);
            if (!eligible)
            {
                return false;
            }

            sibling = sibling.getSiblingByDirection(!forward);
        }

        return isShadable(node.getParentNode());
    }

    private static void shadeBetween(Node start, Node end, ColorValue color) throws Exception
    {
        Shape ancestor;
        if ((ancestor = commonShape(start, end)) != null)
        {
            shadeShape(ancestor, color);
            return;
        }

        if (start == end)
        {
            shadeNode(start, color);
            return;
        }

        ShadingRangeApplier q = new ShadingRangeApplier(start, end);
        q.walkRange(color);
    }

    /**
     * A shared parent of node type 18 is treated as a shape and used only when it is not already
     * filled.
     */
    private static Shape commonShape(Node first, Node last)
    {
        if (first.getParentNode() != last.getParentNode())
        {
            return null;
        }

        if (first.getParentNode().getNodeType() != 18)
        {
            return null;
        }

        Shape parentShape = (Shape) first.getParentNode();
        if (parentShape.getFilled())
        {
            return null;
        }

        return parentShape;
    }

    /**
     * Shapes with markup language 0 get the colour through a ShadingRenderer set on the text box
     * link settings; others switch their fill on with flip mode 0 and the colour.
     */
    private static void shadeShape(Shape shape, ColorValue color)
    {
        if (shape.getMarkupLanguage() == 0)
        {
            DocumentSettings2 settings = (DocumentSettings2) shape.getTextBoxLink();
            settings.setFooter(new ShadingRenderer(AbstractColor.fromColor(color)));
        }
        else
        {
            shape.getFill().setOn(true);
            shape.getFill().setFlipMode(0);
            shape.getFill().setColor(color.toColor());
        }
    }

    private ShadingRangeApplier(Node startNode, Node endNode)
    {
        super(new NodeRange2(startNode, endNode), true);
    }

    /**
     * The descend flag from the previous node tells advanceWith whether to enter that node's
     * children.
     */
    private void walkRange(ColorValue color) throws Exception
    {
        boolean descend = false;

        while (advanceWith(descend))
        {
            if (!isCompositeBoundary())
            {
                shadeNode(getCurrentNode(), color);
            }

            descend = shouldDescend();
        }
    }

    /**
     * A composite holding either range end is only partly in the range, so it is not shaded as a
     * whole.
     */
    private boolean isCompositeBoundary()
    {
        if (!getCurrentNode().isComposite())
        {
            return false;
        }

        if (getRange().getStart().getNode().hasAncestor(getCurrentNode()))
        {
            return true;
        }

        if (getRange().getEnd().getNode().hasAncestor(getCurrentNode()))
        {
            return true;
        }

        return false;
    }

    /**
     * Direct shading that differs from a fresh Shading is left in place, so existing shading is
     * not overwritten.
     */
    private static void shadeNode(Node node, ColorValue color) throws Exception
    {
        if (isShadable(node))
        {
            if (!hasShadingValue(node))
            {
                getShading2(node).applyColor(color);
            }
        }
    }

    /**
     * Types 7 and 8, cast elsewhere to Cell and Paragraph, and any Inline can be shaded.
     */
    private static boolean isShadable(Node node)
    {
        switch (node.getNodeType())
        {
            case 7:
            case 8:
                return true;
            default:
                return node instanceof Inline;
        }
    }

    private static boolean hasShadingValue(Node node)
    {
        Object val = getShadingValue(node);

        if (val != null && !defaultShading.equals((Shading) val))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Callers pass only shadable nodes, since the default branch casts to Inline.
     */
    private static Object getShadingValue(Node node)
    {
        switch (node.getNodeType())
        {
            case 7:
                return ((Cell) node).getCellAttrs().getDirectAttr(3170);

            case 8:
                return ((Paragraph) node).getParaPr().getDirectAttr(1460);

            default:
                return ((Inline) node).getRunPr().getDirectAttr(370);
        }
    }

    private static Shading getShading2(Node node) throws Exception
    {
        switch (node.getNodeType())
        {
            case 7:
                return ((Cell) node).getCellFormat().getShading();

            case 8:
                return ((Paragraph) node).getParagraphFormat().getShading();

            default:
                return ((Inline) node).getFont().getShading();
        }
    }

    /**
     * Never descends past the end node or into leaves. It always enters a composite holding the
     * end node, keeps types 7 and 8 whole, and otherwise enters composites that are not
     * self-contained.
     */
    private boolean shouldDescend()
    {
        if (getCurrentNode() == getRange().getEnd().getNode())
        {
            return false;
        }

        if (!getCurrentNode().isComposite())
        {
            return false;
        }

        if (getRange().getEnd().getNode().hasAncestor(getCurrentNode()))
        {
            return true;
        }

        switch (getCurrentNode().getNodeType())
        {
            case 7:
            case 8:
                return false;

            default:
                return !NodeUtils.isSelfContained(getCurrentNode());
        }
    }

    /**
     * Baseline compared against direct shading values.
     */
    private static Shading defaultShading = new Shading();
}
