/*
 * Collects a document's shapes and then renumbers them with fresh ids, repairing the textbox links
 * and connector rules that still hold the old ids. The constructor registers picture bullets, and
 * callers register each other shape as floating or not before calling assignIds. assignIds numbers
 * the background shape, the top-level shapes, the floating shapes and the shapes under each node
 * from getFootnoteSeparators, in that order. While it does so, it records each shape's old id in
 * shapesById, and it then rewrites links and connector rules through that map. Ids of OLE shape
 * objects are kept distinct through usedIds as shapes are registered.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.HashMap;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectSet;

final class ShapeIdAssigner {
    private DocumentShapeState owner;
    private ArrayList<ShapeBase> topLevelShapes = new ArrayList<ShapeBase>();
    private ArrayList<ShapeBase> floatingShapes = new ArrayList<ShapeBase>();
    /**
     * Maps an id from before renumbering to the first shape with a parent that carried it;
     * assignId fills it and linkTextboxes and resolveConnectors read it.
     */
    private HashMap<Integer, ShapeBase> shapesById = new HashMap<Integer, ShapeBase>();
    /**
     * Only the keys matter: they are the ids already taken by OLE shape objects.
     */
    private HashMap<Integer, Object> usedIds = new HashMap<Integer, Object>();
    /**
     * Shapes carrying a connector rule in attribute 4156, whose endpoint ids are rewritten after
     * renumbering.
     */
    private ArrayList<ShapeBase> connectors = new ArrayList<ShapeBase>();

    ShapeIdAssigner(DocumentShapeState owner) {
        this.owner = owner;
        ListCollection lists = owner.document.getLists();
        for (int lstIdx = 0; lstIdx < lists.getPictureBulletCount(); lstIdx++) {
            // Picture bullets are registered as non-floating, so they are numbered together with
            // the top-level shapes.
            this.register(lists.getPictureBullet(lstIdx), false);
        }
    }

    final void assignIds() {
        // Ids are handed out in ascending order starting at 0x401.
        int minId = 0x0401;

        if (owner.document.getBackgroundShape() != null) {
            // Example: with a background and two top-level shapes, the background gets 0x401 and
            // the shapes get 0x402 and 0x403.
            owner.document.getBackgroundShape().setId(minId++);
        }

        for (ShapeBase sh : this.topLevelShapes) {
            this.assignId(sh, minId++);
        }

        // Floating shapes continue from a new block of 1024 ids.
        int minSpId = DoubleUtil.roundUp(minId, 1024) + 1;
        minId = minSpId;

        for (ShapeBase sh : this.floatingShapes) {
            this.assignId(sh, minId++);
        }

        // Shapes nested in content controls get ids too.
        for (IndexedGroupNode ztc : owner.document.getFootnoteSeparators()) {
            for (Object n : ztc.getChildNodes(NodeType.SHAPE, true)) {
                ShapeBase sh = (ShapeBase) n;
                this.assignId(sh, minId++);
            }
        }

        // Links and connectors are fixed only after every shape has its new id, because both look
        // up old ids in shapesById and then copy the new id from the shape found.
        this.linkTextboxes();

        this.resolveConnectors();
    }

    final void register(ShapeBase shape, boolean isFloating) {
        if (isFloating) {
            NodeUtils.addItem(this.floatingShapes, shape);
        } else {
            NodeUtils.addItem(this.topLevelShapes, shape);
        }

        if (shape.getShapeAttrs().get(4156) != null) {
            NodeUtils.addItem(this.connectors, shape);
        }

        if (shape.isSpecialShape()) {
            BookmarkRef obj = ((Shape) shape).getOleFormat().getShapeObject();
            if (obj != null) {
                // Bumps the object id until it is unused; e.g. with 5 and 6 taken, an object with
                // id 5 ends at 7.
                while (this.usedIds.containsKey(obj.getId())) {
                    obj.setId(obj.getId() + 1);
                }

                this.usedIds.put(obj.getId(), null);
            }
        }
    }

    /**
     * Removes the textbox link of a shape that links to itself.
     */
    static void resetShapeId(ShapeBase shape) {
        // The outline attribute holds the target id of the textbox link, so an equal value means
        // the shape links to itself.
        if (shape.getId() == shape.getOutlineAttr()) {
            shape.removeShapeAttr(138);
        }
    }

    private void linkTextboxes() {
        ObjectSet<Integer> linkedTo = new ObjectSet<Integer>();

        for (ShapeBase sh : shapesById.values()) {
            final int linkId = sh.getOutlineAttr();

            // The link is cleared first and restored only when the target exists, is not already a
            // target and lies in the same kind of root, so any invalid link disappears.
            sh.removeShapeAttr(138);

            if (linkId == 0) {
                continue;
            }

            ShapeBase targetShape = NodeUtils.lookup(this.shapesById, linkId);
            if (targetShape == null) {
                continue;
            }

            if (linkedTo.contains(targetShape.getId()) ||
                    !ShapeIdAssigner.haveSameRootKind(sh, targetShape)) {
                com.drarorel.tika.asp.words.NodeUtils.warn(
                        owner.document.getWarningCallback(),
                        17,
                        "Invalid textbox link for shape {0}, removed.",
                        sh.getId());
                continue;
            }

            // Stores the target's new id, since sh.getId now returns the renumbered value.
            sh.setOutlineAttr(targetShape.getId());
            // Register both ends of the link.
            owner.linkedShapeIds.add(sh.getId());
            owner.linkedShapeIds.add(targetShape.getId());
            // A target can be linked only once.
            linkedTo.add(targetShape.getId());
        }
    }

    /**
     * startShapeId and endShapeId hold the old ids of the two shapes a connector joins.
     */
    private void resolveConnectors() {
        for (ShapeBase sh : this.connectors) {
            ConnectorRule rule = (ConnectorRule) sh.getShapeAttrs().get(4156);
            ShapeBase shapeA = NodeUtils.lookup(this.shapesById, rule.startShapeId);
            ShapeBase shapeB = NodeUtils.lookup(this.shapesById, rule.endShapeId);
            if (shapeA == null || shapeB == null) {
                // The rule points to a shape that is not present, so the rule is dropped.
                com.drarorel.tika.asp.words.NodeUtils.warn(
                        owner.document.getWarningCallback(),
                        17,
                        "Invalid connector rule for shape {0}, removed.",
                        sh.getId());
                sh.getShapeAttrs().remove(4156);
                continue;
            }

            // Point the rule at the newly assigned ids.
            rule.startShapeId = shapeA.getId();
            rule.endShapeId = shapeB.getId();
            // Connectors with a BODY ancestor are added with false, all others with true.
            Story mc = (Story) sh.getAncestor(NodeType.BODY);

            if (mc != null) {
                this.owner.addShape(sh, false);
            } else {
                this.owner.addShape(sh, true);
            }
        }
    }

    private static boolean haveSameRootKind(ShapeBase sh1, ShapeBase sh2) {
        // True when both shapes or neither of them lie inside a header or footer.
        return (sh1.getAncestor(NodeType.HEADER_FOOTER) == null) ==
                (sh2.getAncestor(NodeType.HEADER_FOOTER) == null);
    }

    private void assignId(ShapeBase sh, int id) {
        sh.removeShapeAttr(128);

        // Drop a textbox link that isSameBlock does not accept.
        if (!DocumentBase.isSameBlock(sh.getId(), sh.getOutlineAttr())) {
            sh.removeShapeAttr(138);
        }

        // The key is still the old id because setId runs below; a shape without a parent is not
        // recorded, so links and connectors can never resolve to it.
        if (this.shapesById.containsKey(sh.getId())) {
            // A duplicate id keeps the first shape; the later one loses its link.
            sh.removeShapeAttr(138);
        } else if (!this.shapesById.containsKey(sh.getId()) && sh.getParentNode() != null) {
            this.shapesById.put(sh.getId(), sh);
        }

        sh.setId(id);
        // shapeIds is indexed by the new id.
        owner.shapeIds.set(id, sh);
    }
}
