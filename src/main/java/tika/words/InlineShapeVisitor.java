/*
 * Walks the tree under one container once, through install, and handles two kinds of value node.
 * For id 33554432 it moves an anchored, non-inline drawing's pen matrix to its packed position,
 * then clips the drawing's style rectangle against the nearest enclosing shape. For id 67108864 it
 * regroups the node's children under one group node that carries the enclosing shape's style set.
 * Enclosing shapes are found by climbing parents up to rootNode, and their rectangles are carried
 * through the PenHolder matrices on the way into the drawing's own space. The depth given at
 * install decides which drawings qualify.
 */
package tika.words;

/**
 * Finds and applies offsets for anchored objects.
 */
class InlineShapeVisitor extends tika.words.internal.ImageField {

    /**
     * Node the visitor was installed on; every upward search stops here and returns null, so
     * shapes above it are never used.
     */
    private tika.words.internal.ContainerNode rootNode;
    private ParagraphEntity document;
    /**
     * Fixed at install: endVisit accepts any qualifying anchored drawing at 15 or more, and at 12
     * to 14 only inline images, charts or pictures reporting hasSmartArt.
     */
    private int depth;

    /**
     * Binds a new visitor to node and lets node drive the walk, so rootNode is the same node the
     * walk starts from.
     */
    static void install(tika.words.internal.ContainerNode node, ParagraphEntity document, int depth) throws Exception {
        node.accept(new InlineShapeVisitor(node, document, depth));
    }

    private InlineShapeVisitor(tika.words.internal.ContainerNode rootNode, ParagraphEntity document, int depth) {
        this.rootNode = rootNode;
        this.document = document;
        this.depth = depth;
    }

    @Override
    public final boolean visit(tika.words.internal.ValueNode node) throws Exception {
        switch (node.getId()) {
            case 33554432:
                // The order matters: applyDimensions sets the translation on the context's pen,
                // and applyWrap later inverts that same pen for non-inline drawings.
                applyDimensions(node);
                applyWrap(node);
                break;

            case 67108864:
                wrapChildren(node);
                break;
        }
        return true;
    }

    /**
     * Only DrawingShapes that are neither placeholders nor inline, and that have a nonzero packed
     * position, get a translation; in all other cases the matrix is left as it was.
     */
    private void applyDimensions(tika.words.internal.ValueNode node) throws Exception {
        final DrawingShape drawing = tika.words.internal.CollectionUtil.cast(node.getValue(), DrawingShape.class);
        if (drawing == null) {
            return;
        }
        if (drawing.getPictureInfo().isPlaceholder()) {
            return;
        }

        if (drawing.getPictureInfo().isInline()) {
            return;
        }
        final long position = drawing.getChartSpace().getPosition(document);
        if (tika.words.internal.PackedPoint.isZeroPacked(position)) {
            return;
        }

        final tika.words.internal.PenHolder penHolder = tika.words.internal.CollectionUtil.cast(drawing.getContext(), tika.words.internal.PenHolder.class);
        final tika.words.internal.Matrix matrix = penHolder.getPen();
        // The low 32 bits of the packed position hold the bits of a float.
        matrix.setTranslation(Float.intBitsToFloat((int) position), tika.words.internal.PackedPoint.unpackY(position), 1);
    }

    /**
     * Recomputes the drawing's style rectangle through visit, then, if a style is set, turns that
     * rectangle into a path list and hands it to the context's ColorSetter.
     */
    private void applyWrap(tika.words.internal.ValueNode node) throws Exception {
        final StyleRecord drawing = tika.words.internal.CollectionUtil.cast(node.getValue(), StyleRecord.class);
        visit(drawing);
        if (drawing.isStyleSet()) {
            final tika.words.internal.ColorSetter colorSetter = tika.words.internal.CollectionUtil.cast(drawing.getContext(), tika.words.internal.ColorSetter.class);
            final tika.words.internal.PathList pathList = tika.words.internal.PathList.fromRect(drawing.getStyle());
            colorSetter.applyColor(pathList);
        }
    }

    /**
     * Moves every child of n, in order, under a new GroupNode that copies the nearest enclosing
     * shape's style set, and leaves that group as n's only child. Without such a shape or style
     * set, n is unchanged.
     */
    private void wrapChildren(tika.words.internal.ValueNode n) {
        final FormattedElement formattedElement = findShapeAncestor(n);
        if (formattedElement != null && formattedElement.getStyleSet() != null) {
            final tika.words.internal.GroupNode container = new tika.words.internal.GroupNode();
            container.setStyleSet(formattedElement.getStyleSet());

            for (int i = 0; i < n.getCount(); i++) {
                container.addChild(n.childAt(i));
            }

            // Clearing only after the copy loop keeps the childAt indices valid while the children
            // are read.
            n.clear();
            n.addChild(container);
        }
    }

    /**
     * Climbs parents from n and returns the first shape found by findDirectShape; reaching
     * rootNode returns null.
     */
    private FormattedElement findShapeAncestor(tika.words.TreeNode n) {
        if (n == rootNode) {
            return null;
        }
        final FormattedElement shape = findDirectShape(n);
        if (shape != null) {
            return shape;
        }

        return findShapeAncestor(n.getParent());
    }

    /**
     * Looks one level up only: n counts as directly inside a shape when its parent is a ValueNode
     * with id 33554432 whose value casts to FormattedElement.
     */
    private static FormattedElement findDirectShape(tika.words.TreeNode n) {
        final tika.words.internal.ValueNode valueNode = tika.words.internal.CollectionUtil.cast(n.getParent(), tika.words.internal.ValueNode.class);
        if (valueNode == null) {
            return null;
        }
        if (valueNode.getId() != 33554432) {
            return null;
        }
        return tika.words.internal.CollectionUtil.cast(valueNode.getValue(), FormattedElement.class);
    }

    /**
     * Recurses up to rootNode first, then applies each PenHolder's matrix on the way back down.
     * For a chain root, A, B where A and B both hold pens, the result is B.pen(A.pen(size)).
     */
    private static tika.words.internal.Rect composeTransform(tika.words.internal.Rect size, tika.words.TreeNode n, tika.words.internal.ContainerNode rootNode) {
        if (n == rootNode) {
            return size;
        }

        final tika.words.internal.Rect offset = composeTransform(size, n.getParent(), rootNode);

        final tika.words.internal.PenHolder penHolder = tika.words.internal.CollectionUtil.cast(n, tika.words.internal.PenHolder.class);
        if (penHolder == null) {
            return offset;
        }

        penHolder.getPen();

        offset.isEmpty();
        return penHolder.getPen().apply(offset);
    }

    /**
     * Decides whether visit changes the drawing. Non-DrawingShapes, placeholders, wrap type 3 and
     * unanchored pictures are rejected; then depth 15 or more accepts and depth below 12 rejects.
     * In between, only inline images, charts or SmartArt pass, so depth 13 with an inline chart
     * gives true, while depth 13 with a non-inline image gives false.
     */
    private boolean endVisit(StyleRecord drawing) throws Exception {
        final DrawingShape drawingNode = tika.words.internal.CollectionUtil.cast(drawing, DrawingShape.class);
        if (drawingNode == null) {
            return false;
        }

        final ShapeInfo pictureInfo = drawingNode.getPictureInfo();
        if (pictureInfo.isPlaceholder()) {
            return false;
        }

        if (pictureInfo.getWrapType() == 3) {
            return false;
        }

        if (!pictureInfo.isAnchored()) {
            return false;
        }

        if (depth >= 15) {
            return true;
        }

        if (!(depth >= 12)) {
            return false;
        }

        if (!pictureInfo.isInline()) {
            return false;
        }

        if (pictureInfo.isImage()) {
            return true;
        }

        if (pictureInfo.hasChart()) {
            return true;
        }

        if (pictureInfo.hasSmartArt()) {
            return true;
        }

        return false;
    }

    /**
     * Like findShapeAncestor, but also stops at a parentless node. With deepSearch, each PenHolder
     * below the level where the shape was found, n included, replaces the result with a copy whose
     * style is mapped through that pen's inverse.
     */
    private FormattedElement findShapeRecursive(tika.words.TreeNode n, boolean deepSearch) {
        if (n == rootNode) {
            return null;
        }

        if (n.getParent() == null) {
            return null;
        }
        final FormattedElement shape = findDirectShape(n);
        if (shape != null) {
            return shape;
        }

        final FormattedElement searchResult = findShapeRecursive(n.getParent(), deepSearch);
        return deepSearch && searchResult != null && n instanceof tika.words.internal.PenHolder ?
                tika.words.internal.CollectionUtil.cast(cloneWithTransform(searchResult, tika.words.internal.CollectionUtil.cast(n, tika.words.internal.PenHolder.class)), FormattedElement.class) :
                searchResult;
    }

    /**
     * Inline drawings use the shape rectangle as findShapeRecursive already mapped it. Otherwise
     * the rectangle is composed from the root down to the shape's context, then mapped through the
     * inverse of the drawing's own pen. The result is clipped by applyOffset and stored as the
     * drawing's style.
     */
    private void visit(StyleRecord drawing) throws Exception {
        if (!endVisit(drawing)) {
            return;
        }

        final DrawingShape pictureNode = tika.words.internal.CollectionUtil.cast(drawing, DrawingShape.class);
        final boolean isInline = pictureNode.getPictureInfo().isInline();

        // isInline doubles as deepSearch, so only inline drawings get per-level transformed
        // copies.
        final FormattedElement formattedElement = findShapeRecursive(drawing.getContext(), isInline);
        if (formattedElement == null) {
            return;
        }

        tika.words.internal.Rect size;
        if (isInline) {
            size = formattedElement.getStyle();
        } else {
            final tika.words.internal.PenHolder penHolder = tika.words.internal.CollectionUtil.cast(drawing.getContext(), tika.words.internal.PenHolder.class);
            final tika.words.internal.Matrix inverted = penHolder.getPen().invert();
            size = inverted.apply(composeTransform(formattedElement.getStyle(), formattedElement.getContext(), rootNode));
        }

        size = applyOffset(size, drawing);

        drawing.setStyle(size);
    }

    /**
     * Intersects size with the drawing's current style when one is set; otherwise size is returned
     * unchanged.
     */
    private static tika.words.internal.Rect applyOffset(tika.words.internal.Rect size, StyleRecord drawing) {
        if (drawing.isStyleSet()) {
            return tika.words.internal.Rect.intersect(size, drawing.getStyle());
        }

        return size;
    }

    /**
     * Works on a copy so the shape in the tree keeps its own style; the copy's style is mapped
     * through the inverse of the pen.
     */
    private static StyleRecord cloneWithTransform(StyleRecord shape, tika.words.internal.PenHolder penHolder) {
        final StyleRecord cloned = shape.copy();

        final tika.words.internal.Matrix pen = penHolder.getPen();
        final tika.words.internal.Matrix inverted = pen.invert();
        cloned.setStyle(inverted.apply(cloned.getStyle()));
        return cloned;
    }

    /**
     * Wraps the loose shapes in a fresh GroupNode so they go through the same dispatch as an
     * existing container.
     */
    static tika.words.internal.ShapeElement[] applyToShapes(tika.words.internal.ShapeElement[] shapes, tika.words.internal.Rect size, tika.words.internal.GeometryPath[] type, boolean applyAsGradient) throws Exception {
        final tika.words.internal.GroupNode container = new tika.words.internal.GroupNode();
        container.setShapes(shapes);
        return dispatchEffects(container, size, type, applyAsGradient);
    }

    /**
     * Picks the copier by the parity of type.length: even lengths, including zero, go to
     * BlendingGeometryCopier and odd lengths go to GradientTransform. A null array throws on the
     * length read.
     */
    static tika.words.internal.ShapeElement[] dispatchEffects(tika.words.internal.GroupNode container, tika.words.internal.Rect size, tika.words.internal.GeometryPath[] type, boolean applyAsGradient) throws Exception {
        if (type.length % 2 == 0) {
            return new BlendingGeometryCopier().collectResults(container, size, type, applyAsGradient);
        }
        return new GradientTransform().collectResults(container, size, type, applyAsGradient);
    }
}
