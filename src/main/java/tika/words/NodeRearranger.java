/*
 * Collects the ValueNodes with id 33554432 whose value is a groupable DrawingShape and places each
 * in one of six buckets chosen by its embedded, behind-text and background-picture flags. When
 * visiting ends at the root, each direct ValueNode child of the root whose id equals a bucket key
 * receives that bucket's shapes as a z-ordered glyph list. Inline shapes are first wrapped in a
 * Canvas2 that carries the combined pens of their ancestors, and clipped if they have a mask.
 * install is the only way in.
 */
package tika.words;

import gti.cn.tika.words.ref.Ref;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A helper class that re-organizes the structure of the output node tree.
 *
 * Shapes are grouped into buckets and each bucket is sorted by z-order.
 */
final class NodeRearranger extends tika.words.internal.ImageField {
    /**
     * The keys are the six values bucketKeyFor can return; every list has to exist before visiting
     * starts, because tryRegister adds to the looked-up list without a null check.
     */
    private NodeRearranger(tika.words.internal.ContainerNode root) {
        this.root = root;

        this.bucketsBySize = new java.util.HashMap<Integer, ArrayList<DrawingShape>>();

        tika.words.internal.CollectionUtil.put(this.bucketsBySize, 524288, new ArrayList<DrawingShape>());
        tika.words.internal.CollectionUtil.put(this.bucketsBySize, 1048576, new ArrayList<DrawingShape>());
        tika.words.internal.CollectionUtil.put(this.bucketsBySize, 2097152, new ArrayList<DrawingShape>());
        tika.words.internal.CollectionUtil.put(this.bucketsBySize, 4194304, new ArrayList<DrawingShape>());
        tika.words.internal.CollectionUtil.put(this.bucketsBySize, 8388608, new ArrayList<DrawingShape>());
        tika.words.internal.CollectionUtil.put(this.bucketsBySize, 16777216, new ArrayList<DrawingShape>());
    }

    /**
     * Among the endVisit overrides in this class, only those for PageContext and Canvas2 write
     * results, so a root of any other container type gets nothing written by them.
     */
    static void install(tika.words.internal.ContainerNode root) throws Exception {
        root.accept(new NodeRearranger(root));
    }

    @Override
    public final void endVisit(tika.words.internal.PageContext node) throws Exception {
        // The identity check keeps a nested PageContext from flushing the buckets; only the end of
        // the root does.
        if (node == this.root)
            this.processChildren(node);
    }

    @Override
    public final void endVisit(tika.words.internal.Canvas2 node) throws Exception {
        if (node == this.root)
            this.processChildren(node);
    }

    @Override
    public final boolean visit(tika.words.internal.ValueNode node) throws Exception {
        int type = node.getId();

        // only nodes of this type are collected; all others are visited normally
        if (type != 33554432)
            return true;
        // A registered node returns false. A node whose value is not a groupable DrawingShape
        // returns true and is handled like any other node.
        if (this.tryRegister(node))
            return false;

        return true;
    }

    private void processChildren(tika.words.internal.ContainerNode dc) throws Exception {
        tika.words.internal.ValueNode node;
        tika.words.internal.Glyph2 gl;
        Ref<java.util.ArrayList<DrawingShape>> shapes;

        // Only direct children are examined. A child ValueNode with id 4194304, for example,
        // receives the sorted embedded behind-text shapes, while a child whose id is not a bucket
        // key, or whose bucket is empty, keeps its value.
        for (int i = 0; i < dc.getCount(); ++i) {
            gl = dc.childAt(i);

            if ((node = tika.words.internal.CollectionUtil.safeCast(gl, tika.words.internal.ValueNode.class)) == null)
                continue;

            shapes = new Ref<java.util.ArrayList<DrawingShape>>(null);

            tika.words.internal.CollectionUtil.tryGetValue(this.bucketsBySize, node.getId(), shapes);
            if (shapes.get() == null || shapes.get().size() <= 0)
                continue;

            node.setValue(this.buildSortedList(shapes.get()));
        }
    }

    /**
     * Sorts the shapes by z-order and builds the list of their target glyphs.
     */
    private ArrayList<tika.words.internal.Glyph2> buildSortedList(ArrayList<DrawingShape> shapes) throws Exception {
        // The bucket list itself is reordered. Each target is resolved before clearChildren runs,
        // because resolveTarget reads the shape info's first child.
        ShapeZOrderComparator.sortByZOrder(shapes);

        ArrayList<tika.words.internal.Glyph2> glyphs = new ArrayList<tika.words.internal.Glyph2>();

        for (DrawingShape s : shapes) {
            tika.words.internal.Glyph2 target = this.resolveTarget(s);

            s.getShapeInfo().clearChildren();

            tika.words.internal.CollectionUtil.add(glyphs, target);
        }

        return glyphs;
    }

    private boolean tryRegister(tika.words.internal.ValueNode node) throws Exception {
        DrawingShape info;
        ArrayList<DrawingShape> shapes;

        if ((info = tika.words.internal.CollectionUtil.safeCast(node.getValue(), DrawingShape.class)) == null)
            return false;
        // A shape that cannot be grouped is left where it is in the tree.
        if (!info.getShapeNode().canBeGrouped())
            return false;

        shapes = this.bucketsBySize.get(bucketKeyFor(info));

        tika.words.internal.CollectionUtil.add(shapes, info);

        return true;
    }

    /**
     * Embedded shapes map to 4194304, 8388608 or 16777216 and other shapes to 524288, 1048576 or
     * 2097152. Behind-text is tested before background-picture, so a shape with both flags goes to
     * the behind-text bucket.
     */
    private static int bucketKeyFor(DrawingShape info) throws Exception {
        if (!info.isEmbedded()) {
            if (info.isBehindText())
                return 524288;
            if (info.isBackgroundPicture())
                return 1048576;

            return 2097152;
        }
        if (info.isBehindText())
            return 4194304;
        if (info.isBackgroundPicture())
            return 8388608;

        return 16777216;
    }

    private tika.words.internal.Glyph2 resolveTarget(DrawingShape shape) throws Exception {
        shape.getShapeInfo().getCount();
        // The first child of the shape info is the glyph that is moved. A non-inline shape is
        // returned as that glyph without a wrapper.
        tika.words.internal.Glyph2 result = shape.getShapeInfo().childAt(0);

        if (!shape.getPictureInfo().isInline())
            return result;

        tika.words.internal.ContainerNode parent = shape.getOwnerNode().getParent();
        // The matrix is accumulated from the owner's parent up to, but not including, the root.
        // The glyph is wrapped only when that matrix exists and is not the identity.
        tika.words.internal.Matrix currentPen = this.findInheritedStyle(parent);

        if (currentPen != null && !currentPen.isIdentity()) {
            tika.words.internal.Canvas2 canvas = new tika.words.internal.Canvas2();
            canvas.setMatrix(currentPen);
            canvas.addChild(result);

            if (shape.getChildShapes() != null)
                attachStyle(shape, canvas);

            result = canvas;
        }

        return result;
    }

    /**
     * Without a mask, the child shapes go straight into the canvas. With a mask they go into a
     * nested canvas with a new Matrix, clipped to the mask bounds mapped through the owner's pen;
     * in that case the owner node is dereferenced as a PenHolder.
     */
    private static void attachStyle(DrawingShape info, tika.words.internal.Canvas2 canvas) {
        if (!info.hasMask()) {
            canvas.addChildren(info.getChildShapes());
            return;
        }

        tika.words.internal.Canvas2 maskedCanvas = new tika.words.internal.Canvas2();
        maskedCanvas.setMatrix(new tika.words.internal.Matrix());

        tika.words.internal.PenHolder src = tika.words.internal.CollectionUtil.safeCast(info.getOwnerNode(), tika.words.internal.PenHolder.class);
        tika.words.internal.PathList maskPath = tika.words.internal.PathList.fromRect(src.getPen().transform(info.getMaskBounds()));
        maskedCanvas.setClipPath(maskPath);
        maskedCanvas.addChildren(info.getChildShapes());

        canvas.addChild(maskedCanvas);
    }

    /**
     * The recursion reaches the root first, so outer pens are combined before inner ones. With
     * parent pen A and node pen B, the result is a copy of A multiplied by B. It is null when no
     * ancestor below the root holds a pen.
     */
    private tika.words.internal.Matrix findInheritedStyle(tika.words.internal.ContainerNode node) {
        if (node == this.root)
            return null;

        tika.words.internal.Matrix parentStyle = this.findInheritedStyle(node.getParent());
        tika.words.internal.PenHolder holder = tika.words.internal.CollectionUtil.safeCast(node, tika.words.internal.PenHolder.class);

        if (holder == null)
            return parentStyle;

        tika.words.internal.Matrix thisPen = holder.getPen();

        if (thisPen == null)
            return parentStyle;

        if (parentStyle == null)
            return thisPen;

        tika.words.internal.Matrix nestedStyle = parentStyle.copy();
        nestedStyle.multiply(thisPen);

        return nestedStyle;
    }

    /**
     * The node whose end visit triggers processing and where the upward search for pens stops.
     */
    private tika.words.internal.ContainerNode root;
    /**
     * Keyed by the bucketKeyFor values; filled while visiting and read once at the root's end
     * visit.
     */
    private HashMap<Integer, ArrayList<DrawingShape>> bucketsBySize;
}
