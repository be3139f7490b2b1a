/*
 * Collects shapes, then renumbers their unique and drawing ids and rebuilds chains of linked text
 * boxes. registerShape must run for every shape before renumberShapes, because it records the
 * shape and queues it under the target id held in its line color. renumberShapes walks shapes in
 * registration order, repointing a queued link when its target's old id comes up, and gathers
 * anchors and floating shapes by id. relinkAll then drops links whose target never appeared,
 * follows each anchor's chain and stamps ids along it.
 */
package tika.words;

import java.util.ArrayList;
import java.util.HashMap;

final class TextboxLinkFixer {
    /**
     * Always returns 0; a shape with zero line color is kept but queues no link.
     */
    final int registerShape(ShapeBase shape) {
        queuePendingLink(shape);
        tika.words.internal.CollectionUtil.addItem(shapes, shape);
        return 0;
    }

    final void renumberShapes() {
        tika.words.internal.FloatArrayMap<ShapeBase> connectedShapes = new tika.words.internal.FloatArrayMap<ShapeBase>();
        tika.words.internal.FloatArrayMap<ShapeBase> floatingShapes = new tika.words.internal.FloatArrayMap<ShapeBase>();
        for (ShapeBase shape : shapes) {
            // A shape without attribute 4124 uses 0 as its old id, and 0 never matches a pending
            // link because zero line colors are never queued.
            int uniqueId = 0;
            if (shape.getShapeAttrs().containsKey(4124)) {
                uniqueId = (Integer) shape.getShapeAttrs().get(4124);
            }

            if (shape.isTopLevel()) {
                int newId = getIdAllocator().makeUniqueId(uniqueId);
                // A zero from the allocator triggers a second request with 0 before the value is
                // stored.
                shape.getShapeAttrs().set(4124, newId != 0 ? newId : getIdAllocator().makeUniqueId(newId));
            }

            if (shape.getTextBoxLink().getDocProps() != null && shape.getTextBoxLink().getDocProps().getDrawingProps() != null) {
                DrawingProps drawingProps = shape.getTextBoxLink().getDocProps().getDrawingProps();
                int drawingId;
                if (shape.isTopLevel()) {
                    // Top-level shapes reuse the id just stored under 4124; other shapes get a new
                    // one based on their current drawing id, with the same retry on zero.
                    drawingId = (Integer) shape.getShapeAttrs().get(4124);
                } else {
                    int newId = getIdAllocator().makeUniqueId(drawingProps.getId());
                    drawingId = newId == 0 ? getIdAllocator().makeUniqueId(newId) : newId;
                }
                drawingProps.setId(drawingId);
            }

            // The lookup uses the shape's old id, so a link queued against that id is repointed to
            // the shape's current id.
            finishPendingLink(uniqueId, shape.getId());
            // Candidate anchors are offset-positioned shapes that have a link and whose offsets
            // are both still 0, keyed by id.
            if (shape.isOffsetPositioned() && shape.getLineColor() > 0 && shape.getLeftOffset() == 0 && shape.getTopOffset() == 0)
                connectedShapes.set(shape.getId(), shape);

            if (shape.getTextBoxLink().getKind() == 8)
                floatingShapes.set(shape.getId(), shape);
        }

        relinkAll(floatingShapes, connectedShapes);
    }

    static void assignShapeRange(ShapeBase anchorShape, tika.words.internal.SparseArray<ShapeBase> shapeRange, DocumentBase doc) {
        if (anchorShape.getLeftOffset() > 0) {
            // The positive left offset, which is the range key, is replaced with a fresh revision
            // id, and propagateShapeIds copies it into each shape's top offset.
            anchorShape.setLeftOffset(doc.nextRevisionId());
        }

        int uniqueId = doc.ensureUniqueId(doc.nextUniqueIdAlias(), shapeRange.getCount());
        int drawingId = doc.nextUniqueId();
        anchorShape.getShapeAttrs().putValue(4124, uniqueId);
        anchorShape.getShapeAttrs().putValue(138, drawingId);
        if (anchorShape.getFirstChildShape() != null) {
            anchorShape.getFirstChildShape().getShapeAttrs().putValue(4124, uniqueId);
            anchorShape.getFirstChildShape().getShapeAttrs().putValue(138, drawingId);
        }

        propagateShapeIds(anchorShape, shapeRange, doc);
    }

    static void assignRangesToGroups(tika.words.internal.FloatArrayMap<ShapeBase> anchors, HashMap<Integer, tika.words.internal.SparseArray<ShapeBase>> set) {
        for (ShapeBase anchorShape : anchors.getValues()) {
            tika.words.internal.SparseArray<ShapeBase> rangeIds;

            if ((rangeIds = tika.words.internal.CollectionUtil.getOrNull(set, anchorShape.getLeftOffset())) != null)
                assignShapeRange(anchorShape, rangeIds, anchorShape.getDocument());
        }
    }

    private static void propagateShapeIds(ShapeBase anchorShape, tika.words.internal.SparseArray<ShapeBase> shapeRange, DocumentBase doc) {
        int rangeId = anchorShape.getLeftOffset();
        int drawingId = (Integer) anchorShape.getShapeAttrs().get(138);
        // Ids chain forward: with anchor 138 = D0 and three shapes, shape 0 gets 4124 D0 and 138
        // D1, shape 1 gets D1 and D2, and shape 2 gets D2 only.
        for (int i = 0; i < shapeRange.getCount(); i++) {
            Shape shape = (Shape) shapeRange.getByIndex(i);
            shape.setTopOffset(rangeId);
            shape.getShapeAttrs().putValue(4124, drawingId);
            ShapeBase childShape;
            if ((childShape = shape.getFirstChildShape()) != null)
                childShape.getShapeAttrs().putValue(4124, drawingId);

            // Every shape except the last one gets a fresh id for the next link.
            if (i < shapeRange.getCount() - 1) {
                drawingId = doc.nextUniqueId();
                shape.getShapeAttrs().putValue(138, drawingId);
                if (childShape != null) {
                    childShape.getShapeAttrs().putValue(138, drawingId);
                }
            }
        }
    }

    private void queuePendingLink(ShapeBase shape) {
        if (shape.getLineColor() == 0)
            return;

        int uniqueId = shape.getLineColor();
        if (!pendingLinks.containsKey(uniqueId))
            pendingLinks.put(uniqueId, new ArrayList<ShapeBase>());

        tika.words.internal.CollectionUtil.addItem(pendingLinks.get(uniqueId), shape);
    }

    /**
     * The first shape queued for this target keeps its link, rewritten to the new id, and the key
     * is removed so relinkAll does not reject it later.
     */
    private void finishPendingLink(int uniqueId, int newId) {
        if (!pendingLinks.containsKey(uniqueId))
            return;

        ArrayList<ShapeBase> keys = pendingLinks.get(uniqueId);
        ShapeBase shape = keys.get(0);
        shape.setLineColor(newId);

        // Report each extra link to the same target as invalid.
        for (int i = 1; i < keys.size(); i++)
            removeInvalidLink(keys.get(i));

        tika.words.internal.CollectionUtil.removeKey(pendingLinks, uniqueId);
    }

    private void relinkAll(tika.words.internal.FloatArrayMap<ShapeBase> floatingShapes, tika.words.internal.FloatArrayMap<ShapeBase> anchors) {
        // Anything still pending here points at an id that no registered shape had, so each of
        // these links is removed with a warning.
        for (ArrayList<ShapeBase> keys : pendingLinks.values()) {
            for (ShapeBase key : keys) {
                removeInvalidLink(key);
            }
        }

        pendingLinks.clear();
        HashMap<Integer, tika.words.internal.SparseArray<ShapeBase>> ranges = new HashMap<Integer, tika.words.internal.SparseArray<ShapeBase>>();
        for (ShapeBase anchorShape : anchors.getValues()) {
            ShapeBase floatingShape;
            // A range id is taken only when the anchor links to a floating shape; an anchor
            // without one is left unchanged.
            int rangeId = (floatingShape = findLinkedShape(anchorShape, floatingShapes)) != null ? anchorShape.getDocument().nextRevisionId() : 0;

            int order = 1;
            while (floatingShape != null) {
                anchorShape.setLeftOffset(rangeId);
                floatingShape.setTopOffset(rangeId);
                // Depth indexes count from 1 along the chain: for anchor to A to B, A gets depth 1
                // and B depth 2, both stored in the range keyed by the anchor's new left offset.
                floatingShape.setDepthIndex(order++);
                if (!ranges.containsKey(anchorShape.getLeftOffset()))
                    ranges.put(anchorShape.getLeftOffset(), new tika.words.internal.SparseArray<ShapeBase>());

                (ranges.get(anchorShape.getLeftOffset())).set(floatingShape.getDepthIndex(), floatingShape);
                floatingShape = findLinkedShape(floatingShape, floatingShapes);
            }
        }

        assignRangesToGroups(anchors, ranges);
    }

    private static ShapeBase findLinkedShape(ShapeBase anchorShape, tika.words.internal.FloatArrayMap<ShapeBase> floatingShapes) {
        // After finishPendingLink, line color holds the id of the linked target shape; zero or
        // negative means no link.
        if (anchorShape.getLineColor() > 0)
            return floatingShapes.get(anchorShape.getLineColor());

        return null;
    }

    private UniqueIdGenerator getIdAllocator() {
        // Created on first use and then shared by every later id request from this instance.
        if (idAllocator == null)
            idAllocator = new UniqueIdGenerator();

        return idAllocator;
    }

    private static void removeInvalidLink(ShapeBase shape) {
        // Only attribute 138 is removed; the line color keeps its value.
        shape.removeShapeAttr(138);
        NodeUtils.warn(shape.getDocument().getWarningCallback(), 65536, 17, "Invalid textbox link for shape {0}, removed.", new Object[]{shape.getId()});
    }

    private ArrayList<ShapeBase> shapes = new ArrayList<ShapeBase>();
    private HashMap<Integer, ArrayList<ShapeBase>> pendingLinks = new HashMap<Integer, ArrayList<ShapeBase>>();
    private UniqueIdGenerator idAllocator;
}
