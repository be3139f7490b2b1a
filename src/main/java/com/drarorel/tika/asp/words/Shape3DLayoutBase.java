/*
 * Adds a 3D step to the shape text layout. While a canvas tree is visited, paragraph canvases are
 * mirrored into child canvases under result, shapes may be pre-rotated, and images become textured
 * rectangles in the PlotArea layout. On each flushPending the layout gets its line, marker and
 * label styles, fill ranges and a rotation matrix about a computed origin. It then builds the 3D
 * drawables, rotates back any pre-rotation and appends them to the current child canvas.
 * Subclasses supply the fill, line and geometry objects through the three abstract factories.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.ImageCanvasSource;
import com.drarorel.tika.asp.words.internal.ImageNode;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.Transform3D;
import com.drarorel.tika.asp.words.internal.Vector3D;
import com.drarorel.tika.asp.words.internal.Vertex3D;

/**
 * 带三维变换的形状渲染基类
 */
abstract class Shape3DLayoutBase extends ShapeTextLayoutBase {
    /**
     * The innermost child canvas; it is null until the first visitParagraph.
     */
    private DrawCanvas currentPath;
    /**
     * visitTable sets it when it pre-rotates a node, and flushPending clears it after rotating the
     * built drawables back.
     */
    private boolean offsetApplied;
    /**
     * Evaluated after the superclass constructor runs, so this.shape is already set. True only
     * when getBottom() is non-zero and at least one of the fill or stroke opacities is non-zero.
     */
    private boolean needsOffset = !DoubleUtil.isZero(this.shape.getShapeRotation()) && (!DoubleUtil.isZero(this.shape.getRotationX()) || !DoubleUtil.isZero(this.shape.getRotationY()));
    /**
     * Any flipped paragraph canvas sets this, and then computeOffset rescales the raw center.
     */
    private boolean flipped;

    Shape3DLayoutBase(ShapeEffectParams properties, int kind) {
        super(properties, kind);
    }

    @Override
    public final void visitParagraph(DrawCanvas canvas) throws Exception {
        // The first paragraph roots the canvas tree at result.
        if (this.currentPath == null) {
            this.currentPath = this.result;
        }

        DrawCanvas child = new DrawCanvas();
        // Once set, flipped is never cleared here, so every later offset computation takes the
        // flipped path.
        if (canvas.isFlipped()) {
            this.flipped = true;
        }

        this.currentPath.append(child);
        // Each visitParagraph pushes a child canvas, and leaveParagraph pops it. The two calls
        // must stay balanced or later drawables land in the wrong canvas.
        this.currentPath = child;
        // The child copies the source canvas transform, so its drawables sit in the same
        // coordinates.
        this.currentPath.setTransform(canvas.getTransform());
        super.visitParagraph(canvas);
    }

    @Override
    public final void leaveParagraph(DrawCanvas canvas) throws Exception {
        // The move to the parent comes after the superclass call, so the child is still current
        // during it.
        super.leaveParagraph(canvas);
        this.currentPath = (DrawCanvas)this.currentPath.getParent();
    }

    @Override
    public final void visitTable(ShapeNode node) throws Exception {
        if (this.needsOffset) {
            // Rotates the table by -getBottom() around the packed point. flushPending applies
            // +getBottom() to the rendered drawables to undo it.
            node.applyTransform(this.buildTransform(-this.shape.getShapeRotation()));
            this.offsetApplied = true;
        }

        super.visitTable(node);
    }

    @Override
    public final void visitRow(ImageCanvasSource source) throws Exception {
        this.pendingFlush = false;
        // The picture's face takes the image as its fill: the style the next segment is given.
        ((PlotArea)this.layout).setStyle(NodeUtils.createImage((new ImageNode(source.getImageBytes(), 4)), source.getBounds()));
        ((PlotArea)this.layout).beginLine(this.shape.getZOffset());
        ((PlotArea)this.layout).drawRectangle(source.getBounds());
        super.visitRow(source);
    }

    @Override
    protected final void flushPending() throws Exception {
        float angle;
        // Line style, projector and geometry are added only when getLeft() + getTop() is non-zero.
        if (this.shape.getZOffset() + this.shape.getExtrusionHeight() != 0.0F) {
            ((PlotArea)this.layout).setSeriesStyle(this.createLineStyle());
            ((PlotArea)this.layout).setMarkerStyle(new ShapeProjector());
            ((PlotArea)this.layout).setLabelStyle(this.buildEndPoint());
        }

        // A negative Y scale mirrors the content, so the X rotation angle is negated to match.
        if (this.textBuffer.getM11() < 0.0F) {
            angle = -this.shape.getRotationX();
        } else {
            angle = this.shape.getRotationX();
        }

        // The origin is taken from the text buffer before the reset below clears it.
        long origin = this.computeOffset();
        ((PlotArea)this.layout).setAxisRanges(this.createFillStyle());
        ((PlotArea)this.layout).setTransform(this.buildMatrix(origin, angle, this.shape.getRotationY(), this.shape.getRotationZ()));
        Drawable[] drawables;
        // If buildShapes returns null, nothing is appended or rotated back, and offsetApplied
        // stays set.
        if ((drawables = ((PlotArea)this.layout).buildShapes(buildTransformFor(this.shape), this.shape.getOffsetX(), this.shape.getOffsetY())) != null) {
            if (this.needsOffset && this.offsetApplied) {
                // Rotates by +getShapeRotation() about the center. Every drawable is cast to
                // ShapeNode.
                Transform transform = this.buildTransform(this.shape.getShapeRotation());

                for(int i = 0; i < drawables.length; ++i) {
                    ((ShapeNode)drawables[i]).applyTransform(transform);
                }

                // Cleared so a later flush does not rotate again unless visitTable applies a new
                // offset.
                this.offsetApplied = false;
            }

            this.currentPath.appendAll(drawables);
        }

        // Reset after every flush so scale and point state do not carry into the next block.
        this.textBuffer.reset();
        super.flushPending();
    }

    // 坐标打包在 long 中：低 32 位是 x 的浮点位，y 由 FixedPoint.getY 取出
    private long computeOffset() {
        // Inside a table the center is used as is; otherwise it is mapped through the text buffer
        // transform.
        long offset = this.inTable ? this.shape.getCenter() : this.textBuffer.transformPoint(this.shape.getCenter());
        // When flipped, the value computed above is discarded and the raw point is rescaled
        // instead. Zero scales are skipped to avoid dividing by zero. For example, x = 10 with
        // scaleX = 2 gives 5.
        if (this.flipped) {
            float y = FixedPoint.getY(this.shape.getCenter());
            float x = Float.intBitsToFloat((int)this.shape.getCenter());
            if (!DoubleUtil.isZero(this.textBuffer.getM00())) {
                x /= this.textBuffer.getM00();
            }

            if (!DoubleUtil.isZero(this.textBuffer.getM11())) {
                y /= this.textBuffer.getM11();
            }

            offset = FixedPoint.pack(x, y);
        }

        return offset;
    }

    private Transform buildTransform(float angle) {
        Transform transform = new Transform();
        float y = FixedPoint.getY(this.shape.getCenter());
        float x = Float.intBitsToFloat((int)this.shape.getCenter());
        // Translate, rotate, translate back rotates by angle around (x, y) instead of around the
        // origin.
        transform.translate(-x, -y, 1);
        transform.rotate(angle, 1);
        transform.translate(x, y, 1);
        return transform;
    }

    @Override
    protected final SegmentBuffer createLayout() {
        return new PlotArea(this.shape.getZOffset(), this.shape.getExtrusionHeight());
    }

    private ClipFilter buildEndPoint() {
        boolean perspective = this.shape.getProjectionType() == 1;
        Vector3D direction;
        // Projection type 1 aims from the anchor-shifted point toward the shape point, with z set
        // to the negated anchor z.
        if (perspective) {
            // x and y are viewpointOrigin minus (center + viewpoint). For example, an origin x of
            // 100, a center x of 40 and a viewpoint x of 10 give 50.
            direction = new Vector3D(Float.intBitsToFloat((int)this.shape.getViewpointOrigin()) - (Float.intBitsToFloat((int)this.shape.getCenter()) + this.shape.getViewpoint().getX()), FixedPoint.getY(this.shape.getViewpointOrigin()) - (FixedPoint.getY(this.shape.getCenter()) + this.shape.getViewpoint().getY()), -this.shape.getViewpoint().getZ());
        } else {
            float dx = 0.0F;
            float dy = 0.0F;
            if (this.shape.getObliqueAngle() != 0.0F) {
                // getObliqueAngle() is in degrees. The direction is a half-length vector at pi minus
                // that angle. For example, 90 gives dx ≈ 0 and dy = 0.5. When getObliqueAngle() is 0,
                // direction stays (0, 0, -1).
                float radians = (float)(Math.PI - Math.toRadians(this.shape.getObliqueAngle()));
                dx = (float)Math.cos(radians) / 2.0F;
                dy = (float)Math.sin(radians) / 2.0F;
            }

            // Both components are negated, so an angle of 90 yields about (0, -0.5, -1).
            direction = new Vector3D(-dx, -dy, -1.0D);
        }

        // The anchor is viewpointOrigin shifted by the viewpoint's x and y, with the viewpoint's z
        // as depth.
        return this.createGeometry(direction, new Vertex3D(Float.intBitsToFloat((int)this.shape.getViewpointOrigin()) + this.shape.getViewpoint().getX(), FixedPoint.getY(this.shape.getViewpointOrigin()) + this.shape.getViewpoint().getY(), this.shape.getViewpoint().getZ()));
    }

    private static Transform3D buildTransformFor(ShapeEffectParams properties) {
        Object transform;
        // Null properties yield a zero-angle transform.
        if (properties == null) {
            transform = Transform3D.fromAngle(0.0D);
        } else if (properties.getProjectionType() != 1) {
            transform = Transform3D.fromAngle(properties.getObliqueAngle());
        } else {
            Vertex3D anchor = new Vertex3D(properties.getViewpoint().getX(), properties.getViewpoint().getY(), properties.getViewpoint().getZ());
            transform = Transform3D.perspective(anchor, properties.getViewpointOrigin());
        }

        return (Transform3D)transform;
    }

    private static Transform3D buildMatrix(long origin, float angleX, float angleY, float angleZ) {
        Transform3D transform = new Transform3D();
        // Rotation is about the packed origin point; z is left untranslated.
        transform.translate(-Float.intBitsToFloat((int)origin), -FixedPoint.getY(origin), 0.0D);
        transform.rotate(angleX, angleY, angleZ);
        transform.translate(Float.intBitsToFloat((int)origin), FixedPoint.getY(origin), 0.0D);
        return transform;
    }

    /**
     * Called on every flushPending, and the result goes to setAxisRanges.
     */
    protected abstract ContentAppender createFillStyle();

    /**
     * Called only when getZOffset() + getExtrusionHeight() is non-zero.
     */
    protected abstract ShapeArranger createLineStyle();

    /**
     * Receives the direction and anchor computed in buildEndPoint.
     */
    protected abstract ClipFilter createGeometry(Vector3D direction, Vertex3D anchor);
}
