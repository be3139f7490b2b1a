/*
 * Renders a shape's styled paragraphs into a Canvas2 display list. It lays them out in a throwaway
 * copy of the document, takes the resulting shape renderer's display list and post-processes it
 * with scaling, an optional clip, rotation, a vertical alignment offset and a bounds translation.
 * render serves callers without a shape, while renderShape also applies the shape's own transform
 * on the context and appends the result to a caller's list. The bounds, maximum font size and
 * packed scale are computed lazily and cached in fields. lineTop and lineBottom are written while
 * the child renderer is created, so that must happen before applyVerticalOffset reads them, which
 * buildCanvas's order ensures.
 */
package gti.cn.tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.DisplayNode;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.PathList;
import tika.words.internal.Rect;
import tika.words.internal.ScaleVisitor;
import tika.words.internal.ShapeBuilder;
import tika.words.internal.ValueNode;

final class EmbeddedMetafileRenderer extends ShapeRenderer2 {

    private EmbeddedMetafileRenderer(DmlTypedShape shape, boolean fitToShape) {
        // Uses the shape's geometry as the style source and passes empty bounds, so the real
        // bounds are derived later by computeDefaultBounds through getBounds.
        this(shape, shape.getGeometry(), Rect.EMPTY, shape.getShape().getDocument(), fitToShape);
    }

    private EmbeddedMetafileRenderer(DmlTypedShape shape, StyleProperties style, Rect bounds, DocumentBase document) {
        // Delegates with a null shape and fitToShape false, so every shape-dependent branch below
        // is skipped and the fitToShape test short-circuits before touching the shape.
        this(null, style, bounds, document, false);
    }

    private EmbeddedMetafileRenderer(DmlTypedShape shape, StyleProperties style, Rect bounds, DocumentBase document, boolean fitToShape) {
        super(shape);
        this.fitToShape = fitToShape;
        this.shape = shape;
        // style must be assigned before the bounds line, because clampBounds reads the layout
        // properties and the maximum font size from it; empty bounds are left unclamped here
        // because getBounds clamps them when computing the defaults.
        this.style = style;
        this.bounds = bounds.isEmpty() ? bounds : clampBounds(bounds);
        this.document = document;
    }

    static Canvas2 render(StyleProperties style, Rect bounds, DocumentBase document) throws Exception {
        final EmbeddedMetafileRenderer r = new EmbeddedMetafileRenderer(null, style, bounds, document);
        return r.buildCanvas();
    }

    static Canvas2 renderShape(ShapeContext context, DmlTypedShape shape, Canvas2 displayList, boolean fitToShape) throws Exception {
        // A shape without geometry has no style to render, so the caller's list is returned
        // unchanged.
        if (shape.getGeometry() == null) return displayList;
        return new EmbeddedMetafileRenderer(shape, fitToShape).renderWithContext(context, displayList);
    }

    private Canvas2 renderWithContext(ShapeContext context, Canvas2 displayList) throws Exception {
        prepare();
        Canvas2 list = buildCanvas();
        if (list.getCount() > 0) {
            ShapeTransform transform = shape.getGeometry().getParagraphProperties().copy();
            // The context is altered only when the geometry carries a transform that differs from
            // a default ShapeTransform.
            boolean xform = !transform.isEqualTo(new ShapeTransform());
            double scale = context.getTransform().getScaleState().getScaleValue();
            // Temporarily reset the scale and apply the non-default transform
            if (xform) {
                // The scale is forced to 1 while the transform is pushed and restored afterwards;
                // the saved value is read before the change so it can be put back.
                context.getTransform().getScaleState().setScaleValue(1);
                context.getTransform().pushTransform(transform);
            }
            renderWithTransform(context.getTransform(), list, true);
            ValueNode node = new ValueNode(32768);
            node.setValue(list);
            displayList.addChild(node);
            // Pop and scale restore mirror the push above and run only when it did, keeping the
            // context balanced for later shapes.
            if (xform) {
                context.getTransform().popTransform();
                context.getTransform().getScaleState().setScaleValue(scale);
            }
        }
        return displayList;
    }

    private Canvas2 buildCanvas() throws Exception {
        // Build child renderer
        ShapeRenderer renderer = getShapeRenderer();
        // The child renderer must be obtained first, since building it may set lineTop and
        // lineBottom through adjustParagraphEdge.
        Canvas2 list = renderer.getDisplayList();
        ScaleVisitor visitor = new ScaleVisitor();
        // The child's display list is passed through ScaleVisitor with the fraction 1/12700, the
        // same divisor adjustParagraphEdge uses when building its percent.
        visitor.scaleFraction(list, 1, 12700);
        // Apply rotation
        list = wrapWithClip(list);
        applyRotation(list);
        // Apply vertical offset
        float fontHeight = CollectionUtil.normalizeLength(PackedFloatPair.unpackY(renderer.getLayoutValue()));
        applyVerticalOffset(list, fontHeight);
        // Apply (paragraph) bounds translate
        applyBoundsOffset(list);
        return list;
    }

    private Canvas2 wrapWithClip(Canvas2 displayList) throws Exception {
        final boolean is1x1 = getLayoutProps().getAlignment() == 1;
        final boolean isFixedHeight = getLayoutProps().getRightIndent() == 2;
        // Clipping happens only when alignment is 1 or the right indent is 2, and only with a
        // shape; otherwise the list passes through untouched.
        if ((!is1x1 && !isFixedHeight) || shape == null)
            return displayList;
        Canvas2 canvas = new Canvas2();
        Rect textBounds = getShapeBuilder().measure((DisplayNode) displayList);
        // Falls back to the computed bounds when the shape transform has an empty rectangle.
        Rect shapeBounds = CollectionUtil.isEmptyRect(getTransformSource().getBounds()) ? getBounds() : getTransformSource().getBounds();
        // Each axis independently uses the shape size when its flag is set, otherwise the
        // measured, scaled text size, so the clip rectangle at the origin can mix both.
        float w = is1x1 ? shapeBounds.getWidth() : textBounds.getScaledWidth();
        float h = isFixedHeight ? shapeBounds.getHeight() : textBounds.getScaledHeight();
        canvas.setPath(PathList.fromRect(new Rect(0, 0, w, h)));
        canvas.addChild(displayList);
        return canvas;
    }

    private ShapeRenderer offsetRenderer(float offset) throws Exception {
        StyleProperties copy = style.copy();
        // Only the copy loses its right indent, leaving the shared style intact for the later
        // layout steps that read it.
        copy.getNumberingProperties().getPropertySet().setRightIndent(0);
        // The bounds keep their origin and height and grow in width by the punctuation allowance.
        return createRenderer(copy, new Rect(getBounds().getX(), getBounds().getY(), getBounds().getWidth() + offset, getBounds().getHeight()));
    }

    private ShapeRenderer getShapeRenderer() throws Exception {
        // The allowance is computed even when the edge-paragraph branch is taken, where it is then
        // unused.
        final float offset = getPunctuationScale();
        // The edge-paragraph path requires fitToShape, at least one paragraph style and nonzero
        // rotation on both the shape's and the geometry's paragraph properties.
        if (fitToShape && style.getNumberingProperties().getParagraphStyles().size() > 0 && MathUtil.isNonZero(shape.getParagraphProperties().getRotation().getValue()) && MathUtil.isNonZero(shape.getGeometry().getParagraphProperties().getRotation().getValue())) {
            ShapeRenderer renderer = renderWithEdgeParagraphs();
            return renderer;
        }
        return offset > 0 ? offsetRenderer(offset) : createRenderer(style, getBounds());
    }

    private ShapeRenderer createRenderer(StyleProperties styles, Rect bounds) throws Exception {
        // Layout happens in a copy of the document, so inserting the temporary shape and resizing
        // its page leave the source document untouched.
        Document document = this.document.createDocumentCopy();
        ShapeBase shape = NodeUtils.createShape(styles, bounds, document);
        document.getFirstSection().getBody().getFirstParagraph().appendChild(shape);
        final PageSetup pageSetup = document.getFirstSection().getPageSetup();
        double width = (pageSetup.getPageWidth() - pageSetup.getHorizontalMargins());
        double height = (pageSetup.getPageHeight() - pageSetup.getVerticalMargins());
        // Font size 2 selects a fixed width of 1584; otherwise the content width plus the shape
        // width is used, e.g. page 612 with margins totalling 144 and a shape 200 wide gives 668.
        double w = getLayoutProps().getFontSize() == 2 ? 1584.0 : width + shape.getWidth();
        // Page dimensions only ever grow, so a page already larger than required is kept.
        pageSetup.setPageWidth(Math.max(pageSetup.getPageWidth(), w));
        pageSetup.setPageHeight(Math.max(pageSetup.getPageHeight(), height + shape.getHeight()));
        return shape.getShapeRenderer();
    }

    private ShapeRenderer renderWithEdgeParagraphs() throws Exception {
        int numStyles = style.getNumberingProperties().getParagraphStyles().size();
        ParagraphProperties firstProps = style.getNumberingProperties().getParagraphStyles().get(0).getProperties();
        // With a single paragraph style, first and last are the same object and both edge
        // adjustments apply to it.
        ParagraphProperties lastProps = style.getNumberingProperties().getParagraphStyles().get(numStyles - 1).getProperties();
        boolean wasBold = style.getNumberingProperties().getPropertySet().isBold();
        // The original indent, hanging and bold values are saved so the shared style can be
        // restored once the layout is built.
        Copyable firstBackup = firstProps.getSpecialIndent();
        Copyable lastBackup = lastProps.getHanging();
        adjustParagraphEdge(firstProps, true);
        adjustParagraphEdge(lastProps, false);
        ShapeRenderer renderer = createRenderer(style, getBounds());
        // Restores the three values changed above, because the style object is reused by the later
        // post-processing steps.
        firstProps.setSpecialIndent(firstBackup);
        lastProps.setHanging(lastBackup);
        style.getNumberingProperties().getPropertySet().setBold(wasBold);
        return renderer;
    }

    private void adjustParagraphEdge(ParagraphProperties props, boolean indent) {
        double offset = findFirstLineValue(props);
        // Only a first-line value found below 1 triggers the adjustment; NaN means leave this
        // paragraph alone.
        if (!Double.isNaN(offset)) {
            style.getNumberingProperties().getPropertySet().setBold(true);
            // lineTop and lineBottom are side effects that applyVerticalOffset reads later.
            // The value is truncated to an integer percent. For example, a max size of 25400 gives
            // 200.
            PropertySet2 set = new PropertySet2(new Percent((int) ((maxFontSize() / 12700.0) * 100.0)));
            if (indent) {
                // The first paragraph gets a special indent and records the extra space in
                // lineBottom, the last gets a hanging value recorded in lineTop.
                lineBottom = maxFontSize();
                props.setSpecialIndent(set);
            } else {
                lineTop = maxFontSize();
                props.setHanging(set);
            }
        }
    }

    private static double findFirstLineValue(ParagraphProperties props) {
        double offset = Double.NaN;
        final NumericValue value = CollectionUtil.findOfType(props.getFirstLine(), NumericValue.class);
        // Returns NaN when no NumericValue is found or its value is 1 or more.
        if (value != null && value.getValue() < 1) {
            offset = value.getValue();
        }
        return offset;
    }

    private void applyVerticalOffset(Canvas2 displayList, float fontHeight) throws Exception {
        // Runs only when the layout is hidden, the right indent is 0 or the font size is 2.
        if (getLayoutProps().isHidden() || getLayoutProps().getRightIndent() == 0 || getLayoutProps().getFontSize() == 2) {
            float offsetX = 0;
            float offsetY = 0;
            Rect bounds = getShapeBuilder().measure((DisplayNode) displayList);
            // The usable box is the bounds minus first-line indent and line spacing horizontally
            // and minus spacing before and after vertically.
            float w = getBounds().getWidth() - getLayoutProps().getFirstLineIndent() - getLayoutProps().getLineSpacing();
            float h = getBounds().getHeight() - getLayoutProps().getSpacingAfter() - getLayoutProps().getSpacingBefore();
            // Because && binds tighter than ||, horizontal centering applies when hidden, or when
            // font size is 2 together with level 1.
            if (getLayoutProps().isHidden() || getLayoutProps().getFontSize() == 2 && getLayoutProps().getLevel() == 1) {
                offsetX += (w - bounds.getWidth()) / 2;
            }
            if (getLayoutProps().getRightIndent() == 0) {
                // diff is the free vertical space left by the text, e.g. h 100, fontHeight 40 and
                // zero spacing and edges give 60, so level 1 shifts by 30 and level 2 by 60.
                float diff = (h - (fontHeight - getLayoutProps().getSpacingAfter() - getLayoutProps().getSpacingBefore() - lineTop - lineBottom));
                switch (getLayoutProps().getLevel()) {
                    case 1:
                        offsetY += diff / 2 - lineBottom;
                        break;
                    case 2:
                        offsetY += diff - lineTop;
                        break;
                    default:
                        offsetY += -lineBottom;
                        break;
                }
            }
            // The matrix is created lazily and touched only for offsets that are not near zero,
            // leaving a list with no matrix when nothing moves.
            if (!MathUtil.isNearZero(offsetX) || !MathUtil.isNearZero(offsetY)) {
                if (displayList.getMatrix() == null) displayList.setMatrix(new Matrix());
                displayList.getMatrix().translate(offsetX, offsetY);
            }
        }
    }

    private void applyBoundsOffset(Canvas2 displayList) {
        // A zero origin adds no translation and leaves a null matrix in place.
        if (!PackedPoint.isZero(getBounds().getPackedOrigin())) {
            if (displayList.getMatrix() == null) {
                displayList.setMatrix(new Matrix());
            }
            displayList.getMatrix().translate(getBounds().getX(), getBounds().getY());
        }
    }

    private void applyRotation(Canvas2 displayList) throws Exception {
        float rotation = (float) style.getNumberingProperties().getPropertySet().getRotation().getDoubleValue();
        if (!MathUtil.isNearZero(rotation)) {
            // The rotation pivots around the centre of the measured content, so it turns in place
            // instead of about the origin.
            Rect bounds = getShapeBuilder().measure((DisplayNode) displayList);
            if (displayList.getMatrix() == null) {
                displayList.setMatrix(new Matrix());
            }
            displayList.getMatrix().rotate(rotation, CollectionUtil.centerOf(bounds));
        }
    }

    /**
     * Get Rect with paragraph bounds used as offset from shape bounds.
     */
    private Rect computeDefaultBounds() {
        final Rect textBounds = getTransformSource().getBounds();
        // The default is the shape transform's size placed at the origin.
        Rect bounds = new Rect(0, 0, textBounds.getWidth(), textBounds.getHeight());
        // Look up paragraph bounds
        final Rect bounds2 = style.getParagraphProperties().getBounds();
        if (!bounds2.isEmpty()) {
            // Offset relative to shape bounds
            bounds = new Rect(bounds2.getX() - textBounds.getX(), bounds2.getY() - textBounds.getY(), bounds2.getWidth(), bounds2.getHeight());
        } else if (shape != null && !shape.getHeader().getHeaderArea().isEmpty()) {
            // Divide out the packed shape scale
            bounds = new Rect(shape.getHeader().getHeaderArea().getX(), shape.getHeader().getHeaderArea().getY(), shape.getHeader().getHeaderArea().getWidth() / Float.intBitsToFloat((int) getPackedScale()), shape.getHeader().getHeaderArea().getHeight() / PackedFloatPair.unpackY(getPackedScale()));
        }
        // Ensure bounds are not clipped
        return clampBounds(scaleBounds(bounds));
    }

    /**
     * Returns true when the nearest top-level group ancestor is of kind 5.
     */
    private boolean isInTopLevelGroup(ShapeBase shape) {
        GroupShape parent;
        // Climbs while the parent resolves to a GroupShape; the first top-level group decides the
        // result, and false is returned if none is reached.
        while ((parent = CollectionUtil.findOfType(shape.getParentNode(), GroupShape.class)) != null) {
            if (parent.isTopLevel()) {
                return parent.getTextBoxLink().getKind() == 5;
            }
            shape = parent;
        }
        return false;
    }

    /**
     * Extra width for a last run whose text ends in trailing punctuation.
     */
    private float getPunctuationScale() {
        // No allowance without a shape, outside a qualifying top-level group, or when the geometry
        // has no paragraph styles.
        if (shape == null || !isInTopLevelGroup(shape.getShape()) || shape.getGeometry().getNumberingProperties().getParagraphStyles().size() == 0)
            return 0;
        final int numLines = shape.getGeometry().getNumberingProperties().getParagraphStyles().size();
        final ParagraphStyle style = shape.getGeometry().getNumberingProperties().getParagraphStyles().get(numLines - 1);
        if (style.getStyles().size() == 0) return 0;
        final int numRuns = style.getStyles().size();
        final StyleEntry entry = style.getStyles().get(numRuns - 1);
        // Only the last run of the last paragraph is examined, and its leading or trailing code
        // must be a boundary code.
        if (!isBoundaryCode(entry.getLayout().getLeadingCode()) && !isBoundaryCode(entry.getLayout().getTrailingCode())) {
            return 0;
        }
        final TextElement run = CollectionUtil.findOfType(entry, TextElement.class);
        if (run == null || run.getText().length() == 0) return 0;
        final char trail = run.getText().charAt(run.getText().length() - 1);
        for (char ch : TRAILING_PUNCTUATION) {
            if (ch == trail) {
                // The allowance is 0.4 of the run's rounded size percent, e.g. 20 gives 8.
                return (float) entry.getLayout().getSizePercent().getRoundedPercent() * .4f;
            }
        }
        return 0;
    }

    private static char[] TRAILING_PUNCTUATION = new char[]{'!', '?', ']', '}', '.', ',', ')', ':', ';'};

    private static boolean isBoundaryCode(int code) {
        return NodeUtils.isLeadingCode(code) || NodeUtils.isTrailingCode(code);
    }

    private Rect scaleBounds(Rect bounds) {
        return new Rect(bounds.getX(), bounds.getY(), bounds.getWidth() * Float.intBitsToFloat((int) getPackedScale()), bounds.getHeight() * PackedFloatPair.unpackY(getPackedScale()));
    }

    private Rect clampBounds(Rect bounds) {
        final float spacing = getLayoutProps().getSpacingBefore() + getLayoutProps().getSpacingAfter();
        // Bounds grow only when the largest font does not fit in the height left after spacing.
        if (maxFontSize() > bounds.getHeight() - spacing) {
            final float h = maxFontSize() + spacing;
            final float diff = h - bounds.getHeight();
            // Level 1 grows around the centre, level 2 keeps the bottom edge, others keep the top,
            // e.g. y 10, height 20, spacing 4 and max font 30 give height 34, diff 14, and y 3 for
            // level 1 or -4 for level 2.
            switch (getLayoutProps().getLevel()) {
                case 1: {
                    return new Rect(bounds.getX(), bounds.getY() - (diff / 2), bounds.getWidth(), h);
                }
                case 2: {
                    return new Rect(bounds.getX(), bounds.getY() - diff, bounds.getWidth(), h);
                }
                default: {
                    return new Rect(bounds.getX(), bounds.getY(), bounds.getWidth(), h);
                }
            }
        }
        return bounds;
    }

    private static float maxFontSize(StyleProperties styles) {
        float h = 0;
        for (ParagraphStyle lines : styles.getNumberingProperties().getParagraphStyles()) {
            for (StyleEntry runs : lines.getStyles()) {
                // Takes the largest rounded size percent over every run of every paragraph, or 0
                // when there are none.
                h = (float) Math.max(runs.getLayout().getSizePercent().getRoundedPercent(), h);
            }
        }
        return h;
    }

    private float maxFontSize() {
        // NaN marks the cache as unfilled; any computed value, including 0, is kept for later
        // calls.
        if (Float.isNaN(maxFontSize)) {
            maxFontSize = maxFontSize(style);
        }
        return maxFontSize;
    }

    private long getPackedScale() {
        // A zero packed value marks the cache as empty; without a shape the scale defaults to 1 on
        // both axes.
        if (PackedFloatPair.isZeroPacked(packedScale)) {
            packedScale = shape != null ? getPackedSize(shape.getShape()) : PackedFloatPair.packFloats(1, 1);
        }
        return packedScale;
    }

    private ShapeTransform getTransformSource() {
        if (shape != null) return shape.getParagraphProperties();
        // Returns a fresh default transform rather than null, so bounds code can query it without
        // a shape.
        return new ShapeTransform();
    }

    private Rect getBounds() {
        // Empty bounds are replaced on first use by the clamped defaults and then reused.
        if (bounds.isEmpty()) {
            bounds = computeDefaultBounds();
        }
        return bounds;
    }

    private PropertySet getLayoutProps() {
        return style.getNumberingProperties().getPropertySet();
    }

    private ShapeBuilder getShapeBuilder() {
        if (shapeBuilder == null) shapeBuilder = new ShapeBuilder();
        return shapeBuilder;
    }

    /**
     * Both stay 0 unless adjustParagraphEdge runs during edge-paragraph rendering.
     */
    private float lineBottom = 0, lineTop = 0;
    private float maxFontSize = Float.NaN;
    private long packedScale = 0;
    private boolean fitToShape;
    private Rect bounds = Rect.EMPTY;
    private DmlTypedShape shape;
    private StyleProperties style;
    private DocumentBase document;
    private ShapeBuilder shapeBuilder;

}
