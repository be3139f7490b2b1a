/*
 * Copies the width and height of the first shape among the source nodes onto the first shape in
 * the target field range, and does nothing unless both shapes exist.
 */
package tika.words;

final class ShapeSizeCopier implements FormatApplier {
    ShapeSizeCopier(Iterable<Node> sourceNodes2) {
        sourceNodes = sourceNodes2;
    }

    @Override
    public final void apply(FieldRange stopField) {
        Shape sourceShape = findShape(sourceNodes);
        Shape targetShape = findShape(stopField);
        if (sourceShape != null && targetShape != null) {
            targetShape.setWidthRaw(sourceShape.getWidth());
            targetShape.setHeightRaw(sourceShape.getHeight());
        }
    }

    // Returns the first shape or null.
    private static Shape findShape(Iterable<Node> nodes) {
        for (Node node : nodes) {
            // Only node type 18 matches, and the cast assumes every such node is a Shape.
            if (node.getNodeType() == 18) return (Shape) node;
        }
        return null;
    }
    
    private Iterable<Node> sourceNodes;

}
