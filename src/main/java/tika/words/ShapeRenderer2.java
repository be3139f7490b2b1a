/*
 * Provides shared rendering logic for shape renderers, driven by the EmbeddingFlags given at
 * construction. buildShape computes the fragment size, using the shape rect or the page-setup box,
 * and then builds a ShapeRenderContext from it. computeShapeScale also sets hasScaling when a
 * placeholder sits in a scaled group, and computeTransform reads that flag to choose an inverse
 * group scale or identity. So buildShape must run before the render helpers if their transforms
 * are to undo group scaling. Sizes and scales travel as packed longs: X is read from the low 32
 * bits with Float.intBitsToFloat and Y with unpackY.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Glyph2;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeBuilder;

/**
 * Really common base class for most shape-like rendering. 
 */
class ShapeRenderer2
{

	/**
	 * Initializes the new instance of the object.
	 */
	public ShapeRenderer2(EmbeddingFlags context)
	{
		this.context = context;
	}


	/**
     * Builds the rendering context for the given shape.
     */
    protected final ShapeRenderContext buildShape(ClassUtil shapeContext) {
        // The packed width and height from computeShapeScale become the two size arguments of the
        // context built by createShape.
        ShapeRenderContext shapeRenderContext = createShape(computeShapeScale(), shapeContext, context.getHeader().getSizeParser());
        return shapeRenderContext;
    }

    protected final ShapeRenderContext createShape(long unitsPerPointF, ClassUtil shapeContext, SizeParser sizeParser) {
        RenderContext2 renderContext2 = createContext(shapeContext.getShape());

        renderContext2.setBounds(this.context.getPageSetup().getBounds());
        renderContext2.setOffset(shapeContext.getSpanX());
        renderContext2.setScaleX(shapeContext.getSpanY());
        renderContext2.setScaleY(shapeContext.getSpanZ());
        ShapeRenderContext shapeRenderContext = new ShapeRenderContext(Float.intBitsToFloat((int)unitsPerPointF), PackedFloatPair.unpackY(unitsPerPointF), this.context.getFrameProperties(), this.context.getOptions(), renderContext2, sizeParser);
        return shapeRenderContext;
    }

    private RenderContext2 createContext(ContextHolder contextHolder) {
        StyleRefs style = this.context.getMargins();
        // Missing margins are replaced with a new StyleRefs, so RenderContext2 always gets a
        // non-null style.
        if (style == null) {
            style = new StyleRefs();
        }
        return new RenderContext2(this.context, contextHolder, style);
    }

    /**
     * Shape layout used when building the fragment.
     */
    protected NameTable shapeLayout;
    
    /**
     * Shape style used when building the fragment.
     */
    protected Scene3D shapeStyle;

    /**
     * Computes and returns the size of the fragment.
     */
    protected final long computeShapeScale() {
        DataSetLoader rectBox = this.context.getPageSetup();
        DmlTypedShape shapeProperties = CollectionUtil.tryCast(this.context, DmlTypedShape.class);
        // The shape's own rect is used only when the shape is top-level, the context casts to
        // DmlTypedShape, fit-shape-to-text is off, the geometry type is not 2 and a text box link
        // exists. In every other case the page-setup box is used.
        boolean useShapeRect = (!this.context.getShape().isTopLevel() || shapeProperties == null || this.context.getFitShapeToText() || shapeProperties.getPathGeometry().getType() == 2 || this.context.getShape().getTextBoxLink() == null) ? false : true;
        double width = useShapeRect ? CollectionUtil.toDouble(this.context.getShape().getShapeRect().getWidth()) : rectBox.getWidth();
        double height = useShapeRect ? CollectionUtil.toDouble(this.context.getShape().getShapeRect().getHeight()) : rectBox.getHeight();
        long scaleFactor = getParentScale(this.context.getShape());
        // Group scaling is applied only to placeholders: a width of 100 under a group scale of 0.5
        // becomes 50. Non-placeholders keep their size, and hasScaling stays false for them.
        if (!MathUtil.areEqual(Float.intBitsToFloat((int)scaleFactor), 1.0d) || !MathUtil.areEqual(PackedFloatPair.unpackY(scaleFactor), 1.0d)) {
            if (this.context.isPlaceholder()) {
                // hasScaling is never cleared in this class, so once set it affects every later
                // computeTransform call.
                this.hasScaling = true;
                width *= (double) Float.intBitsToFloat((int)scaleFactor);
                height *= (double) PackedFloatPair.unpackY(scaleFactor);
            }
        }
        return PackedFloatPair.packFloats((float) width, (float) height);
    }

    /**
     * Remembers shape rendering context
     */
    private EmbeddingFlags context;

    /**
     * Specifies whether fragment has scale.
     */
    private boolean hasScaling;
    
    
    
    /**
     * Renders children of basic shape. 
     */
    protected final void renderChildren(DoctypeNode renderer, tika.words.internal.Canvas2 canvas) throws Exception
    {
        long transform = computeTransform();
        // The pair from computePaths supplies two matrices: the second becomes the canvas
        // transform at the end, and the first is what computeMatrix and renderWithTransform use.
        DualSdPair transformPair = renderer.computePaths(Float.intBitsToFloat((int)transform), PackedFloatPair.unpackY(transform), true);
        for (int index = 0; index < canvas.getCount(); ++index)
        {
        	Glyph2 child = canvas.getItem(index);
            if (child != null)
            {
            	tika.words.internal.ShapeElement shapeElement = CollectionUtil.tryCast(child, tika.words.internal.ShapeElement.class);
                // Shape elements get both their transform and fill path lists transformed here;
                // every other non-null child goes to renderElement, which does nothing unless a
                // subclass overrides it.
                if (shapeElement != null)
                    renderEndpoints(shapeElement, renderer);
                else
                    renderElement(child, renderer);
            }
        }
        // This replaces any transform the canvas already had, unlike renderWithTransform, which
        // appends to it.
        canvas.setTransform(transformPair.getSecond());
    }

    /**
     * Applies the shape transform to the canvas, temporarily overriding the renderer's current transform values.
     */
    protected final void renderWithTransform(DoctypeNode renderer, tika.words.internal.Canvas2 canvas, boolean isStroke) {
        long transform = computeTransform();
        // The renderer's X, Y and Z are saved so they can be restored once computePaths has run
        // with temporary values.
        double transformX = renderer.currentTransform().getX();
        double transformY = renderer.currentTransform().getY();
        double transformZ = renderer.currentTransform().getZ();
        // For fills, Z is set to 0 and X and Y to 1 while the paths are computed. For strokes, X
        // and Y are written back with their own values, so nothing changes.
        if (!isStroke) {
            renderer.currentTransform().setZ(0.0d);
            renderer.currentTransform().setX(1.0d);
            renderer.currentTransform().setY(1.0d);
        } else {
            renderer.currentTransform().setX(transformX);
            renderer.currentTransform().setY(transformY);
        }
        DualSdPair transformPair = renderer.computePaths(Float.intBitsToFloat((int)transform), PackedFloatPair.unpackY(transform), true);
        if (!isStroke) {
            renderer.currentTransform().setZ(transformZ);
        }
        renderer.currentTransform().setX(transformX);
        renderer.currentTransform().setY(transformY);
        // The first matrix becomes the canvas transform when there is none; otherwise it is
        // appended to the existing one.
        if (canvas.getTransform() == null) {
            canvas.setTransform(transformPair.getFirst());
        } else {
            canvas.getTransform().append(transformPair.getFirst());
        }
    }

    /**
     * Builds shape layout for the given canvas and shape rendering context.
     */
    protected final LayoutStyle buildFragment(EmbeddingFlags embedding, tika.words.internal.Canvas2 canvas, ShapeRenderContext renderContext) throws Exception {
        LayoutStyle layout;
        ShapeBuilder shapeBuilder = new tika.words.internal.ShapeBuilder();
        boolean z = false;
        Rect bounds = shapeBuilder.getBounds((Glyph2) canvas);
        long layoutSize = bounds.getSize();
        // For embedding kind 2 whose first child is a fixed-size canvas, the embedding's shape
        // size replaces the measured bounds. The returned layout records this choice through
        // setChanged.
        if (embedding.getKind() == 2 && canvas.getCount() > 0) {
            tika.words.internal.Canvas2 p2 = CollectionUtil.tryCast(canvas.getItem(0), tika.words.internal.Canvas2.class);
            if (p2 != null && p2.isFixedSize()) {
                z = true;
                layoutSize = PackedFloatPair.packFloats(embedding.getShapeWidth(), embedding.getShapeHeight());
            }
        }
        layout = buildFragmentAt(embedding, layoutSize, this.shapeStyle, this.shapeLayout, renderContext);
        if (layout != null) {
            layout.setChanged(z);
        }
        return layout;
    }

    /**
     * Builds fragment of the specified size.
     */
    protected final LayoutStyle buildFragmentAt(EmbeddingFlags embedding, long size, Scene3D style, NameTable layout, ShapeRenderContext renderContext) throws Exception {
        // Null is returned when NodeUtils.canBuild rejects the style, and buildFragment skips
        // setChanged in that case.
        if (NodeUtils.canBuild(style, this.shapeLayout)) {
            return NodeUtils.buildLayout(embedding, size, style, layout, NodeUtils.toPreset(style.getCamera().getPreset()), renderContext);
        }
        return null;
    }

    /**
     * Computes transform according to whether fragment has scale.
     */
    private long computeTransform() {
        long transform;
        // Identity scale (1, 1) is returned unless hasScaling is set, the shape is a placeholder
        // and its parent node is a ShapeBase. In that case the reciprocal of the accumulated group
        // scale is used.
        if (!this.hasScaling || !this.context.isPlaceholder()) {
            transform = PackedFloatPair.packFloats(1.0f, 1.0f);
            return transform;
        }
        ShapeBase parentShape = CollectionUtil.tryCast(this.context.getParentNode(), ShapeBase.class);
        if (parentShape == null) {
            transform = PackedFloatPair.packFloats(1.0f, 1.0f);
            return transform;
        }
        return getChildScale(this.context.getShape());
    }

    /**
     * Transforms the paths of the given shape element.
     */
    private void renderEndpoints(tika.words.internal.ShapeElement element, DoctypeNode renderer) {
        // Both the element's transform path list and its fill path list get the same stroke
        // matrix.
        renderInto(element.getTransform(), renderer);
        renderInto(element.getFill(), renderer);
    }

    protected void renderElement(Glyph2 element, DoctypeNode renderer) throws Exception {
    }

    /**
     * Applies the computed transform to the given path list.
     */
    protected final void renderInto(tika.words.internal.PathList paths, DoctypeNode renderer) {
        // Path lists are always transformed with the stroke variant of the matrix.
        paths.transform(computeMatrix(renderer, true));
    }

    /**
     * Returns transformation matrix for given path and shape.
     */
    protected final Matrix computeMatrix(DoctypeNode renderer, boolean isStroke) {
        long transform = computeTransform();
        return renderer.computePaths(Float.intBitsToFloat((int)transform), PackedFloatPair.unpackY(transform), isStroke).getFirst();
    }

    static long getChildScale(ShapeBase shape) {
        long parentScale = getParentScale(shape);
        // Each axis is inverted separately, and a zero scale maps to 1 instead of dividing by
        // zero: a parent scale of (0.5, 0) gives (2, 1).
        float scaleX1 = MathUtil.isZero(Float.intBitsToFloat((int)parentScale)) ? 1.0f : 1.0f / Float.intBitsToFloat((int)parentScale);
        return PackedFloatPair.packFloats(scaleX1, MathUtil.isZero(PackedFloatPair.unpackY(parentScale)) ? 1.0f : 1.0f / PackedFloatPair.unpackY(parentScale));
    }

    /**
     * Scales multiply up through nested groups until a top-level group is reached. For example, a
     * group scaled 2 inside a top-level group scaled 0.5 gives 1. A shape whose parent is not a
     * GroupShape gets (1, 1).
     */
    static long getParentScale(ShapeBase shape) {
        float scaleX;
        float scaleY;
        GroupShape groupShape = CollectionUtil.tryCast(shape.getParentNode(), GroupShape.class);
        if (groupShape == null) {
            return PackedFloatPair.packFloats(1.0f, 1.0f);
        }
        float scaleX2 = groupShape.getTextBoxLink().getPageSetup().getScaleX();
        float scaleY2 = groupShape.getTextBoxLink().getPageSetup().getScaleY();
        if (!groupShape.isTopLevel()) {
            long scale = getParentScale(groupShape);
            scaleX = scaleX2 * Float.intBitsToFloat((int)scale);
            scaleY = scaleY2 * PackedFloatPair.unpackY(scale);
        } else {
            scaleX = scaleX2;
            scaleY = scaleY2;
        }
        return PackedFloatPair.packFloats(scaleX, scaleY);
    }

    /**
     * Returns origin transform which correctly alignes shape origin
     * with top level group shape.
     */
    private static Matrix computeOriginTransform(EmbeddingFlags embedding) {
        Matrix matrix = buildGroupTransform(embedding);
        // An identity group transform means no group scaling applies, so no origin correction is
        // needed.
        if (matrix.isIdentity()) {
            return matrix;
        }
        DataSetLoader rect = embedding.getPageSetup();
        long point = matrix.transformPoint(rect.getCachedCenter());
        long packedCenter = rect.getPackedCenter();
        // The correction is how far the group scale moves the page-setup center. If center (50,
        // 50) maps to (100, 100) and the rect origin is (10, 20), the translation is (-60, -70).
        float offsetX = Float.intBitsToFloat((int)point) - Float.intBitsToFloat((int)packedCenter);
        float offsetY = PackedPoint.unpackY(point) - PackedPoint.unpackY(rect.getPackedCenter());
        matrix.translate(-(offsetX + ((float) rect.getX())), -(offsetY + ((float) rect.getY())),1);
        return matrix;
    }

    /**
     * Builds transform till top level group shape.
     */
    private static Matrix buildGroupTransform(ShapeWrapper2 wrapper) {
        GroupShape groupShape = CollectionUtil.tryCast(wrapper.getParentNode(), GroupShape.class);
        if (groupShape == null) {
            return new Matrix();
        }
        DataSetLoader pageSetup = groupShape.getTextBoxLink().getPageSetup();
        Matrix matrix = new Matrix();
        // Each level contributes its group's page-setup scale, and the transform of a parent of
        // node type 17 is multiplied in recursively.
        matrix.setScale(pageSetup.getScaleX(), pageSetup.getScaleY());
        if (groupShape.getParentNode() != null && groupShape.getParentNode().getNodeType() == 17) {
            matrix.multiply(buildGroupTransform(groupShape.getTextBoxLink()), 1);
        }
        return matrix;
    }

    /**
     * Applies transformation to the fill style.
     */
    private void applyTextTransform(tika.words.internal.FillStyle fillStyle, DoctypeNode renderer) {
        // A null fill style is ignored.
        if (fillStyle != null) {
            Matrix groupTransform = computeOriginTransform(this.context);
            switch (fillStyle.getStyleType()) {
                case 2:
                    // Image fills are adjusted only when their index is 4; other images keep their
                    // transform.
                    if (((tika.words.internal.ImageElement) fillStyle).getIndex() != 4) {
                        return;
                    }
                    ((tika.words.internal.ImageElement) fillStyle).getTransform().multiply(groupTransform, 1);
                    return;
                case 3:
                    tika.words.internal.RectShape rectShape = (tika.words.internal.RectShape) fillStyle;
                    // At 0 or 180 degrees rotation the rect itself is transformed; at other angles
                    // the group transform is multiplied into the rect shape's own transform.
                    if (MathUtil.isNearZero(this.context.getOptions().getRotation()) || MathUtil.areEqual(180.0d, this.context.getOptions().getRotation())) {
                        rectShape.setRect(CollectionUtil.transformRect(rectShape.getRect(), groupTransform));
                        return;
                    } else {
                        rectShape.getTransform().multiply(groupTransform, 1);
                        return;
                    }
                case 4:
                    // Gradients use the fill matrix (isStroke false) rather than the group origin
                    // transform, and their center point is moved with their path.
                    Matrix transform = computeMatrix(renderer, false);
                    tika.words.internal.Gradient gradient = (tika.words.internal.Gradient) fillStyle;
                    gradient.getPath().transform(transform);
                    gradient.setCenter(transform.transformPoint(gradient.getCenter()));
                    return;
                default:
                    return;
            }
        }
    }    
}
