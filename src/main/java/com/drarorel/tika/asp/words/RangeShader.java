/*
 * Applies a solid shading colour to the document nodes between a start and an end node. shadeRange
 * first widens each endpoint upward through ancestors while the surrounding siblings are blank.
 * shadeSpan then takes one of three paths: fill an unfilled shape that directly holds both ends,
 * shade one node, or walk the range and shade each cell, paragraph or inline it meets. Nodes
 * already carrying their own non-default shading are left as they are.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class RangeShader extends RangeNodeIterator {
     /**
      * Example: a lone run whose siblings in its paragraph are all blank climbs to the paragraph,
      * so the whole paragraph is shaded. Climbing stops below any parent that is not a cell,
      * paragraph or inline.
      */
     static void shadeRange(Node start, Node end,
                                   Color2 c) throws Exception {
         start.hasAncestorNode(end);
        end.hasAncestorNode(start);
        Node sharedStart = findBoundary(start, end, true);
        // If end lies inside the widened start, that node already covers it. Otherwise end is
        // widened on the opposite side.
        Node ender = end.hasAncestorNode(sharedStart) ? sharedStart : findBoundary(end, start, false);
        if (sharedStart == ender)
            while (hasBlankSiblings(sharedStart, true) && hasBlankSiblings(sharedStart, false)) {
                sharedStart = sharedStart.getParentNode();
                ender = sharedStart;
            }
        shadeSpan(sharedStart, ender, c);
    }

    /**
     * Climbs while all siblings on the searched side are blank and the parent is shadable. Once
     * end lies under the parent, the parent is returned only if end is blank on the other side at
     * every level up to it; otherwise the current node is returned.
     */
    private static Node findBoundary(Node sharedStart, Node end, boolean searchPrev) {
        if (sharedStart == end)
            return sharedStart;
        Node curr = sharedStart;
        while (hasBlankSiblings(curr, searchPrev)) {
            if (end.hasAncestorNode(curr.getParentNode())) {
                if (allBlankBetween(end, !searchPrev, curr.getParentNode()))
                    return curr.getParentNode();
                return curr;
            }
            curr = curr.getParentNode();
        }
        return curr;
    }

    /**
     * Callers pass a topmost that is an ancestor of node, so the climb ends there.
     */
    private static boolean allBlankBetween(Node node, boolean findPrev, Node topmost) {
        for (; node != topmost; node = node.getParentNode())
            if (!hasBlankSiblings(node, findPrev))
                return false;
       
        return true;
    }

    /**
     * Runs count as blank by their text, and other nodes by NodeUtils.isBlankNode. A node with no
     * siblings still fails when its parent is not shadable.
     */
    private static boolean hasBlankSiblings(Node pos, boolean findPrev) {
        for (Node sibling = pos.getSibling(!findPrev); sibling != null; sibling = sibling.getSibling(!findPrev)) {
            boolean blank;
          
            if (sibling.getNodeType() == NodeType.RUN)
                blank = MessageFormatter.isBlank(sibling.getText());
            else
                blank = NodeUtils.isBlankNode(sibling);
            if (!blank)
                return false;
        } 
        return isShadable(pos.getParentNode());
    }

    private static void shadeSpan(Node firstNode, Node ender, Color2 c) throws Exception {
        Shape sharedShape = getSharedShape(firstNode, ender);
        if (sharedShape != null) {
            shadeShape(sharedShape, c);
            return;
        }
        if (firstNode == ender) {
            shadeNode(firstNode, c);
            return;
        }
        (new RangeShader(firstNode, ender)).walkShading(c);
    }

    /**
     * Returns null for a filled shape, so that case falls through to per-node shading.
     */
    private static Shape getSharedShape(Node startNode, Node endNode) {
        if (startNode.getParentNode() != endNode.getParentNode())
            return null;
        if (startNode.getParentNode().getNodeType() != NodeType.SHAPE)
            return null;
        Shape shape = (Shape) startNode.getParentNode();
        if (shape.getFilled())
            return null;
        return shape;
    }

    private static void shadeShape(Shape shape, Color2 c) {
        // Markup language 0 gets a fill format built from a solid DmlColor. Any other value
        // switches the fill on and sets pattern type 0 and the colour.
        if (shape.getMarkupLanguage() == 0) {
            ShapePropertiesHolder set = (ShapePropertiesHolder) shape.getShapeData();
            set.setFillFormat(new ShadingAdapter(com.drarorel.tika.asp.words.DmlColor.fromSolid(c)));
        } else {
            shape.getFill().setOn(true);
            shape.getFill().setPatternType(0);
            shape.getFill().setColor(c.toColor());
        } 
    }

    private RangeShader(Node firstNode, Node endNode) {
        super(new CursorRange(firstNode, endNode), true);
    }

    private void walkShading(Color2 c) throws Exception {
        // The first step passes false to findNextFrom. Each later step passes shouldAdvance for
        // the node just handled.
        for (boolean fwd = false; findNextFrom(fwd); fwd = shouldAdvance()) {
            if (isBoundaryComposite())
                continue;
            shadeNode(getCurrentNode(), c);
        } 
    }

    /**
     * A composite holding the range's start or end node is skipped rather than shaded whole.
     */
    private boolean isBoundaryComposite() {
        if (!getCurrentNode().isComposite())
            return false;
        if (getRange().getStartPosition().getNode().hasAncestorNode(getCurrentNode()))
            return true;
        if (getRange().getEndPosition().getNode().hasAncestorNode(getCurrentNode()))
            return true;
        return false;
    }

    /**
     * Existing own shading is kept, and only the background pattern colour is written.
     */
    private static void shadeNode(Node node, Color2 c) throws Exception {
        if (!isShadable(node) || hasShading(node))
            return;
        getNodeShading(node).setBackgroundPatternColorData(c);
    }

    private static boolean isShadable(Node node) {
        switch (node.getNodeType()) {
            case NodeType.CELL:
            case NodeType.PARAGRAPH:
                return true;
        } 
        return node instanceof Inline;
    }

    /**
     * Called only after isShadable, so the casts below hold. A missing value, or one equal to
     * defaultShading, counts as unshaded.
     */
    private static boolean hasShading(Node node) {
        Object shading;
        if ((shading = getShadingValue(node)) != null && 
            !defaultShading.equals((Shading)shading))
            return true; 
        return false;
    }

    /**
     * Reads a fixed key from cell, paragraph or run properties. Any other node is cast to Inline.
     */
    private static Object getShadingValue(Node node) {
        switch (node.getNodeType()) {
            case NodeType.CELL:
                return ((Cell)node).getCellAttributes()
                        .getOwn(3170);
            case NodeType.PARAGRAPH:
                return ((Paragraph)node).getParagraphProperties()
                        .getOwn(1460);
        } 
        return ((Inline)node).getRunProperties()
                .getOwn(370);
    }

    private static Shading getNodeShading(Node node) throws Exception {
        switch (node.getNodeType()) {
            case NodeType.CELL:
                return (((Cell)node).getCellFormat()).getShading();
            case NodeType.PARAGRAPH:
                return (((Paragraph)node).getParagraphFormat()).getShading();
        } 
        return ((Inline)node).getFont().getShading();
    }

    /**
     * Returns false at the end node, on leaves, and on cells and paragraphs that do not contain
     * the end node. Returns true on composites containing the end node, and on other composites
     * unless NodeUtils marks them as a search boundary.
     */
    private boolean shouldAdvance() {
        if (getCurrentNode() == getRange().getEndPosition().getNode())
            return false;
        if (!getCurrentNode().isComposite())
            return false;
        if (getRange().getEndPosition().getNode().hasAncestorNode(getCurrentNode()))
            return true;
        switch (getCurrentNode().getNodeType()) {
            case NodeType.CELL:
            case NodeType.PARAGRAPH:
                return false;
        } 
        if (!NodeUtils.isSearchBoundary(getCurrentNode()))
            return true;
        return false;
    }

    /**
     * Used only as the baseline that hasShading compares against.
     */
    private static Shading defaultShading = new Shading();
}
