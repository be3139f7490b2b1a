/*
 * Renders a DrawingML shape together with its text box into a drawing tree. resolve pushes the
 * shape's transform onto the statistics stack and builds the outlined geometry. It then either
 * measures and places the text (layoutWithShading) or hands the text body to
 * EmbeddedMetafileRenderer, and finally adds children, offsets and effects. When the shape sizes
 * itself to its text, resizeToText saves the old transform in frame and edits the live one;
 * resolve puts frame back in its finally block. Text areas come from computeContentRect, shrunk by
 * insets and border gaps that are computed lazily from the text-box options, and anchor offsets
 * place rotated text inside them.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.ValueNode;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.PathSmoother;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.ScalingVisitor;

final class ShapeLayout extends DrawingShapeRenderer
        implements ResourceResolver {
    /**
     * Text-box options. getOptions reads them from the shape's text rect on first use and keeps
     * them for every later call.
     */
    private VheaTable options;

    public ShapeLayout(DmlShape shape) {
        // The single-argument form never forces the metafile layout.
        this(shape, false);
    }

    /**
     * forceLayout is only passed on to EmbeddedMetafileRenderer.applyLayout.
     */
    public ShapeLayout(DmlShape shape, boolean forceLayout) {
        super(shape);
        // The subclass keeps its own typed reference to the shape, and every layout step below
        // reads through it.
        this.shape = shape;
        this.forceLayout = forceLayout;
        this.fillSpec = this.shape.getStyleSheet();
        this.borderStyle = this.shape.getLineFormat();
    }

    @Override
    public final Drawable resolve(SeriesData data) throws Exception {
        // This push comes before any geometry is built, so all building happens under the shape's
        // transform. The finally block pops it, and resizeToText swaps it in place, so the stack
        // depth stays balanced.
        data.getStatistics().push(this.shape.getTransform());

        try {
            // The scaled source is used both for the geometry and for renderShape when effects are
            // applied at the end.
            ScaledImageSource source = this.createShapeNode(data);
            DrawCanvas content = this.buildGeometry(source);
            TextBoxRenderer textRenderer = data.getSource().getBuilder().getColorScheme();
            // Text is laid out here only when the shape has an offset and the builder supplies a
            // text renderer. Otherwise a text body goes through the metafile path. With neither,
            // the content stays as the bare geometry.
            if (this.shape.getShape().hasOffset() && textRenderer != null) {
                Shading shading = null;
                // Shading is created only for shapes without a 3-D scene; with a scene,
                // finishLayout receives null shading.
                if (this.shape.getScene3D() == null) {
                    shading = this.shape.getStyleSheet().createShading(source.getSource());
                }

                content = this.layoutWithShading(data, shading, content);
            } else if (this.shape.getTxBody() != null) {
                content = EmbeddedMetafileRenderer.applyLayout(data, this.shape, content, this.forceLayout);
            }

            // Children are rendered before the wrap and rotation offsets, so those offsets move
            // them as well.
            this.renderShapeChildren(data.getStatistics(), content);
            // Once resizeToText has run, frame holds the transform from before the resize, and
            // the wrap offset uses its center.
            content = this.applyRotationOffset(this.applyWrapOffset(content, this.frame != null ? this.frame.getCenter() : this.shape.getTransform().getCenter()));
            // Effects are applied to the content after both offsets, together with the renderer
            // built from the shape and its scaled source.
            com.drarorel.tika.asp.words.internal.CompositeNode2 result = EffectRenderer.renderWithParams(this.shape.getEffectList(), content, data.getSource(), this.renderShape(this.shape, content, source), this.shape.hasTransparency());
            // The finished tree goes through ScalingVisitor with 1 and 12700, the EMU-per-point
            // figure this class uses. wrapInBox applies the same step to text content.
            new ScalingVisitor().scale(result, 1, 12700);
            return result;
        } finally {
            data.getStatistics().pop();
            // frame is non-null only after resizeToText changed the live transform. Restoring it
            // here leaves the shape as it was, even when rendering throws.
            if (this.frame != null) {
                this.shape.setTransform(this.frame);
            }

        }
    }

    /**
     * Applies only when the default size is non-zero and the shape has a cumulative rotation. The
     * content gets a translation that moves the given center onto the middle of the default size,
     * and its old transform moves to a wrapper canvas. Example: halfWidth 100 and center x 60 give
     * dx 40. A half size of zero leaves that axis at 0.
     */
    private DrawCanvas applyWrapOffset(DrawCanvas content, long center) {
        if (!FloatUtil.isZeroPacked(this.shape.getShape().getDefaultSize()) && this.shape.getShape().getCumulativeRotation() != 0.0D) {
            DrawCanvas wrapper = new DrawCanvas();
            wrapper.setTransform(content.getTransform());
            Transform offset = new Transform();
            // A packed long keeps x as float bits in its low 32 bits, which the int cast and
            // intBitsToFloat read back, and y in the other half, read by unpackY or getY. The same
            // packing is used throughout this class.
            float halfWidth = NodeUtils.toPoints(Float.intBitsToFloat((int) this.shape.getShape().getDefaultSize()) / 2.0F);
            float halfHeight = NodeUtils.toPoints(FloatUtil.unpackY(this.shape.getShape().getDefaultSize()) / 2.0F);
            float dx = 0.0F;
            if (halfWidth > 0.0F) {
                dx = halfWidth - Float.intBitsToFloat((int) center);
            }

            float dy = 0.0F;
            if (halfHeight > 0.0F) {
                dy = halfHeight - FixedPoint.getY(center);
            }

            offset.translate(dx, dy);
            content.setTransform(offset);
            wrapper.append(content);
            return wrapper;
        } else {
            return content;
        }
    }

    /**
     * Keeps vertical, height-auto-sized text anchored where the original box was. The shift is the
     * difference between the top-left corners of the rotated pre-resize frame and the rotated
     * resized box. Nothing is shifted when resizeToText has not set frame.
     */
    private DrawCanvas applyRotationOffset(DrawCanvas content) {
        // All four conditions must hold: a frame from resizeToText, vertical text,
        // fit-shape-to-text, and a shape with an offset.
        if (this.frame != null && this.isVerticalText() && this.shape.getFitShapeToText() && this.shape.getShape().hasOffset()) {
            DrawCanvas wrapper = new DrawCanvas();
            wrapper.setTransform(content.getTransform());
            RectF frameBounds = NodeUtils.rotateBounds(new RectF(0.0F, 0.0F, (float) this.frame.getWidth(), (float) this.frame.getHeight()), (float) this.frame.getRotation().getValue());
            ShapeTransform shapeTransform = this.shape.getTransform();
            RectF shapeBounds = NodeUtils.rotateBounds(new RectF(0.0F, 0.0F, (float) shapeTransform.getWidth(), (float) shapeTransform.getHeight()), (float) shapeTransform.getRotation().getValue());
            Transform offset = new Transform();
            offset.translate(frameBounds.getX() - shapeBounds.getX(), frameBounds.getY() - shapeBounds.getY());
            content.setTransform(offset);
            wrapper.append(content);
            return wrapper;
        } else {
            return content;
        }
    }

    /**
     * Builds a ShapeLayout only to measure it. It returns the packed text-area size from
     * computeSizeKey, or 0 when NodeUtils.find finds no DmlShape in the shape data. Only the
     * constructor runs, so nothing is rendered and no transform is changed.
     */
    static long measureShape(ShapeBase shapeBase) {
        DmlShape dmlShape = NodeUtils.find(shapeBase.getShapeData(), DmlShape.class);
        if (dmlShape == null) {
            return 0L;
        } else {
            ShapeLayout layout = new ShapeLayout(dmlShape);
            return layout.computeSizeKey();
        }
    }

    /**
     * Measures the text in the renderer using the box size, resizes the shape if it auto-sizes,
     * and finishes the layout. It then clips and places the text, flows it along any sub-paths,
     * and appends it as a layer after the geometry. It returns the input content unchanged when
     * there is neither a layout nor any child node.
     */
    private DrawCanvas layoutWithShading(SeriesData data, Shading shading, DrawCanvas content) throws Exception {
        TextBoxRenderer textRenderer = data.getSource().getBuilder().getColorScheme();
        long sizeKey = this.computeSizeKey();
        Subpath[] subPaths = this.collectSubShapes(data);
        // An odd number of sub-paths turns on bounded measuring, as width auto-sizing does.
        boolean oddPathCount = subPaths.length % 2 != 0;
        textRenderer.setMeasureEnabled(this.shape.isWidthAutoSized() || oddPathCount);
        // The renderer is seeded with both halves of sizeKey. For horizontal text the low half is
        // the bounds' height and the high half its width; otherwise the reverse.
        textRenderer.setUsedHeight(Float.intBitsToFloat((int) sizeKey));
        textRenderer.setTextHeight(FloatUtil.unpackY(sizeKey));
        Object layout = textRenderer.measure((Shape) this.shape.getShape());
        if (layout == null && (this.shape.getShape().getChildNodes() == null || this.shape.getShape().getChildNodes().getCount() == 0)) {
            return content;
        } else {
            float width = NodeUtils.toPoints(textRenderer.getUsedHeight());
            float height = NodeUtils.toPoints(textRenderer.getTextHeight());
            // Text narrower than the box: lay it out again without the bounds restriction.
            if (oddPathCount && textRenderer.getUsedHeight() < Float.intBitsToFloat((int) sizeKey)) {
                // The second pass turns measuring off and resets the used height to the full box.
                // Only the width is read again, and the height from the first pass is kept.
                textRenderer.setMeasureEnabled(false);
                textRenderer.setUsedHeight(Float.intBitsToFloat((int) sizeKey));
                layout = textRenderer.measure((Shape) this.shape.getShape());
                width = NodeUtils.toPoints(textRenderer.getUsedHeight());
            }

            long textSize = FloatUtil.packFloats(width, height);
            // For horizontal text the halves are swapped so resizeToText gets shape width and
            // height. Sub-paths and sizeKey are then recomputed because both depend on the new
            // bounds.
            if (this.shape.isWidthAutoSized() || this.shape.getFitShapeToText()) {
                textSize = this.isHorizontal() ? FloatUtil.packFloats(height, width) : textSize;
                content = this.resizeToText(data, textSize);
                subPaths = this.collectSubShapes(data);
                sizeKey = this.computeSizeKey();
            }

            // finishLayout receives the renderer's measured size, the high half of sizeKey and the
            // shading. Its result is copied, and the copy is what the steps below transform.
            DrawCanvas textContent = (DrawCanvas) textRenderer.finishLayout(layout, FloatUtil.packFloats(textRenderer.getUsedHeight(), textRenderer.getTextHeight()), FloatUtil.unpackY(sizeKey), shading).copy();
            textContent = this.wrapInBox(data, width, height, textContent);
            // Text is flowed along the collected sub-paths only when at least one exists.
            // MathRunFormat is then applied to that result.
            if (subPaths != null && subPaths.length > 0) {
                DrawCanvas laidOut = LayoutDocumentBuilder.layoutDocument(textContent, subPaths, data.getSource().getDocument().getCustomProperties(), data.getSource().getResources());
                textContent = MathRunFormat.apply(laidOut, data, this.shape);
            }

            // A second effect pass on the text runs only when there is a style, the
            // page-break-before flag is off, and Shape3DUtil accepts the style with the numbering.
            if (this.getOptions().getStyle() != null && !this.getOptions().isPageBreakBefore() && Shape3DUtil.isCompatible(this.getOptions().getStyle(), this.getOptions().getNumbering())) {
                textContent = (DrawCanvas) EffectRenderer.renderWithParams(null, textContent, data.getSource(), this.createShapeRenderer(this.shape, textSize, this.getOptions().getStyle(), this.getOptions().getNumbering(), null), this.shape.hasTransparency());
            }

            // The text goes into a ValueNode constructed with 32768, appended after the shape's
            // geometry.
            ValueNode layer = new ValueNode(32768);
            layer.append(textContent);
            content.append(layer);
            return content;
        }
    }

    /**
     * Builds one path for each border item of the text rect, using a source scaled to the text
     * bounds, smooths it, and moves it to the bounds' top-left, raised by the baseline shift. The
     * format is calculated with the source's scale before the loop, so every item uses it. An
     * empty array comes back when no item qualifies.
     */
    private Subpath[] collectSubShapes(SeriesData data) throws Exception {
        ArrayList subPaths = new ArrayList();
        RectF bounds = this.getBounds();
        ScaledImageSource source = this.buildNode(bounds.getSize(), data, this.shape.getTextRect().getBorders().getFormat());
        this.shape.getTextRect().getBorders().getFormat().calculate((float) source.getScaleX(), (float) source.getScaleY());
        Transform offset = new Transform();
        float baselineShift = this.computeBaselineShift(data);
        offset.translate(bounds.getLeft(), bounds.getTop() - baselineShift);
        Iterator iterator = this.shape.getTextRect().getBorders().getItems().iterator();

        while (iterator.hasNext()) {
            ShapeExtent extent = (ShapeExtent) iterator.next();
            ShapeNode path = DmlPathRenderer.build(extent, source);
            ShapeNode smoothed = PathSmoother.smoothStyle(path, true);
            smoothed.applyTransform(offset);
            // Items whose smoothed geometry holds zero subpaths, or more than one, are skipped.
            if (smoothed.getGeometry().getCount() == 1) {
                NodeUtils.addTo(subPaths, smoothed.getGeometry().getSubpaths().get(0));
            }
        }

        return (Subpath[]) subPaths.toArray(new Subpath[0]);
    }

    /**
     * Indent value 2 means no shift. Otherwise the largest descent is scaled by how far the raw
     * height is from pointsOf(200). Example: a raw height equal to that reference gives factor 0
     * and no shift; twice the reference gives factor 1, a shift of one full descent.
     */
    private float computeBaselineShift(SeriesData data) throws Exception {
        if (this.shape.getTextRect().getBorders().getIndent() == 2) {
            return 0.0F;
        } else {
            float reference = NodeUtils.pointsOf(200);
            float factor = (this.shape.getRawHeight() - reference) / reference;
            return this.maxDescentPoints(data) * factor;
        }
    }

    /**
     * Searches every run below the shape, deeply, and builds glyphs from each run's font name,
     * size and bold/italic flags. With no runs the result is toPoints(0).
     */
    private float maxDescentPoints(SeriesData data) throws Exception {
        float maxDescent = 0.0F;
        Iterator iterator = this.shape.getShape().getChildNodes(NodeType.RUN, true).iterator();

        while (iterator.hasNext()) {
            Run run = (Run) iterator.next();
            maxDescent = Math.max(maxDescent, data.getSource().getDocument().getCustomProperties().createGlyphs(run.getFont().getName(), (float) run.getFont().getSize(), run.getFont().getBoldItalicFlags()).getDescentPoints());
        }

        return NodeUtils.toPoints(maxDescent);
    }

    /**
     * Rotates the width-by-height text block about its own middle, then measures the rotated
     * rectangle. The block is then translated so that rectangle lands at the anchor offset inside
     * getBounds. That transform is combined with any existing one rather than replacing it.
     * Clipping is redone by applyEffects before the content is rendered.
     */
    private DrawCanvas wrapInBox(SeriesData data, float width, float height, DrawCanvas content) throws Exception {
        ScalingVisitor converter = new ScalingVisitor();
        converter.scale(content, 1, 12700);
        Transform transform = new Transform();
        transform.rotateAt(this.getRotationAngle(), FixedPoint.pack(width / 2.0F, height / 2.0F));
        RectF bounds = this.getBounds();
        RectF rotatedBounds = transform.transformRect(new RectF(0.0F, 0.0F, width, height));
        long anchorOffset = this.computeAnchorOffset(rotatedBounds, bounds);
        transform.translate(Float.intBitsToFloat((int) anchorOffset), FixedPoint.getY(anchorOffset), 1);
        if (content.getTransform() == null) {
            content.setTransform(transform);
        } else {
            content.getTransform().multiply(transform, 1);
        }

        // The old clip is dropped because applyEffects wraps each part in a fresh clipped group.
        content.setClip((Path) null);
        content = this.applyEffects(content);
        this.renderTransformed(data.getStatistics(), content, !this.getOptions().isPageBreakBefore());
        return content;
    }

    /**
     * Splits the content twice, by mask 64 and then by 262144, and wraps each part in a group
     * clipped to a different rectangle. The first part of the second split is clipped to
     * getClipBounds. The mask-64 part is clipped to the content rect when the shape is rotated and
     * to getBounds otherwise. The rest is clipped to the content rect. The last two are appended
     * only when non-null.
     */
    private DrawCanvas applyEffects(DrawCanvas content) throws Exception {
        DrawCanvas[] parts = ContentFilter.splitByMask(content, 64);
        content = parts[0];
        DrawCanvas masked = parts[1];
        parts = ContentFilter.splitByMask(content, 262144);
        content = parts[1];
        DrawCanvas result = transformPath(parts[0], this.getClipBounds());
        RectF contentRect = this.computeContentRect();
        if (masked != null) {
            result.append(transformPath(masked, Math.abs(this.shape.getTransform().getRotation().getValue()) > 0.0D ? contentRect : this.getBounds()));
        }

        if (content != null) {
            result.append(transformPath(content, contentRect));
        }

        return result;
    }

    /**
     * The content is placed inside a new group whose clip is the rectangle, so the content's own
     * transform and clip are not touched.
     */
    private static DrawCanvas transformPath(DrawCanvas content, RectF clip) {
        DrawCanvas group = newPathFromRect(clip);
        group.append(content);
        return group;
    }

    private static DrawCanvas newPathFromRect(RectF rect) {
        DrawCanvas group = new DrawCanvas();
        group.setClip(Path.createFromRectangle(rect));
        return group;
    }

    /**
     * Outline level 1 picks the left offset, 2 the center offset, and any other level the right
     * offset. With a negative rotation angle, levels other than 1 keep their own x but take y from
     * the other method: right for center, center for right.
     */
    private long computeAnchorOffset(RectF textBounds, RectF boxBounds) {
        boolean negativeAngle = this.getRotationAngle() < 0.0F;
        long offset;
        switch (this.getOptions().getOutlineLevel()) {
            case 1:
                return this.computeLeftOffset(textBounds, boxBounds);
            case 2:
                offset = this.computeCenterOffset(textBounds, boxBounds);
                if (negativeAngle) {
                    long rightOffset = this.computeRightOffset(textBounds, boxBounds);
                    offset = FixedPoint.pack(Float.intBitsToFloat((int) offset), FixedPoint.getY(rightOffset));
                }

                return offset;
            default:
                offset = this.computeRightOffset(textBounds, boxBounds);
                if (negativeAngle) {
                    long centerOffset = this.computeCenterOffset(textBounds, boxBounds);
                    offset = FixedPoint.pack(Float.intBitsToFloat((int) offset), FixedPoint.getY(centerOffset));
                }

                return offset;
        }
    }

    /**
     * Negating the text's x and y moves the rotated block's top-left to the origin, and the box's
     * left and top then place it. Example at +90: box left 10 and width 100, text x -5 and width
     * 40, give x = 5 + 10 + 60 = 75. At -90 the text is pushed to the bottom of the box instead.
     */
    private long computeRightOffset(RectF textBounds, RectF boxBounds) {
        float startY = -textBounds.getY();
        float startX = -textBounds.getX();
        float y = startY + boxBounds.getTop();
        float x = startX + boxBounds.getLeft();
        if (DoubleUtil.areEqual(this.getRotationAngle(), 90.0D)) {
            x += boxBounds.getWidth() - textBounds.getWidth();
        }

        if (DoubleUtil.areEqual(this.getRotationAngle(), -90.0D)) {
            y += boxBounds.getHeight() - textBounds.getHeight();
        }

        return FixedPoint.pack(x, y);
    }

    /**
     * Text that overflows the box falls back to the right offset. Otherwise y aligns the text to
     * the bottom of the box. Example: box top 0 and height 100 with text height 30 give y 70. At
     * -90 x is also pushed to the right edge.
     */
    private long computeCenterOffset(RectF textBounds, RectF boxBounds) {
        if (this.isOutOfBounds(textBounds, boxBounds)) {
            return this.computeRightOffset(textBounds, boxBounds);
        } else {
            float y = -textBounds.getY();
            float x = -textBounds.getX();
            y += boxBounds.getTop() + (boxBounds.getHeight() - textBounds.getHeight());
            x += boxBounds.getLeft();
            if (DoubleUtil.areEqual(this.getRotationAngle(), -90.0D)) {
                x += boxBounds.getWidth() - textBounds.getWidth();
            }

            return FixedPoint.pack(x, y);
        }
    }

    /**
     * Overflow falls back to the right offset. Horizontal text is centered across and sits at the
     * top, or at the bottom at -90. Other text sits at the left and is centered down. Example: box
     * left 0 and width 100 with text width 40 give x 30.
     */
    private long computeLeftOffset(RectF textBounds, RectF boxBounds) {
        if (this.isOutOfBounds(textBounds, boxBounds)) {
            return this.computeRightOffset(textBounds, boxBounds);
        } else {
            float startY = -textBounds.getY();
            float startX = -textBounds.getX();
            float x;
            float y;
            if (this.isHorizontal()) {
                x = startX + (boxBounds.getLeft() + (boxBounds.getWidth() - textBounds.getWidth()) / 2.0F);
                y = startY + boxBounds.getTop();
                if (DoubleUtil.areEqual(this.getRotationAngle(), -90.0D)) {
                    y += boxBounds.getHeight() - textBounds.getHeight();
                }
            } else {
                x = startX + boxBounds.getLeft();
                y = startY + (boxBounds.getTop() + (boxBounds.getHeight() - textBounds.getHeight()) / 2.0F);
            }

            return FixedPoint.pack(x, y);
        }
    }

    /**
     * frame keeps the transform from before the resize, and the live transform is then changed.
     * extraWidth and extraHeight are the part of the scaled shape outside the text bounds.
     * Example: width 100, scale 1 and bounds width 80 give extra 20, and a text width of 50 makes
     * the new width 70. The result is divided by the scale to return to unscaled units.
     */
    private DrawCanvas resizeToText(SeriesData data, long textSize) throws Exception {
        this.frame = this.shape.getTransform().copy();
        RectF bounds = this.getBounds();
        // Group scale is packed as x and y factors. They turn the unscaled transform size into the
        // same units as getBounds, and dividing by them below turns the result back.
        long scale = getGroupScale(this.shape.getShape());
        ShapeTransform shapeTransform = this.shape.getTransform();
        double extraWidth = (float) (shapeTransform.getWidth() * Float.intBitsToFloat((int) scale) - bounds.getWidth());
        double extraHeight = (float) (shapeTransform.getHeight() * FloatUtil.unpackY(scale) - bounds.getHeight());
        // For horizontal text the two auto-size flags swap axes, so fit-shape-to-text drives width
        // and width-auto-size drives height.
        boolean fitWidth = this.isHorizontal() ? this.shape.getFitShapeToText() : this.shape.isWidthAutoSized();
        boolean fitHeight = this.isHorizontal() ? this.shape.isWidthAutoSized() : this.shape.getFitShapeToText();
        double newWidth;
        if (fitWidth) {
            newWidth = Float.intBitsToFloat((int) textSize) + extraWidth;
            newWidth /= Float.intBitsToFloat((int) scale);
        } else {
            newWidth = shapeTransform.getWidth();
        }

        double newHeight;
        if (fitHeight) {
            newHeight = FloatUtil.unpackY(textSize) + extraHeight;
            newHeight /= FloatUtil.unpackY(scale);
        } else {
            newHeight = shapeTransform.getHeight();
        }

        // Vertical text writes the computed width into the height and the height into the width.
        shapeTransform.setWidth(this.isVerticalText() ? newHeight : newWidth);
        shapeTransform.setHeight(this.isVerticalText() ? newWidth : newHeight);
        if (!this.getOptions().isPageBreakBefore()) {
            // The center is recomputed from frame only when the page-break-before flag is off.
            // With the flag on, the existing center is kept.
            this.updateCenter(0.0F, 0.0F, shapeTransform);
        }

        // Replaces the pushed transform with the resized transform before the geometry is
        // rebuilt. This keeps the stack depth right for the pop in resolve.
        data.getStatistics().pop();
        data.getStatistics().push(this.shape.getTransform());
        DrawCanvas content = this.buildGeometry(this.createShapeNode(data));
        this.updateTextBounds(data, content);
        return content;
    }

    /**
     * Renders children into a copy of the content, unless the shape is pre-measured, and applies
     * the rotation offset. It measures the bounds, inflates them by minus half the line width when
     * the line is on, and stores the result on the text body divided by 12700. Example: a line
     * width of 25400 gives an inset of -12700 on each side. Vertical text stores those bounds
     * rotated by 90.
     */
    private void updateTextBounds(SeriesData data, DrawCanvas content) throws Exception {
        DrawCanvas copy = (DrawCanvas) content.copy();
        if (!this.shape.isPreMeasured()) {
            this.renderShapeChildren(data.getStatistics(), copy);
        }

        content = this.applyRotationOffset(copy);
        BoundsCalculator2 calculator = new BoundsCalculator2();
        RectF bounds = calculator.calculate(content);
        if (this.shape.getLineFormat().getOn()) {
            float inset = -((float) this.shape.getLineFormat().getWidthRaw()) / 2.0F;
            bounds = RectF.inflate(bounds, inset, inset);
        }

        double x = bounds.getX() / 12700.0D;
        double y = bounds.getY() / 12700.0D;
        double width = bounds.getWidth() / 12700.0D;
        double height = bounds.getHeight() / 12700.0D;
        this.shape.getTxBody().setBounds(new RectF((float) x, (float) y, (float) width, (float) height));
        if (this.isVerticalText()) {
            this.shape.getTxBody().setBounds(NodeUtils.rotateBounds(this.shape.getTxBody().getBounds(), 90.0F));
        }

    }

    private DrawCanvas buildGeometry(ScaledImageSource source) throws Exception {
        // Outlines are added only when a border style exists with a positive width. Otherwise the
        // plain geometry paths are returned.
        DrawCanvas content = GeometryRenderer.renderPaths(this.shape.getGeometry(), source);
        if (this.borderStyle != null && this.borderStyle.getWidthRaw() > 0.0D) {
            content = this.addOutlines(source, content);
        }

        return content;
    }

    /**
     * Each child must be a ShapeNode. The original path is appended before its stroke-only clone,
     * so the outline draws over the fill. The clone's transform maps the context bounds onto a
     * rect of stroke width plus scale, then shifts it by half the stroke.
     */
    private DrawCanvas addOutlines(ScaledImageSource source, DrawCanvas content) throws Exception {
        DrawCanvas result = new DrawCanvas();

        for (int i = 0; i < content.getCount(); ++i) {
            ShapeNode path = (ShapeNode) content.getChild(i);
            ShapeNode outline = path.deepCopy();
            float strokeWidth = 0.0F;
            if (path.getStroke() != null) {
                strokeWidth = path.getStroke().getWidth();
            }

            // Example: stroke width 2 and scale 1 give a 3-by-3 target rectangle.
            float height = (float) (strokeWidth + source.getScaleY());
            float width = (float) (strokeWidth + source.getScaleX());
            RenderContext2 context = source.getSource();
            FillFormat2 brush = FillFormat2.createEmpty();
            if (this.borderStyle.getGeometry() != null) {
                brush = this.borderStyle.getGeometry().createFill(context);
            }

            outline.setStroke(new StrokeStyle(brush, (float) this.borderStyle.getWidthRaw()));
            outline.setFill((FillFormat2) null);
            RectF contextBounds = context.getBounds();
            RectF target = new RectF(contextBounds.getX(), contextBounds.getY(), width, height);
            Transform transform = Transform.fromRects(contextBounds, target);
            transform.translate(-strokeWidth / 2.0F, -strokeWidth / 2.0F);
            outline.setTransform(transform);
            result.append(path);
            result.append(outline);
        }

        return result;
    }

    /**
     * The case is chosen from frame's normalized rotation. At 270 the center is half the old
     * frame. At 90 it uses the new height: frame 100 by 40 and new height 60 give x (100-40+60)/2
     * = 60 and y 30. At 45, y is minus the new height. At any other angle the passed-in values are
     * packed; the only caller passes zeros. Note that the first parameter is y.
     */
    private void updateCenter(float centerY, float centerX, ShapeTransform shapeTransform) {
        double angle = DoubleUtil.normalizeDegrees(this.frame.getRotation().getValue());
        if (DoubleUtil.areEqual(angle, 270.0D)) {
            centerY = (float) (this.frame.getHeight() / 2.0D);
            centerX = (float) (this.frame.getWidth() / 2.0D);
        } else if (DoubleUtil.areEqual(angle, 90.0D)) {
            centerY = (float) (shapeTransform.getHeight() / 2.0D);
            centerX = (float) (this.frame.getWidth() - this.frame.getHeight() + shapeTransform.getHeight()) / 2.0F;
        } else if (DoubleUtil.areEqual(angle, 45.0D)) {
            centerY = (float) (-shapeTransform.getHeight());
            centerX = (float) (this.frame.getWidth() - this.frame.getHeight() - shapeTransform.getHeight()) / 2.0F;
        }

        shapeTransform.setCenter(FixedPoint.pack(centerX, centerY));
    }

    /**
     * Horizontal text compares widths, other text compares heights. Equal sizes count as fitting.
     */
    private boolean isOutOfBounds(RectF textBounds, RectF boxBounds) {
        if (this.isHorizontal()) {
            if (textBounds.getWidth() > boxBounds.getWidth()) {
                return true;
            }
        } else if (textBounds.getHeight() > boxBounds.getHeight()) {
            return true;
        }

        return false;
    }

    // Packs the text area size, converted from EMUs to points, into a single long.
    private long computeSizeKey() {
        RectF bounds = this.getBounds();
        float first = this.isHorizontal() ? bounds.getHeight() : bounds.getWidth();
        float second = this.isHorizontal() ? bounds.getWidth() : bounds.getHeight();
        return FloatUtil.packFloats((float) (first / 12700.0D), (float) (second / 12700.0D));
    }

    private RectF getBounds() {
        // Positive cached insets move each edge of the content rect inward through adjustRect.
        RectF rect = this.computeContentRect();
        return adjustRect(rect, this.getCachedLeft(), this.getCachedTop(), this.getCachedRight(), this.getCachedBottom());
    }

    private RectF getClipBounds() {
        // Borders narrower than 12700 widen the rect by half the border on each side unless legacy
        // layout is on. Example: a border of 6350 widens each side by 3175. Horizontal text then
        // keeps the cached insets at left and right and pushes top and bottom outward by the
        // border gaps; other text does the reverse.
        RectF rect = this.computeContentRect();
        float borderWidth = this.getBorderWidth();
        // Compatibility: the document is laid out like a Word version before 2013.
        Document document = NodeUtils.asType(this.shape.getShape().getDocument(), Document.class);
        boolean noCompatibility = document == null || !document.getCompatibilityOptions().usesLegacyLayout();
        if (borderWidth < 12700.0F && noCompatibility) {
            rect = inset(rect, -borderWidth / 2.0F);
        }

        return adjustRect(rect, this.isHorizontal() ? this.getCachedLeft() : -this.getTopBorderGap(), this.isHorizontal() ? -this.getTopBorderGap() : this.getCachedTop(), this.isHorizontal() ? this.getCachedRight() : -this.getBottomBorderGap(), this.isHorizontal() ? -this.getBottomBorderGap() : this.getCachedBottom());
    }

    /**
     * Scales the raw size by the group scale and computes the geometry guides for it, less any
     * border. It takes the geometry's text bounds, or the whole box when those are empty. With a
     * border, empty bounds become the box inset by half the border, and non-empty ones are shifted
     * by half the difference from the path bounds. The result is rotated for vertical text and
     * mirrored for flips.
     */
    private RectF computeContentRect() {
        float borderWidth = this.getBorderWidth();
        long scale = getGroupScale(this.shape.getShape());
        long size = FloatUtil.packFloats(this.shape.getRawWidth() * Float.intBitsToFloat((int) scale), this.shape.getRawHeight() * FloatUtil.unpackY(scale));
        ShapeGeometry geometry = this.shape.getGeometry().getPathGeometry();
        RectF rect;
        if (DoubleUtil.isZero(borderWidth)) {
            geometry.getGuides().calculate(Float.intBitsToFloat((int) size), FloatUtil.unpackY(size));
            rect = geometry.getTextBounds().isEmpty() ? new RectF(0.0F, 0.0F, Float.intBitsToFloat((int) size), FloatUtil.unpackY(size)) : geometry.getTextBounds();
        } else {
            geometry.getGuides().calculate(Float.intBitsToFloat((int) size) - borderWidth, FloatUtil.unpackY(size) - borderWidth);
            RectF pathBounds = geometry.getTextBounds();
            if (pathBounds.isEmpty()) {
                // Example: size 100 by 50 with border 4 gives left/top 2, 2 and right/bottom 98,
                // 48.
                rect = RectF.fromLTRB(borderWidth / 2.0F, borderWidth / 2.0F, Float.intBitsToFloat((int) size) - borderWidth / 2.0F, FloatUtil.unpackY(size) - borderWidth / 2.0F);
            } else {
                Transform offset = new Transform();
                offset.translate((this.shape.getGeometry().getPathBounds().getWidth() - pathBounds.getWidth()) / 2.0F, (this.shape.getGeometry().getPathBounds().getHeight() - pathBounds.getHeight()) / 2.0F);
                rect = offset.transformRect(pathBounds);
            }
        }

        if (this.isVerticalText()) {
            rect = NodeUtils.rotateBounds(rect, 90.0F);
        }

        // Mirror the rectangle around the shape's center for flipped shapes.
        if (this.isFlippedHorizontally() || this.isFlippedVertically()) {
            long center = FixedPoint.pack(Float.intBitsToFloat((int) size) / 2.0F, FloatUtil.unpackY(size) / 2.0F);
            Transform flip;
            (flip = new Transform()).translate(-Float.intBitsToFloat((int) center), -FixedPoint.getY(center), 1);
            flip.scale(this.isFlippedHorizontally() ? -1.0F : 1.0F, this.isFlippedVertically() ? -1.0F : 1.0F, 1);
            flip.translate(Float.intBitsToFloat((int) center), FixedPoint.getY(center), 1);
            rect = flip.transformRect(rect);
        }

        return rect;
    }

    // Line width rounded down to a multiple of 1270 EMUs (0.1 pt).
    private float getBorderWidth() {
        float lineWidth = (float) this.shape.getLineFormat().getWidthRaw() / 1270.0F;
        // Example: 15000 EMUs is 11.81 tenths of a point, cut to 11, so the width becomes 13970.
        return (int) lineWidth * 1270;
    }

    private static RectF inset(RectF rect, float amount) {
        // A positive amount shrinks every side equally, and a negative amount grows it.
        return adjustRect(rect, amount, amount, amount, amount);
    }

    private static RectF adjustRect(RectF rect, float left, float top, float right, float bottom) {
        // Left and top are added and right and bottom subtracted, so positive values move every
        // edge inward.
        return RectF.fromLTRB(rect.getLeft() + left, rect.getTop() + top, rect.getRight() - right, rect.getBottom() - bottom);
    }

    private float getCachedLeft() {
        // NaN marks the cache as empty. One cacheInsets call fills all four sides, so the other
        // getters then skip it.
        if (Float.isNaN(this.cachedLeft)) {
            this.cacheInsets();
        }

        return this.cachedLeft;
    }

    private float getCachedTop() {
        if (Float.isNaN(this.cachedTop)) {
            this.cacheInsets();
        }

        return this.cachedTop;
    }

    private float getCachedRight() {
        if (Float.isNaN(this.cachedRight)) {
            this.cacheInsets();
        }

        return this.cachedRight;
    }

    private float getCachedBottom() {
        if (Float.isNaN(this.cachedBottom)) {
            this.cacheInsets();
        }

        return this.cachedBottom;
    }

    private void cacheInsets() {
        // Vertical text maps left, first-line, right and hanging indents to left, top, right and
        // bottom. Other text shifts the mapping one side, so the hanging indent becomes the left
        // inset.
        if (this.isVerticalText()) {
            this.cachedLeft = this.getOptions().getLeftIndent();
            this.cachedTop = this.getOptions().getFirstLineIndent();
            this.cachedRight = this.getOptions().getRightIndent();
            this.cachedBottom = this.getOptions().getHangingIndent();
        } else {
            this.cachedLeft = this.getOptions().getHangingIndent();
            this.cachedTop = this.getOptions().getLeftIndent();
            this.cachedRight = this.getOptions().getFirstLineIndent();
            this.cachedBottom = this.getOptions().getRightIndent();
        }

    }

    private float getTopBorderGap() {
        // Same NaN cache as the insets. One computeBorderGaps call sets both gaps.
        if (Float.isNaN(this.topBorderGap)) {
            this.computeBorderGaps();
        }

        return this.topBorderGap;
    }

    private float getBottomBorderGap() {
        if (Float.isNaN(this.bottomBorderGap)) {
            this.computeBorderGaps();
        }

        return this.bottomBorderGap;
    }

    /**
     * Both gaps start at 0, which also marks them as computed, and stay 0 when the shape has no
     * offset. Direct paragraphs only are scanned, keeping the largest distance plus half thickness
     * over visible borders. Gaps swap for a negative angle, and a side gets a further 25400 when
     * any paragraph has a visible border there.
     */
    private void computeBorderGaps() {
        this.topBorderGap = 0.0F;
        this.bottomBorderGap = 0.0F;
        if (this.shape.getShape().hasOffset()) {
            Iterable paragraphs = this.shape.getShape().getChildNodes(NodeType.PARAGRAPH, false);
            boolean hasTopBorder = false;
            boolean hasBottomBorder = false;
            Iterator iterator = paragraphs.iterator();

            while (iterator.hasNext()) {
                Paragraph paragraph = (Paragraph) iterator.next();
                Border topBorder = paragraph.getParagraphProperties().getTopBorder();
                if (topBorder.isVisible()) {
                    hasTopBorder = true;
                    this.topBorderGap = Math.max(this.topBorderGap, NodeUtils.toPoints(topBorder.getDistanceFromText() + topBorder.getLineThicknessPt() / 2.0F));
                }

                Border bottomBorder = paragraph.getParagraphProperties().getBottomBorder();
                if (bottomBorder.isVisible()) {
                    hasBottomBorder = true;
                    this.bottomBorderGap = Math.max(this.bottomBorderGap, NodeUtils.toPoints(bottomBorder.getDistanceFromText() + bottomBorder.getLineThicknessPt() / 2.0F));
                }
            }

            if (this.getRotationAngle() < 0.0F) {
                float swap = this.topBorderGap;
                this.topBorderGap = this.bottomBorderGap;
                this.bottomBorderGap = swap;
            }

            if (hasTopBorder) {
                this.topBorderGap += 25400.0F;
            }

            if (hasBottomBorder) {
                this.bottomBorderGap += 25400.0F;
            }

        }
    }

    private boolean isFlippedHorizontally() {
        // Orientation 3 counts as flipped both ways, so it passes this test and
        // isFlippedVertically.
        return this.shape.getFlipOrientation() == 1 || this.shape.getFlipOrientation() == 3;
    }

    private boolean isFlippedVertically() {
        return this.shape.getFlipOrientation() == 2 || this.shape.getFlipOrientation() == 3;
    }

    /**
     * Requires the page-break-before flag together with a cumulative rotation of a quarter turn
     * (90 or 270 degrees, rounded), which stands the text upright.
     */
    private boolean isVerticalText() {
        return this.getOptions().isPageBreakBefore() && ShapeRenderTransform.isQuarterTurn((float) this.shape.getShape().getCumulativeRotation());
    }

    private boolean isHorizontal() {
        // Style ids 1 to 6 are the same ids that getRotationAngle maps to a non-zero angle.
        switch (this.getOptions().getStyleId()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return true;
            default:
                return false;
        }
    }

    private float getRotationAngle() {
        // Ids 1 and 4 give +90; ids 2, 3, 5 and 6 give -90; any other id gives 0.
        switch (this.getOptions().getStyleId()) {
            case 1:
            case 4:
                return 90.0F;
            case 2:
                return -90.0F;
            case 3:
            case 5:
            case 6:
                return -90.0F;
            default:
                return 0.0F;
        }
    }

    private VheaTable getOptions() {
        if (this.options == null) {
            this.options = this.shape.getTextRect();
        }

        return this.options;
    }

    /**
     * NaN means not yet computed; see the getters above.
     */
    private float cachedLeft = Float.NaN;
    private float cachedTop = Float.NaN;
    private float cachedRight = Float.NaN;
    private float cachedBottom = Float.NaN;
    private float topBorderGap = Float.NaN;
    private float bottomBorderGap = Float.NaN;
    /**
     * Null until resizeToText runs; after that it holds the transform as it was before resizing.
     */
    private ShapeTransform frame;
    private DmlShape shape;
    /**
     * Passed unchanged to EmbeddedMetafileRenderer.applyLayout in resolve.
     */
    private boolean forceLayout;
    // The shape's style fill and its outline, taken when the layout is built.
    private FormatSource fillSpec;
    // Its width is in EMUs, as the geometry it outlines.
    private LineFormat borderStyle;
}
