/*
 * Pairs shapes with their positions on the laid-out page. computeShapeAnchors gets or builds the
 * document's page layout, then looks up each shape's layout entity, falling back to the shape it
 * is linked to. It records the entity's offset relative to its containing line, together with the
 * container's converted size. Shapes with no layout entity get no anchor, so the result can be
 * shorter than the input.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Contains shape and page location it is located on.
 */
final class ShapeAnchor {
    /**
     * Shape location on the page.
     */
    final com.drarorel.tika.asp.words.internal.RectF getOffset() {
        return mOffset;
    }

    /**
     * Holds the container size as converted by convertSize when the anchor was built.
     */
    final long getSize() {
        return mLength;
    }

    final ShapeBase getShape() {
        return mShape;
    }

    /// <summary>
    /// Computes shape anchors for collection of shapes
    /// </summary>
    static ShapeAnchor[] computeShapeAnchors(Document doc, Iterable<ShapeBase> shapes) throws Exception {
        ArrayList<ShapeAnchor> anchors = new ArrayList<ShapeAnchor>();
        collectShapeAnchors(anchors, doc.getPageLayoutOrBuild(), shapes);
        return anchors.toArray(new ShapeAnchor[0]);
    }

    private static void collectShapeAnchors(ArrayList<ShapeAnchor> anchors, DocumentPageLayout layout, Iterable<ShapeBase> shapes) throws Exception {
        for (ShapeBase shape : shapes) {
            // Use the shape itself or the shape it is linked to.
            ShapeBase layoutShape = shape;
            ShapeEntity shapeEntity = layout.findEntity(shape);
            // Only a shape that has no entity of its own and has an entry in the linked-shapes map
            // is resolved through its linked shape.
            if (shapeEntity == null && layout.getLinkedShapes().containsKey(shape)) {
                layoutShape = layout.getLinkedShapes().get(shape);
                shapeEntity = layout.findEntity(layoutShape);
            }

            if (shapeEntity != null) {
                // Refreshes the entity before its position and size are read below.
                shapeEntity.ensureUpToDate();

                // Make the shape location relative to its container.
                long leftMargin = ((LineNode) shapeEntity.getContainer()).getLength_Long();
                // The container's packed value is split into its low and high 32-bit halves, and
                // both are subtracted from the entity position, making the offset relative to the
                // container.
                long offset = com.drarorel.tika.asp.words.internal.NodeUtils.offsetPoint(shapeEntity.getLength_Long(), -(int)leftMargin, -(int)(leftMargin >> 32));

                // The anchor keeps the shape the entity was found for, which is the linked shape
                // when the fallback was taken.
                com.drarorel.tika.asp.words.internal.NodeUtils.add(anchors, new ShapeAnchor(layoutShape,
                    com.drarorel.tika.asp.words.internal.NodeUtils.toRectF(new com.drarorel.tika.asp.words.internal.Rect(offset, shapeEntity.getPackedSize()))
                    , com.drarorel.tika.asp.words.internal.NodeUtils.convertSize(shapeEntity.getContainer().getPackedSize())
                    , com.drarorel.tika.asp.words.internal.NodeUtils.toRectF(new com.drarorel.tika.asp.words.internal.Rect(leftMargin, ((LineNode)shapeEntity.getContainer()).getPackedSize()))
                ));
            }
        }
    }

    private ShapeAnchor(ShapeBase shape, com.drarorel.tika.asp.words.internal.RectF bounds, long index, com.drarorel.tika.asp.words.internal.RectF pos) {
        mShape = shape;
        mOffset = bounds;
        mLength = index;
    }

    private long mLength = 0;
    private com.drarorel.tika.asp.words.internal.RectF mOffset;
    private ShapeBase mShape;
}
