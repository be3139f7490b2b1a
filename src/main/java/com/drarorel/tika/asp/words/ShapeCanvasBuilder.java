/*
 * Turns a shape layout into a DrawCanvas tree. convert lays out the top-level shape first, and
 * convertRoot then converts from the top-level shape downward. convertChild dispatches each node
 * to convertGroup or convertShape, and each of these stores its result in the shared cache. Groups
 * build transforms from their extent and coordinate size and hand each child a ScaleTransform;
 * shapes build a VmlShapeRenderContext, draw geometry, then add effects, image, text and wrap data
 * in applyStyles. The context field is replaced for every shape and most helpers read it, so they
 * must run after prepareShape. Wrap points flow from the children up into their group's entry.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.ShapeFragment;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.ref.RefInt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Converts shape layouts into DrawCanvas trees and records a ParseContext for each converted shape
 * in the inherited cache. The converter keeps its current shape's renderer in context, so it
 * handles one conversion at a time.
 */
final class ShapeCanvasBuilder extends ShapeCacheBase {
    /**
     * The layout passed to the latest convertRoot call. convertChild swaps it in when the walk
     * reaches its shape, so flags set during conversion land on the caller's object.
     */
    private ShapeLayoutData                    currentNode;
    /**
     * Copied into each new render context in prepareShape. Once markDirty has run, it stays true
     * for every shape prepared afterwards.
     */
    private boolean                         dirty;
    /**
     * Text-box renderer; convert passes null. prepareShape treats null as having no continuation,
     * and the text helpers receive the value as it is.
     */
    private TextBoxRenderer                 options;
    /**
     * Render context of the shape being converted. prepareShape replaces it for each shape, and
     * the drawing and style helpers read it.
     */
    private VmlShapeRenderContext                  context;
    /**
     * Bounds calculator, created on first use by getCache.
     */
    private com.drarorel.tika.asp.words.internal.BoundsCalculator2 cache2;
    ShapeCanvasBuilder(TextBoxRenderer options, IWarningCallback callback,
            Map<ShapeBase, ParseContext> map)
    {
        super(callback, map);
        this.options = options;
    }

    /**
     * Lays out the top-level shape first, then converts it. The collector's updating flag is
     * forced on only for that call and then set back to the value saved in left.
     */
    static com.drarorel.tika.asp.words.internal.DrawCanvas convert(ShapeLayoutData layout) throws Exception {
        ShapeBase base = layout.getShapeBase();
        Document document = base.getMainDocument();
        ShapeBase topBase = base.getTopLevelShape();
        // The page layout is requested with the top shape's nested-children flag. When none comes
        // back, the layout step is skipped and conversion still runs.
        DocumentPageLayout docLayout = document.getPageLayout(topBase.hasNestedChildren());
        if (docLayout != null) {
            boolean left = document.getLayoutCollector().getSuppressLayout();
            document.getLayoutCollector().setSuppressLayout(true);
            docLayout.layoutShape(topBase);
            document.getLayoutCollector().setSuppressLayout(left);
        }
        // The new converter has no text-box options and shares the document's shape layout map.
        // Because keepCache is true, the results stay in the document-wide cache.
        ShapeCanvasBuilder converter = new ShapeCanvasBuilder(null, document.getWarningCallback(), document.getShapeLayoutMap());
        return converter.convertRoot(layout, true);
    }

    /**
     * Returns the cached canvas when this node was already converted. Otherwise it converts from
     * the top-level shape, so every ancestor's transform reaches the node, and then reads the
     * node's canvas back from the cache.
     */
    final com.drarorel.tika.asp.words.internal.DrawCanvas convertRoot(ShapeLayoutData node, boolean keepCache) throws Exception {
        ShapeBase base = node.getShapeBase();
        // This is set before the cache check, so convertChild can compare against it during the
        // walk.
        currentNode = node;
        com.drarorel.tika.asp.words.internal.DrawCanvas p;
        // A cached hit returns the cached canvas itself, not a copy, so the caller shares it with
        // the cache.
        if ((p = applyCachedState(node, false)) != null)
            return p;
        // When base is its own top-level shape, node itself is passed down instead of a fresh
        // layout.
        ShapeBase topBase = base.getTopLevelShape();
        // Converting the root fills cache entries for all descendants. When node is nested, a
        // fresh layout is made for the root, and convertChild later swaps node back in when it
        // reaches node's shape.
        convertChild(topBase != base ? new ShapeLayoutData(topBase) : node, new ScaleTransform(), false);
        // The lookup uses copy set to false, so the canvas returned is the object held in the
        // entry; with keepCache false that entry is removed right after.
        com.drarorel.tika.asp.words.internal.DrawCanvas p2 = applyCachedState(node, false);
        // With keepCache false, the top-level entries are dropped, and the returned canvas is the
        // only reference the caller keeps.
        if (!keepCache)
            removeFromCache(topBase);
        return p2;
    }

    /**
     * z asks for wrap points to be collected. Groups pass it on to their children, and
     * convertShape hands it to applyStyles.
     */
    private com.drarorel.tika.asp.words.internal.DrawCanvas convertChild(ShapeLayoutData layout, ScaleTransform scale, boolean z) throws Exception {
        // A flattened shape still gets a cache entry with an empty canvas, so later
        // applyCachedState lookups find it.
        if (shouldFlatten(layout.getShapeBase())) {
            com.drarorel.tika.asp.words.internal.DrawCanvas p = new com.drarorel.tika.asp.words.internal.DrawCanvas();
            putEntry(layout.getShapeBase(), new ParseContext(p));
            return p;
        }
        // Reusing the caller's layout object makes flags set during conversion, such as offset,
        // rotation and in-cell, visible on the node that was passed to convertRoot.
        if (layout.getShapeBase() == currentNode.getShapeBase())
            layout = currentNode;
        com.drarorel.tika.asp.words.internal.DrawCanvas p;
        // shape type -1 marks a group shape
        return (p = layout.getShapeBase().getShapeType() == -1 ? convertGroup(layout, scale, z) : convertShape(layout, scale, z));
    }

    /**
     * Hidden shapes yield true. A zero width or height yields false. Otherwise groups yield true,
     * and so do shapes with an offset, except a fit-to-text box with wrap mode 2. Everything else
     * yields false.
     */
    private static boolean shouldFlatten(ShapeBase base) {
        if (base.getLayoutDelegate().getHidden())
            return true;
        boolean A;
        if (!(A = com.drarorel.tika.asp.words.internal.DoubleUtil.isNonZero(base.getWidth()) && com.drarorel.tika.asp.words.internal.DoubleUtil.isNonZero(base.getHeight())))
            return false;
        if (base.isGroup())
            return true;
        if (base.hasOffset()) {
            Shape shape;
            // A ShapeBase that is not a Shape yields false here, even when it has an offset.
            if ((shape = com.drarorel.tika.asp.words.internal.NodeUtils.castTo(base, Shape.class)) == null)
                return false;
            if (shape.getTextBox().getFitShapeToText() && shape.getTextBox().getTextBoxWrapMode() == 2)
                return false;
            return true;
        }
        return false;
    }

    private com.drarorel.tika.asp.words.internal.DrawCanvas convertGroup(ShapeLayoutData layout, ScaleTransform scale, boolean z) throws Exception {
        // The cast relies on the caller, which dispatches here only for shape type -1.
        GroupShape shape = (GroupShape) layout.getShapeBase();
        // Group extent, packed as width in the low float and height in the high float. The layout
        // offset is used unless it is empty, in which case the group's own size is used.
        long k = com.drarorel.tika.asp.words.internal.FloatUtil.isZeroPacked(layout.getOffset()) ? shape.getSizePacked() : layout.getOffset();

        // If either axis is zero, both axes are raised to at least 1 so the transforms built from
        // k do not collapse. For example, (0, 50) becomes (1, 50).
        if (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(Float.intBitsToFloat((int) k)) || com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(k))) {
            float x = Math.max(Float.intBitsToFloat((int) k), 1f);
            float y = Math.max(com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(k), 1f);
            k = com.drarorel.tika.asp.words.internal.FloatUtil.packFloats(x, y);
        }
        com.drarorel.tika.asp.words.internal.Transform baseTransform;
        (baseTransform = ShapeRenderTransform.buildTransformForSize(shape, k, false)).multiply(scale.getBase(), 1);
        com.drarorel.tika.asp.words.internal.Transform secondaryTransform;
        (secondaryTransform = ShapeRenderTransform.buildTransformForSize(shape, k, true)).multiply(scale.getBase(), 1);
        // Width and height per coordinate unit. For example, a width of 200 over a coordinate
        // width of 1000 with sx 1 gives 0.2. Coordinate sizes sit as ints in the two halves, and
        // the division is done in float.
        long l = ShapeRenderTransform.computeScaleSize(shape, scale.getScaleX(), scale.getScaleY());
        float sx = Float.intBitsToFloat((int) l);
        float sy = com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(l);
        // The quotient is float, so a coordinate size of zero gives infinity or NaN here rather
        // than an exception.
        float x = (Float.intBitsToFloat((int) k) / (int) shape.getResolvedCoordSize() * sx);
        float y = com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(k) / (int) (shape.getResolvedCoordSize() >>> 32) * sy;
        // Rotation accumulates down the tree: the group's own angle plus every ancestor's.
        float r = (float) (shape.getRotation() + scale.getAngle());
        // Wrap points are collected when the caller asked for them or when this group wraps
        // tightly.
        boolean tightWrap = layout.hasSpecialWrap(), collectWrap = z || layout.hasSpecialWrap();
        WrapPolygon mergedWrap = new WrapPolygon();
        com.drarorel.tika.asp.words.internal.DrawCanvas p = new com.drarorel.tika.asp.words.internal.DrawCanvas();
        // When this is non-null, the group's own wrap polygon is used, and children are told not
        // to collect wrap points.
        long[] pt = buildGroupTransform(shape, k, tightWrap, r);
        // Children are converted in child-node order, and their canvases are appended to p in that
        // same order.
        for (ShapeBase base : (NodeCollection<ShapeBase>) shape.getChildNodes()) {
            ShapeLayoutData childLayout = new ShapeLayoutData(base);
            // Each child gets the group's transform, its per-unit scale and the accumulated angle.
            // Its z is true only when this group has no polygon of its own and collection is on.
            com.drarorel.tika.asp.words.internal.DrawCanvas childCanvas = convertChild(childLayout, new ScaleTransform(baseTransform, x, y, r), pt == null && collectWrap);
            // The in-cell flag is rewritten for each child, so it ends up true only for a
            // one-child group whose child is laid out in a cell.
            layout.setLayoutInCell(childLayout.isLayoutInCell() && shape.getCount() == 1);
            if (layout.isLayoutInCell()) {
                layout.setRotation(childLayout.getRotation());
                layout.setLockAnchor(childLayout.isLockAnchor());
            }
            // The child's cache entry supplies its transform, which moves the child's wrap points
            // into group space before merging.
            com.drarorel.tika.asp.words.internal.DrawCanvas cachedCanvas = applyCachedState(childLayout, false);
            WrapPoints wrapPoints = childLayout.getWrapInfo();
            if (wrapPoints != null && collectWrap) {
                wrapPoints.transform(cachedCanvas.getTransform());
                mergedWrap.addMerged(wrapPoints);
            }
            // The child's return value is the same canvas that convertShape or convertGroup stored
            // in its entry, or the empty one for a flattened child.
            p.append(childCanvas);
        }
        ParseContext entry = new ParseContext(p);
        entry.updateState(layout);
        // Pending wrap is chosen in this order: the group polygon, then the merged child wraps,
        // then nothing.
        entry.setPending(pt != null ? new WrapPoints(pt) : collectWrap ? com.drarorel.tika.asp.words.NodeUtils.toWrapPoints(mergedWrap) : null);
        // The group's entry is stored only after all its children have been converted and stored.
        putEntry(layout.getShapeBase(), entry);
        return p;
    }

    /**
     * Returns the group's wrap polygon mapped into group space, or null when tight wrap is off or
     * no polygon exists. The points are transformed in the same array. For example, with k = (432,
     * 216), the point (21600, 21600) scales to (432, 216), and rotation turns it about (216, 108).
     */
    private static long[] buildGroupTransform(GroupShape shape, long k, boolean ttw, float r) {
        long[] pt;
        if ((pt = ttw ? shape.getWrapPolygonPacked() : null) != null) {
            com.drarorel.tika.asp.words.internal.Transform transform;
            (transform = new com.drarorel.tika.asp.words.internal.Transform()).scale(Float.intBitsToFloat((int) k) / 21600f, com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(k) / 21600f);
            // Rotation is added after scaling and turns about the middle of the extent, by the
            // group's accumulated angle r.
            transform.rotateAt(r, com.drarorel.tika.asp.words.internal.FixedPoint.pack(Float.intBitsToFloat((int) k) / 2f, com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(k) / 2f), 1);
            transform.transformPoints(pt);
        }
        return pt;
    }

    private com.drarorel.tika.asp.words.internal.DrawCanvas convertShape(ShapeLayoutData layout, ScaleTransform scale, boolean z) throws Exception {
        Shape shape;
        // Only stroked shapes write these three values onto the layout. For unstroked shapes, the
        // layout keeps whatever it held.
        if ((shape = (Shape) layout.getShapeBase()).getStroked()) {
            layout.setLayoutInCell(shape.getStroked());
            layout.setLockAnchor(shape.getStroke().isSolid());
            layout.setRotation((float) layout.getStrokeWeight());
        }
        // Warnings are raised once per converted shape, before any drawing.
        warnUnsupportedEffects(shape);
        // This has to come first, because every later step reads the context that prepareShape
        // builds.
        prepareShape(layout, scale);
        // Geometry-only shapes get an outline clip when stroked, or image-data borders when not.
        // Both cases then get a fill rectangle over the coordinate space.
        if (com.drarorel.tika.asp.words.NodeUtils.isGeometryOnly(shape)) {
            if (shape.getStroked())
                addStrokeOutline();
            else
                addBorderLines(layout);
            addBorderPath(shape);
        } else {
            PathCommand[] pc;
            // When there are no path commands, an empty canvas is cached and returned early.
            // Styles, wrap and hyperlinks are skipped for it.
            if ((pc = context.getDrawingSurface().getPathCommands()) == null) {
                ParseContext entry;
                (entry = new ParseContext(new com.drarorel.tika.asp.words.internal.DrawCanvas())).updateState(layout);
                putEntry(layout.getShapeBase(), entry);
                return entry.getSource();
            }
            // k carries the argument position from one command to the next through RefInt, so each
            // command reads on from where the previous one stopped.
            if (context.getDrawingSurface().getPathArgs() != null && context.getDrawingSurface().getPathArgs().length > 0) {
                int k = 0;
                PathCommandWriter writer = new PathCommandWriter(context);
                for (int i = 0; i < pc.length; i++) {
                    PathCommand command = pc[i];
                    // A new RefInt per command lets execute move the argument position forward.
                    // With no arguments the whole loop is skipped, and no command runs.
                    RefInt ri = new RefInt(k);
                    writer.execute(command, ri);
                    k = ri.get();
                }
            }
        }
        // The canvas is only translated, to the geometry origin. Scale and rotation are already in
        // the renderer's geometry.
        com.drarorel.tika.asp.words.internal.DrawCanvas p;
        (p = new com.drarorel.tika.asp.words.internal.DrawCanvas()).setTransform(new com.drarorel.tika.asp.words.internal.Transform(1f, 0f, 0f, 1f, Float.intBitsToFloat((int) context.getGeometry().getOffsetDelta()), com.drarorel.tika.asp.words.internal.FixedPoint.getY(context.getGeometry().getOffsetDelta())));
        // WordArt replaces the render state, and the canvas itself is returned unchanged.
        if (context.getShape().isWordArt())
            p = applyWordArt(p);
        // A filled shape's render state is replaced by the visitor's result for its shape type,
        // and applyStyles reads that state.
        if (shape.getFilled()) {
            ShapeStructureVisitor visitor = new ShapeStructureVisitor(context.getWarningCallback());
            context.setRenderState(visitor.processShape(context.getRenderState(), shape.getShapeType()));
        }
        ParseContext entry = new ParseContext(p);
        // applyStyles runs before updateState and putEntry. The entry is stored only once effects,
        // text and wrap data are in it.
        applyStyles(layout, scale, entry, z);
        entry.updateState(layout);
        putEntry(layout.getShapeBase(), entry);
        return p;
    }

    /**
     * The renderer takes the layout when it is built, so it must be rebuilt after any offset
     * change. computeShapeSize still reads the old renderer, which is why it runs before the
     * rebuild.
     */
    private void prepareShape(ShapeLayoutData layout, ScaleTransform scale) throws Exception {
        Shape shape = (Shape) layout.getShapeBase();
        // The offset has to be on the layout before the first context is built, since the context
        // takes the layout at construction.
        layout.setOffset(computeBounds(layout, shape));
        context = new VmlShapeRenderContext(layout, scale, warningCallback);
        // The size is recomputed only for rotated or top-level shapes with nested children, and
        // never while the text-box renderer reports a continuation.
        if ((com.drarorel.tika.asp.words.internal.DoubleUtil.isNonZero(shape.getRotation()) || shape.isTopLevel())
                && shape.hasNestedChildren() && (options == null || !options.hasContinuation())) {
            boolean behindText = ShapeTextComposer.isBehindTextWrap(shape, options);
            boolean squareBox;
            // squareBox is evaluated first, so it is always set before behindText is checked.
            if ((squareBox = ShapeTextComposer.hasSquareTextBox(shape, options)) || behindText) {
                layout.setOffset(computeShapeSize(layout, shape, behindText, squareBox));
                context = new VmlShapeRenderContext(layout, scale, warningCallback);
            }
        }
        // dirty is read here, so markDirty only takes effect for shapes prepared after it is
        // called.
        context.setBehindText(dirty);
    }

    /**
     * The caller passes the behind-text flag as the width choice and the square-box flag as the
     * height choice.
     */
    private long computeShapeSize(ShapeLayoutData layout, Shape shape, boolean useLayoutWidth, boolean useLayoutHeight) throws Exception {
        long layoutSize = ShapeRenderTransform.swapIfQuarterTurn(shape, ShapeTextComposer.computeLayoutSize(options, context));
        // The choices are swapped when exactly one of these holds: the shape is not flipped, or
        // the rotation is sideways.
        if (!com.drarorel.tika.asp.words.NodeUtils.isFlipped(shape) ^ ShapeRenderTransform.isQuarterTurn((float) shape.getRotation())) {
            boolean tmp = useLayoutWidth;
            useLayoutWidth = useLayoutHeight;
            useLayoutHeight = tmp;
        }
        // For example, with only useLayoutWidth true, a layout size of (120, 80) and a shape size
        // of (200, 100) give (120, 100).
        float rx = useLayoutWidth ? Float.intBitsToFloat((int) layoutSize) : Float.intBitsToFloat((int) layout.getShapeBase().getSizePacked());
        float ry = useLayoutHeight ? com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(layoutSize) : com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(layout.getShapeBase().getSizePacked());
        return com.drarorel.tika.asp.words.internal.FloatUtil.packFloats(rx, ry);
    }

    /**
     * With shadow on and a size percent above 0, width is percent × 0.01 × layout width. For
     * example, 50 of 300 gives 150. Height stays at the shape's height.
     */
    private static long computeBounds(ShapeLayoutData layout, Shape shv) {
        // The image data's on flag decides. When it is off, the layout's current offset is
        // returned unchanged.
        if (shv.getLayoutDelegate().getImageData().getOn()) {
            if (shv.getLayoutDelegate().getImageData().getPercent() > 0.0) {
                float x = (float) shv.getLayoutDelegate().getImageData().getPercent() * 0.01f * layout.getWidth();
                float y = (float) shv.getHeight();
                return com.drarorel.tika.asp.words.internal.FloatUtil.packFloats(x, y);
            }
            // A percent of zero or below falls back to the shape's own width and height.
            return com.drarorel.tika.asp.words.internal.FloatUtil.packFloats((float) shv.getWidth(), (float) shv.getHeight());
        }
        return layout.getOffset();
    }

    private DrawCanvas applyWordArt(DrawCanvas p) throws Exception {
        DrawCanvas p1 = WordArtLayout.createLayout(context);
        context.setRenderState(p1);
        return p;
    }

    /**
     * The transform is detached for rendering and then reattached, so the renderer works in local
     * coordinates. A copy is kept because setTransform(null) drops it.
     */
    private static void applyShapeType(Shape shape, DrawCanvas p) throws Exception {
        // Extrusion is rendered only when rotation2 is not 2. The 3D warning below fires for
        // exactly that value 2.
        if (shape.getExtrusionRenderMode() != 2) {
            ExtrusionRenderer renderer = NodeUtils.createExtrusionRenderer(DocxPartWriter.buildShapeExtrusionParams(shape, true), shape.getExtrusionRenderMode());
            Transform transform = p.getTransform().copy();
            p.setTransform((Transform) null);
            DrawCanvas rendered = renderer.render(p);
            // After rendering, p's old children are cleared, and only the rendered result is
            // appended under the restored transform.
            p.clear();
            p.setTransform(transform);
            p.append(rendered);
        }
    }

    private Collection<ShapeNode> collectItems(DrawCanvas p) throws Exception {
        ShapeFragmentCollector shapeFragmentCollector;
        return (shapeFragmentCollector = new ShapeFragmentCollector(context.getShape())).collectSegments(p, true);
    }

    private void warnUnsupportedEffects(Shape shv) {
        // With no callback, the effect checks are skipped entirely.
        if (warningCallback == null)
            return;
        if (shv.getShadowEnabled()) {
            WarningInfo winf = new WarningInfo(WarningType.MINOR_FORMATTING_LOSS, WarningSource.SHAPES, "Shape shadow effects are not supported in full");
            warningCallback.warning(winf);
        }
        if (shv.getExtrusionEnabled() && shv.getExtrusionRenderMode() == 2) {
            WarningInfo winf = new WarningInfo(WarningType.MINOR_FORMATTING_LOSS, WarningSource.SHAPES, "Shape 3D effects are not supported in full");
            warningCallback.warning(winf);
        }
    }

    /**
     * A wrap builder exists only when there is no wrap polygon and wrap was requested. A null
     * render state skips shadow and effects.
     */
    private void applyStyles(ShapeLayoutData layout, ScaleTransform scale, ParseContext entry, boolean z) throws Exception {
        DrawCanvas p = entry.getSource();
        Shape v = (Shape) layout.getShapeBase();
        // This runs after prepareShape, whose geometry maps the polygon points.
        long[] pt = getPathData(v);
        WrapShapeBuilder wrapBuilder;
        if (pt == null && (z || layout.hasSpecialWrap()))
            wrapBuilder = new WrapShapeBuilder(warningCallback);
        else
            wrapBuilder = null;
        if (context.getRenderState() != null) {
            // After this, effects go into the shadow's child canvas rather than the shape's top
            // canvas.
            if (v.getLayoutDelegate().getImageData().getOn())
                p = applyShadow(layout, v, p);
            applyEffects(v, wrapBuilder, scale, p);
        }
        // resetRenderer runs whether or not there was a render state, just before the text layout
        // is built.
        context.resetRenderer();
        DrawCanvas p1;
        // Text comes after effects, so it is appended after the shape and image nodes in p, or in
        // the shadow child when one was added.
        if ((p1 = ShapeTextComposer.buildLayoutResult(options, context)) != null) {
            adjustBounds(context, wrapBuilder, p1, ShapeTextComposer.computeShapePadding(context));
            p.append(p1);
        }
        // applyPathData runs last, so the wrap builder has already seen the fills, strokes, image
        // and text bounds.
        applyPathData(entry, layout, pt, wrapBuilder);
        // node type 17 is the parent kind that carries shape hyperlinks
        if (v.getParentNode() != null && v.getParentNode().getNodeType() == NodeType.GROUP_SHAPE
                && com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(v.getHRef())) {
            // The hyperlink area spans from the origin to the drawing surface's extent.
            com.drarorel.tika.asp.words.internal.RectF k = new com.drarorel.tika.asp.words.internal.RectF(0L, context.getDrawingSurface().getPackedExtent());
            p.setImage(new com.drarorel.tika.asp.words.internal.ImageUtil(k, v.getHRef(), v.getTarget()));
        }
    }

    /**
     * Runs only when the builder has no content yet. The width is raised to the surface width
     * minus both paddings. For example, 200 − 5 − 7 = 188, so a measured 120 becomes 188.
     */
    private void adjustBounds(VmlShapeRenderContext context, WrapShapeBuilder wrapBuilder, DrawCanvas p, FloatPair ic) throws Exception {
        if (wrapBuilder != null && !wrapBuilder.hasContent()) {
            // Bounds of the text canvas p, measured with the shared calculator.
            com.drarorel.tika.asp.words.internal.RectF k = getCache().calculate((com.drarorel.tika.asp.words.internal.Drawable) p);
            // The low half of the packed size is the surface width, and ic's two values are the
            // paddings taken from it.
            float w = (Float.intBitsToFloat((int) context.getDrawingSurface().getPackedSize()) - ic.getY() - ic.getX());
            if (k.getWidth() < w)
                k = new com.drarorel.tika.asp.words.internal.RectF(k.getX(), k.getY(), w, k.getHeight());
            wrapBuilder.setBounds(k);
        }
    }

    /**
     * Appends a new child canvas, aligns it, and returns it so later drawing lands inside it.
     */
    private static DrawCanvas applyShadow(ShapeLayoutData layout, Shape shv, DrawCanvas p) {
        DrawCanvas p1 = new DrawCanvas();
        p.append(p1);
        // The image data's opacity value selects the alignment case; x is the offset's width part
        // and y the layout width.
        applyAlignment(shv.getLayoutDelegate().getImageData().getOpacity(),
                Float.intBitsToFloat((int) layout.getOffset()), layout.getWidth(), p1);
        return p1;
    }

    /**
     * Extrusion takes priority over shadow, and shadow over flat drawing. The extrusion branch
     * does not use the image canvas.
     */
    private void applyEffects(Shape v, WrapShapeBuilder wrapBuilder, ScaleTransform scale, DrawCanvas p) throws Exception {
        // Fragment nodes from every render-state node are flattened into one list, as, which all
        // three branches below take.
        Collection<ShapeFragment> items = collectPathEffects(v);
        ArrayList<ShapeNode> as = new ArrayList<ShapeNode>();
        for (ShapeFragment fragment : items) {
            ArrayList<ShapeNode> sauce;
            if ((sauce = fragment.getFragmentNodes()) != null)
                com.drarorel.tika.asp.words.internal.NodeUtils.addAllItems(as, sauce);
        }
        // The image canvas is built before the branch. Its wrap data reaches the builder even when
        // the extrusion branch then leaves the canvas out.
        DrawCanvas src = convertImage(v, scale, wrapBuilder);
        if (v.getExtrusionEnabled())
            applyExtrusion(v, p, as);
        else if (v.getShadowEnabled())
            applyShadowEffect(v, p, as, src);
        else
            applyFlatEffects(wrapBuilder, p, as, src);
    }

    private static void applyExtrusion(Shape v, DrawCanvas p, Collection<ShapeNode> as) throws Exception {
        // setChildren replaces p's contents with the collected nodes before the extrusion renderer
        // reads p.
        p.setChildren(as);
        applyShapeType(v, p);
    }

    /**
     * The shape's regions are shrunk by the shadow transform, when one exists, so that the shape
     * and its shadow keep to the shape's bounds. The collected items are then placed at
     * index 0, ahead of everything already in the canvas.
     */
    private void applyShadowEffect(Shape shape, DrawCanvas canvas, ArrayList<ShapeNode> regions, DrawCanvas source) throws Exception {
        // With no regions, no shadow transform is computed here.
        if (regions.size() != 0) {
            DrawCanvas src = new DrawCanvas();
            src.setChildren(regions);
            context.getGeometry().setExtraTransform(computeShadowTransform(src, shape));
        }
        for (ShapeNode reg : regions) {
            if (context.getGeometry().getExtraTransform() != null)
                reg.applyTransform(context.getGeometry().getExtraTransform());
            canvas.append(reg);
        }
        // p2 gathers the items of the whole canvas, including the regions just appended, and takes
        // a copy of its transform. It is then inserted first.
        DrawCanvas p2 = new DrawCanvas();
        for (ShapeNode reg : collectItems(canvas))
            p2.append(reg);
        if (canvas.getTransform() != null)
            p2.setTransform(canvas.getTransform().copy());
        canvas.insertAt(0, p2);
        // The image canvas is appended, and its collected items go in front, keeping their own
        // order.
        if (source != null) {
            canvas.append(source);
            Collection<ShapeNode> regions2 = collectItems(source);
            int k = 0;
            // k places the image items at 0, 1, 2 and so on in their own order, ahead of p2.
            for (ShapeNode reg : regions2)
                canvas.insertAt(k++, reg);
        }
    }

    private void applyFlatEffects(WrapShapeBuilder wrapBuilder, DrawCanvas p, ArrayList<ShapeNode> as, DrawCanvas p1) throws Exception {
        ShapeNodeCopier pathCopier = new ShapeNodeCopier();
        // Fill nodes come first, then the image canvas, then the strokes, so the strokes are
        // appended after the image.
        appendItems(p, as, pathCopier, wrapBuilder);
        if (p1 != null)
            p.append(p1);
        applyTextPath(p, as, pathCopier, wrapBuilder);
    }

    /**
     * Bounds are measured once and then widened by every collected item. The growth on each side
     * is how far the items reach past those bounds.
     */
    private Transform computeShadowTransform(DrawCanvas p, Shape shape) throws Exception {
        Transform transform = new Transform();
        // The region canvas is measured before the loop, so every growth is taken against these
        // original bounds.
        com.drarorel.tika.asp.words.internal.RectF bounds = getCache().calculate((com.drarorel.tika.asp.words.internal.Drawable) p);
        ArrayList list;
        com.drarorel.tika.asp.words.internal.NodeUtils.addAllItems(list = new ArrayList(), collectItems(p));
        com.drarorel.tika.asp.words.internal.NodeUtils.addAllItems(list, collectItems(p));
        float left = bounds.getLeft();
        float top = bounds.getTop();
        float right = bounds.getRight();
        float bottom = bounds.getBottom();
        for (ShapeNode node : (ArrayList<ShapeNode>) list) {
            com.drarorel.tika.asp.words.internal.RectF nodeBounds;
            left = Math.min((nodeBounds = getCache().calculate((com.drarorel.tika.asp.words.internal.Drawable) node)).getLeft(), left);
            top = Math.min(nodeBounds.getTop(), top);
            right = Math.max(nodeBounds.getRight(), right);
            bottom = Math.max(nodeBounds.getBottom(), bottom);
        }
        float leftGrowth = bounds.getLeft() - left;
        float topGrowth = bounds.getTop() - top;
        float rightGrowth = right - bounds.getRight();
        float bottomGrowth = bottom - bounds.getBottom();
        float scaleX = 1.0F;
        float scaleY = 1.0F;
        float growthX = 0.0F;
        float growthY = 0.0F;
        // Attribute 1984 being non-zero shrinks x. For example, width 100 with left growth 5 and
        // right growth 15 gives scaleX 0.8.
        if (shape.getDirectShapeAttr(1984) != null) {
            if (((Integer) shape.getDirectShapeAttr(1984)).intValue() != 0) {
                growthX = leftGrowth + rightGrowth;
                scaleX = 1.0F - (leftGrowth + rightGrowth) / bounds.getWidth();
            }
        }
        // Horizontal rules keep their fixed height: they never scale in y.
        if (!shape.isHorizontalRule()) {
            if (shape.getDirectShapeAttr(1985) != null) {
                if (((Integer) shape.getDirectShapeAttr(1985)).intValue() != 0) {
                    growthY = topGrowth + bottomGrowth;
                    scaleY = 1.0F - (topGrowth + bottomGrowth) / bounds.getHeight();
                }
            }
        }
        float originX = computeScaleOrigin(growthX, bounds.getWidth(), rightGrowth, leftGrowth);
        float originY = computeScaleOrigin(growthY, bounds.getHeight(), bottomGrowth, topGrowth);
        // scale the shadow about the computed origin
        transform.translate(-originX, -originY, 1);
        transform.scale(scaleX, scaleY, 1);
        transform.translate(originX, originY, 1);
        return transform;
    }

    /**
     * Zero growth scales about the centre. Otherwise the origin moves toward the side that grew
     * less. For example, size 100 with far 15, near 5 and growth 20 gives 50 − 50 × 0.5 = 25.
     */
    private static float computeScaleOrigin(float growth, float size, float farGrowth, float nearGrowth) {
        // Testing for zero avoids dividing by zero. It also covers an axis whose attribute was
        // unset or zero.
        if (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(growth)) {
            return size / 2.0F;
        }
        return size / 2.0F - size / 2.0F * ((farGrowth - nearGrowth) / growth);
    }

    /**
     * Only ShapeNodes with a pen or a brush produce fragments. Gradient bounds are fitted to the
     * node only for unrotated shapes that are not lines, WordArt or images.
     */
    private Collection<ShapeFragment> collectPathEffects(Shape shape) throws Exception {
        com.drarorel.tika.asp.words.internal.TableBorders effectOptions = new com.drarorel.tika.asp.words.internal.TableBorders(context.getShape()
                .getStroke().getLineFormat(), shape.getExtrusionEnabled(), shape.getShadowEnabled(),
                shape.getExtrusionEnabled() && shape.getExtrusionRenderMode() == 0);
        ArrayList list = new ArrayList<>();
        // Only direct children of the render state are checked, and children that are not
        // ShapeNodes are skipped.
        for (int i = 0; i < context.getRenderState().getCount(); i++) {
            ShapeNode node;
            if ((node = com.drarorel.tika.asp.words.internal.NodeUtils.castTo(context.getRenderState().getChild(i),
                    ShapeNode.class)) != null && (node.getStroke() != null || node.getFill() != null)) {
                com.drarorel.tika.asp.words.internal.RectangleShape2 brush;
                if ((brush = com.drarorel.tika.asp.words.internal.NodeUtils.castTo(node.getFill(),
                        com.drarorel.tika.asp.words.internal.RectangleShape2.class)) != null
                        && !com.drarorel.tika.asp.words.internal.DoubleUtil.isNonZero(context.getShape().getRotation())
                        && !context.getShape().isLineShape() && !context.getShape().isWordArt() && !context.getShape().isImage()) {
                    // The fill rectangle is fitted to the node's own measured bounds.
                    brush.setRectangle(getCache().calculate((com.drarorel.tika.asp.words.internal.Drawable) node));
                }
                com.drarorel.tika.asp.words.internal.NodeUtils.addAllItems(list, com.drarorel.tika.asp.words.internal.NodeUtils.createFragments(node, effectOptions));
            }
        }
        return list;
    }

    /**
     * Maps the shape's wrap polygon through the geometry within the same array. A single empty
     * point counts as no polygon and gives null.
     */
    private long[] getPathData(Shape shape) {
        long[] pt = null;
        if (shape.getWrapPolygonPacked() != null) {
            pt = shape.getWrapPolygonPacked();
            // The overflow flags come from the points and the top and bottom wrap distances,
            // before the points are mapped in place.
            context.getGeometry().adjustPoints(pt, OverflowCalculator.computeFlags(pt, shape.getWrapDistanceTop(), shape.getWrapDistanceBottom()), false);
            if (pt.length == 1 && FixedPoint.isEmpty(pt[0])) {
                return null;
            }
        }
        return pt;
    }

    /**
     * Case 1 shifts by half of (y − x), and case 2 by all of it. For example, x 100 and y 300 give
     * shifts of 100 and 200. Case 0 only makes sure a transform exists.
     */
    private static void applyAlignment(int i, float x, float y, DrawCanvas canvas) {
        if (canvas.getTransform() == null)
            canvas.setTransform(new Transform());
        switch (i) {
        case 1:
            canvas.getTransform().translate((y - x) * 0.5F, 0F, 1);
            break;
        case 2:
            canvas.getTransform().translate(y - x, 0F, 1);
            break;
        case 0:
        default:
            return;
        }
    }

    /**
     * Only filled nodes are copied here. Strokes are added later by applyTextPath, after the
     * image.
     */
    private void appendItems(DrawCanvas p, ArrayList<ShapeNode> as, ShapeNodeCopier pathCopier, WrapShapeBuilder wrapBuilder) throws Exception {
        for (ShapeNode node : as) {
            // Fill nodes are copied with (false, true); the strokes copied in applyTextPath use
            // (true, false).
            if (node.getFill() != null) {
                com.drarorel.tika.asp.words.internal.ImageNode brush;
                if ((brush = com.drarorel.tika.asp.words.internal.NodeUtils.castTo(node.getFill(),
                        com.drarorel.tika.asp.words.internal.ImageNode.class)) != null && brush.getImageBytes() != node.getSourceImage()) {
                    com.drarorel.tika.asp.words.internal.RectF imageBounds = com.drarorel.tika.asp.words.internal.ImageMetrics.measure(brush.getImageBytes());
                    com.drarorel.tika.asp.words.internal.RectF nodeBounds;
                    float ratioX = (nodeBounds = getCache().calculate((com.drarorel.tika.asp.words.internal.Drawable) node)).getWidth() / imageBounds.getWidth();
                    float ratioY = nodeBounds.getHeight() / imageBounds.getHeight();
                    // A texture is only ever enlarged to cover the node, never shrunk. For
                    // example, a 200×50 node over a 100×100 image scales by (2, 1).
                    float scaleX = ratioX > 1.0F ? ratioX : 1.0F;
                    float scaleY = ratioY > 1.0F ? ratioY : 1.0F;
                    // The scale goes onto the brush's own transform before the node is copied.
                    brush.getTransform().scale(scaleX, scaleY);
                }
                ShapeNode copy = ShapeNodeCopier.copy(node, false, true);
                p.append(copy);
                if (wrapBuilder != null) {
                    // Each fill copy is handed to the wrap builder in turn.
                    wrapBuilder.setPath(copy);
                }
            }
        }
    }

    /**
     * Image-filled shapes are drawn from a clone, so the original shape is left untouched. The
     * result is null when the shape has no image.
     */
    private DrawCanvas convertImage(Shape shape, ScaleTransform scale, WrapShapeBuilder wrapBuilder) throws Exception {
        if (NodeUtils.isImageFilled(shape)) {
            // From here on the clone is used: its picture is the fill's image, and it has no fill
            // or stroke.
            shape = cloneWithoutFill(shape);
        }
        DrawCanvas p = null;
        if (shape.hasImage()) {
            (p = new DrawCanvas()).setTransform(ShapeRenderTransform.buildShapeTransform(shape, scale));
            ImageData imageData = shape.getImageData();
            // A signature line's image bytes take the place of the image data.
            byte[] bs = hasSignatureLine(shape) ? getSignatureLineImage(shape) : imageData.toByteArray();
            // The image source runs from the origin to the drawing surface size and takes the crop
            // rect from the image data.
            com.drarorel.tika.asp.words.internal.ImageCanvasSource image = new com.drarorel.tika.asp.words.internal.ImageCanvasSource(0L,
                    context.getDrawingSurface().getPackedSize(), bs, imageData.getCropRect());
            // The effects are listed first; processImageEffects then applies and clears them for
            // images that are not metafiles.
            applyImageEffects(shape, image);
            processImageEffects(image, context.getWarningCallback());
            p.append(image);
            if (wrapBuilder != null) {
                // The builder gets the image bounds mapped through the canvas transform.
                wrapBuilder.setImage(bs, p.getTransform().transformRect(image.getBounds()));
            }
        }
        return p;
    }

    private static boolean hasSignatureLine(Shape shape) {
        if (shape.getSignatureLine() != null) {
            return true;
        }
        return false;
    }

    private static byte[] getSignatureLineImage(Shape shape) throws Exception {
        if (shape.getSignatureLine() != null) {
            return shape.getSignatureLine().getImageBytes();
        }
        return null;
    }

    /**
     * Effects are added in order: chroma key, bi-level, brightness/contrast, grayscale, recolor.
     * Grayscale is skipped when bi-level is set.
     */
    private static void applyImageEffects(Shape shape, com.drarorel.tika.asp.words.internal.ImageCanvasSource image) {
        // initEffects runs before getEffects, and the list it returns is the one filled below.
        image.initEffects(); Collection effects = image.getEffects();
        ImageData imageData;
        com.drarorel.tika.asp.words.internal.ColorChannel chromaKey;
        if ((chromaKey = getChromaKey(imageData = shape.getImageData())) != null) {
            effects.add(new com.drarorel.tika.asp.words.internal.ChromaKeyEffect(chromaKey));
        }
        if (imageData.getBiLevel()) {
            effects.add(new com.drarorel.tika.asp.words.internal.BiLevelEffect());
        }
        if (!com.drarorel.tika.asp.words.internal.ImageAdjustment.isNeutralBrightness((float) imageData.getBrightness())
                || !com.drarorel.tika.asp.words.internal.ImageAdjustment.isNeutralContrast((float) imageData.getContrast())) {
            effects.add(new com.drarorel.tika.asp.words.internal.BrightnessContrastEffect((float) imageData.getContrast(),
                    (float) imageData.getBrightness()));
        }
        if (!imageData.getBiLevel() && imageData.getGrayScale()) {
            effects.add(new com.drarorel.tika.asp.words.internal.GrayScaleEffect());
        }
        // Any back colour other than EMPTY adds the recolor effect.
        if (!com.drarorel.tika.asp.words.internal.Color2.areEqual(shape.getBackColor(), com.drarorel.tika.asp.words.internal.Color2.EMPTY)) {
            effects.add(new com.drarorel.tika.asp.words.internal.RecolorEffect(shape.getBackColor()));
        }
    }

    /**
     * Metafiles keep their effect list. For other images, the effects are applied and the list is
     * cleared, so they are not applied twice.
     */
    private static void processImageEffects(com.drarorel.tika.asp.words.internal.ImageCanvasSource image, IWarningCallback callback) throws Exception {
        if (com.drarorel.tika.asp.words.internal.ImageTypes.isMetafile(image.getImageType())) {
            return;
        }
        if (image.getEffects() != null && image.getEffects().size() != 0) {
            com.drarorel.tika.asp.words.internal.EffectProcessor.apply(image, image.getEffects(), new WarningCallbackAdapter(callback));
            image.clearEffects();
            return;
        }
    }

    private static com.drarorel.tika.asp.words.internal.ColorChannel getChromaKey(ImageData data) {
        if (!data.hasChromaKey()) {
            return null;
        }
        return new com.drarorel.tika.asp.words.internal.ColorChannel(data.fetchChromaKey(), 10);
    }

    /**
     * When a text path is on, wrapping uses the union of stroke bounds instead of each separate
     * stroke node.
     */
    private void applyTextPath(DrawCanvas p, ArrayList<ShapeNode> as, ShapeNodeCopier pathCopier, WrapShapeBuilder wrapBuilder) throws Exception {
        boolean on = context.getShape().getTextPath().getOn();
        com.drarorel.tika.asp.words.internal.RectF k = new com.drarorel.tika.asp.words.internal.RectF();
        for (ShapeNode node : as) {
            if (node.getStroke() != null) {
                if (wrapBuilder != null) {
                    if (on) {
                        k = com.drarorel.tika.asp.words.internal.RectF.union(k,
                                getCache().calculate((com.drarorel.tika.asp.words.internal.Drawable) node));
                    } else {
                        wrapBuilder.setFramePath(node);
                    }
                }
                // Every stroke node is appended, whether or not a wrap builder exists.
                p.append(ShapeNodeCopier.copy(node, true, false));
            }
        }
        // The union starts from an empty RectF, so with no strokes the builder gets that empty
        // rectangle.
        if (on && wrapBuilder != null) {
            wrapBuilder.setBounds(k);
        }
    }

    /**
     * The wrap source is chosen in this order: the polygon (flagged true), then the builder's
     * result, then a plain rectangle of the shape's size.
     */
    private static void applyPathData(ParseContext entry, ShapeLayoutData layout, long[] pt, WrapShapeBuilder wrapBuilder) throws Exception {
        if (pt != null) {
            entry.setPending(new WrapPoints(pt, true));
        } else if (wrapBuilder != null) {
            // Size for the fallback rectangle: the shape's point-bounds size when the offset is
            // zero, otherwise the transformed offset.
            long k = com.drarorel.tika.asp.words.internal.FloatUtil.isZeroPacked(layout.getOffset()) ? layout.getShapeBase().getBoundsInPointsRect().getSize()
                    : layout.getTransformedOffset();
            WrapPoints pts;
            if (wrapBuilder.getWrapResult().size() != 0) {
                pts = wrapBuilder.getWrapResult();
            }
            else {
                pts = new WrapPoints(Float.intBitsToFloat((int) k), com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(k));
            }
            entry.setPending(pts);
        } else {
            entry.setPending(null);
        }
    }

    /**
     * Adds a fill rectangle from (0, 0) to the integer coordinate size, but only when a fill style
     * exists.
     */
    private void addBorderPath(Shape shv) throws Exception {
        if (context.getFillStyle() == null)
            return;
        long pt[] = new long[4];
        pt[0] = 0L;
        // The corners go from (0, 0) to (w, 0), (w, h) and (0, h), with w and h the int coordinate
        // size.
        pt[1] = com.drarorel.tika.asp.words.internal.FixedPoint.pack((int) shv.getResolvedCoordSize(), 0.0F);
        pt[2] = com.drarorel.tika.asp.words.internal.FixedPoint.pack((int) shv.getResolvedCoordSize(), (int) (shv.getResolvedCoordSize() >>> 32));
        pt[3] = com.drarorel.tika.asp.words.internal.FixedPoint.pack(0.0F, (int) (shv.getResolvedCoordSize() >>> 32));
        // The corners are mapped the same way as the wrap polygon in getPathData.
        context.getGeometry().adjustPoints(pt, OverflowCalculator.computeFlags(pt, shv.getWrapDistanceTop(), shv.getWrapDistanceBottom()), false);
        ShapeNode node = ShapeNode.ofLongs(pt, false, true);
        node.setFill(context.getFillStyle());
        // The fill rectangle is appended after the geometry already in the render state.
        context.getRenderState().append(node);
    }

    private void addStrokeOutline() throws Exception {
        // The scaled size holds x as float bits in the low half, while y is read through
        // FixedPoint.getY.
        long scale = context.getGeometry().computeScaledSize();
        // Converts stroke weight into coordinate units. For example, weight 2 at scale 0.5 gives
        // 4, so the clip spans −2 to width + 2.
        float scaleX = (float) context.getShape().getStrokeWeight() / Float.intBitsToFloat((int) scale);
        float scaleY = (float) context.getShape().getStrokeWeight() / FixedPoint.getY(scale);
        long size = context.getShape().getResolvedCoordSize();
        float x1 = -scaleX * 0.5f, x2 = ((int) size + scaleX * 0.5f);
        float y1 = -scaleY * 0.5f, y2 = ((int) (size >>> 32) + scaleY * 0.5f);
        long pt1 = transformPoint(FixedPoint.pack(x1, y1));
        long pt2 = transformPoint(FixedPoint.pack(x2, y1));
        long pt3 = transformPoint(FixedPoint.pack(x2, y2));
        long pt4 = transformPoint(FixedPoint.pack(x1, y2));
        // The four mapped corners become the context's clip.
        NodeUtils.setClipPoints(context, new long[] { pt1, pt2, pt3, pt4 });
    }

    /**
     * Border types 3, 1, 2 and 0 are read as top, left, right and bottom. The box grows outward by
     * each border's full thickness.
     */
    private void addBorderLines(ShapeLayoutData layout) throws Exception {
        BorderCollection bords = context.getShape().getImageData().getBorders();
        Border bordTop = bords.getByBorderType(BorderType.TOP), bordLft = bords.getByBorderType(BorderType.LEFT), bordRt = bords
                .getByBorderType(BorderType.RIGHT);
        Border bordBtm = bords.getByBorderType(BorderType.BOTTOM);
        long scale = context.getGeometry().computeScaledSize();
        // Point thickness divided by the axis scale gives coordinate units, as in
        // addStrokeOutline.
        float topHt = bordTop.getLineThicknessPt() / FixedPoint.getY(scale);
        float btmHt = bordBtm.getLineThicknessPt() / FixedPoint.getY(scale);
        float lftWdt = bordLft.getLineThicknessPt() / Float.intBitsToFloat((int) scale);
        float rtWdt = bordRt.getLineThicknessPt() / Float.intBitsToFloat((int) scale);
        // o is the outer top-left and e the outer bottom-right corner, both mapped by the same
        // geometry.
        long o = transformPoint(FixedPoint.pack(-lftWdt, -topHt));
        long e = transformPoint(FixedPoint.pack((int) context.getShape().getResolvedCoordSize() + rtWdt, (int) (context.getShape().getResolvedCoordSize() >>> 32) + btmHt));
        // The rectangle starts at o, and its size is e minus o on each axis.
        com.drarorel.tika.asp.words.internal.RectF bounds = new com.drarorel.tika.asp.words.internal.RectF(o, FloatUtil.packFloats(Float.intBitsToFloat((int) e) - Float.intBitsToFloat((int) o), FixedPoint
                .getY(e) - FixedPoint.getY(o)));
        // The builder's cursor is reset and the four borders are added around bounds;
        // resolveParagraphBorders then writes into the render state.
        BorderBuilder borderBuilder = new BorderBuilder(3);
        borderBuilder.resetCursor();
        borderBuilder.addBoxBorders(bounds, bordLft, bordRt, bordTop, bordBtm);
        borderBuilder.resolveParagraphBorders(context.getRenderState());
    }

    /**
     * The fill's image bytes become the clone's picture, and fill and stroke are turned off on the
     * clone.
     */
    private static Shape cloneWithoutFill(Shape svThis) throws Exception {
        Shape clonedBase = (Shape) svThis.deepClone(false);
        clonedBase.getShapeAttrs().set(4155, 75);
        clonedBase.getImageData().setImageBytes(svThis.getFill().getImageBytes());
        clonedBase.getFill().setOn(false);
        clonedBase.getStroke().setOn(false);
        return clonedBase;
    }

    private long transformPoint(long pointF) {
        int dtop = context.getShape().getWrapDistanceTop();
        int dbtm = context.getShape().getWrapDistanceBottom();
        // Overflow flags are worked out for this one point from the shape's wrap distances, then
        // the geometry maps it.
        return context.getGeometry().adjustPoint(pointF, OverflowFlags.fromBits(pointF, dtop, dbtm), false);
    }

    final void markDirty(boolean value) {
        dirty = true;
    }

    /**
     * Created on first use and reused for all later measurements.
     */
    private BoundsCalculator2 getCache() {
        // One calculator is shared by every measurement this converter makes.
        if (cache2 == null)
            cache2 = new BoundsCalculator2();
        return cache2;
    }

}
