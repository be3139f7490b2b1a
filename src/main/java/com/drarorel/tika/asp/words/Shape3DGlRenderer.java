/*
 * Draws a prepared 3D shape (ChartSeriesOutput) with fixed-function OpenGL calls into an offscreen
 * square pbuffer and reads the frame back as an encoded image. A caller sets the transform,
 * painter and stage, then calls render. render creates or reuses the GL context, sets blending and
 * depth state, loads the given projection and model-view matrices, and applies the rotations and
 * the origin translation. It then draws back faces, side outlines, decorations and front faces
 * through the ShapeTextureFill painter, using a stencil mask when the front contours nest or are
 * concave. After the painter releases its texture, a textured pass draws stroked shapes, and the
 * pixels are read, saved and placed around the origin at a size scaled by the screen-size divisor.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BlendDestFactor;
import com.drarorel.tika.asp.words.internal.BlendSourceFactor;
import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.BufferAttribute;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ChartSeriesOutput;
import com.drarorel.tika.asp.words.internal.CompareFunction;
import com.drarorel.tika.asp.words.internal.Contour;
import com.drarorel.tika.asp.words.internal.ContourShape;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.GLContext;
import com.drarorel.tika.asp.words.internal.GLLight;
import com.drarorel.tika.asp.words.internal.GLMatrix;
import com.drarorel.tika.asp.words.internal.GLSurfaceView;
import com.drarorel.tika.asp.words.internal.ImageCanvasSource;
import com.drarorel.tika.asp.words.internal.LightIndex;
import com.drarorel.tika.asp.words.internal.Log;
import com.drarorel.tika.asp.words.internal.MatrixMode;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.OpenGLGraphicsContext;
import com.drarorel.tika.asp.words.internal.PbufferSurfaceView;
import com.drarorel.tika.asp.words.internal.PixelFormat;
import com.drarorel.tika.asp.words.internal.PixelType;
import com.drarorel.tika.asp.words.internal.PixelWriter;
import com.drarorel.tika.asp.words.internal.StencilOperation;
import com.drarorel.tika.asp.words.internal.SurfaceSettings;
import com.drarorel.tika.asp.words.internal.Vector3D;
import com.drarorel.tika.asp.words.ref.Ref;

import java.awt.GraphicsEnvironment;

/**
 * Renders a ChartSeriesOutput into an offscreen square GL surface and returns the pixels as an
 * image placed around origin. The GL context is shared through contextCache.
 */
final class Shape3DGlRenderer {
    /**
     * This is a packed point. The low 32 bits hold x as float bits, and y is read with
     * FixedPoint.getY. It sets both the scene translation and the image placement.
     */
    private long origin = 0L;

    private float rotationX = 0.0F;

    private float rotationY = 0.0F;

    private float rotationZ = 0.0F;

    /**
     * RGBA clear color: white with zero alpha.
     */
    private float[] clearColor = {1.0F, 1.0F, 1.0F, 0.0F};

    /**
     * Side of the square surface and bitmap in pixels. updateSize sets it together with
     * scaleDivisor on every render.
     */
    private int width;

    private int scaleDivisor;

    /**
     * Holds the GL context under the key OpenGLGraphicsContext, so later renders that share this
     * map reuse it.
     */
    private EndMarkerMap<Object> contextCache;

    private ShapeTextureFill painter;

    /**
     * Receives onReset during setup, then onStart and onExit around the fill passes.
     */
    private StateHandler stage;

    /**
     * Used negated as the z translation, and also as the base depth of interior shapes in
     * computeDepth.
     */
    private float offset;

    /**
     * Selects the styles that bypass the stencil path in needsOutline.
     */
    private int styleCode = 0;

    /**
     * Variant 1 sends decorations through drawWithNeighbors.
     */
    private int variant = 0;

    Shape3DGlRenderer(EndMarkerMap<Object> contextCache, int styleCode, int variant) {
        this.contextCache = contextCache;
        this.styleCode = styleCode;
        this.variant = variant;
    }

    /**
     * Call this before render. Otherwise origin is 0 and every rotation and the offset stay 0.
     */
    final void setTransform(long origin, float rotationX, float rotationY, float rotationZ, float offset) {
        this.origin = origin;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.rotationZ = rotationZ;
        this.offset = offset;
    }

    /**
     * painter and stage have no default, and render dereferences both, so they must be set before
     * it.
     */
    final void setPainter(ShapeTextureFill painter) {
        this.painter = painter;
    }

    final void setStage(StateHandler stage) {
        this.stage = stage;
    }

    /**
     * Steps run in a fixed order. Matrices are loaded before rotations, and the push comes before
     * the translation, so popMatrix undoes only the translation. Front shapes must hold at least
     * one shape.
     */
    final ImageCanvasSource render(GLMatrix projection, GLMatrix modelView, ChartSeriesOutput t) throws Exception {
        initContext();
        setupGlState();
        loadProjection(projection);
        loadModelView(modelView);
        applyRotations();
        GLLight.pushMatrix();
        translateToOrigin();
        this.stage.onStart();
        // Only the first front shape decides between the masked and unmasked paths for all the
        // front shapes.
        if (needsOutline(t.getFrontShapes()[0])) {
            drawMasked(t);
        } else {
            drawLayers(t);
        }
        this.stage.onExit();
        // The painter finishes its frame before the textured primitives go on top of the fills.
        this.painter.releaseTexture();
        drawPrimitives(t);
        // Pops the matrix pushed before translateToOrigin, leaving the rotated model-view current.
        GLLight.popMatrix();
        // Flush and finish come before captureImage so that readPixels sees the completed frame.
        GLLight.flush();
        GLLight.finish();
        return captureImage();
    }

    private void drawPrimitives(ChartSeriesOutput t) {
        // This pass follows the fill order (back, sides, front), but decorations get no textured
        // pass here.
        if (t.hasBackSide()) {
            drawShapes(t.getBackShapes());
            // Side shapes get a textured pass only while the count is below 45.
            if (t.getCount() < 45) {
                drawShapes(t.getSideShapes());
            }
        }
        drawShapes(t.getFrontShapes());
    }

    private void drawShapes(ContourShape[] shapes) {
        for (int i = 0; i < shapes.length; i++) {
            ContourShape shape = shapes[i];
            // Textured layers use level + 1, so they sit one depth step (1000) in front of fills
            // of the same level.
            float depth = computeDepth(shape.getLayer() + 1, i, shapes.length);
            // Shapes without a stroke are skipped entirely in this pass.
            if (shape.getStroke() != null) {
                for (Contour contour : shape.getContours()) {
                    ShapeTextureFill.drawPolyline(shape.getStroke(), shape.getNormal(), contour, depth);
                }
            }
        }
    }

    /**
     * Interior shapes (neither first nor last) are moved to offset + 150 when offset is positive.
     * Otherwise depth is count * 1000. For example, level 2 gives 2000, and a middle shape with
     * offset 10 gives 160.
     */
    private float computeDepth(int count, int index, int total) {
        float depth = count * 1000.0F;
        // With one or two shapes there is no interior index, so the offset never applies.
        if (index > 0 && index < total - 1 && this.offset > 0.0F) {
            depth = this.offset + 150.0F;
        }
        return depth;
    }

    /**
     * The unmasked order is back faces, side outlines, decorations, then front faces. drawMasked
     * keeps the same order between its two stencil passes.
     */
    private void drawLayers(ChartSeriesOutput t) throws Exception {
        if (t.hasBackSide()) {
            drawFills(t.getBackShapes(), t.getBackNormal());
            drawOutlines(t.getSideShapes());
        }
        drawDecorations(t);
        // Front faces use the shared front normal rather than each shape's own normal.
        drawFills(t.getFrontShapes(), t.getFrontNormal());
    }

    private void drawMasked(ChartSeriesOutput t) throws Exception {
        ContourShape[] shapes = t.getFrontShapes();
        Vector3D sz = t.getFrontNormal();
        // First pass only marks the front faces in the stencil buffer
        GLLight.enable(LightIndex.STENCIL_TEST);
        GLLight.clearStencil(0);
        // color, depth and stencil buffers
        GLLight.clear(17664);
        // ALWAYS with reference and mask 0 lets every fragment through, so only the stencil
        // operation matters.
        GLLight.stencilFunc(CompareFunction.ALWAYS, 0, 0);
        // Every fragment that reaches the depth test increments the stencil, whether it passes or
        // fails, so overlapping fronts count up.
        GLLight.stencilOp(StencilOperation.KEEP, StencilOperation.INCR, StencilOperation.INCR);
        // This pass also writes color and depth, and the following clear discards both.
        drawFills(shapes, sz);
        // The next clear leaves the stencil buffer alone, so the marks from the first pass survive
        // into the second.
        GLLight.disable(LightIndex.STENCIL_TEST);
        // color and depth buffers
        GLLight.clear(16640);
        if (t.hasBackSide()) {
            drawFills(t.getBackShapes(), t.getBackNormal());
            drawOutlines(t.getSideShapes());
        }
        drawDecorations(t);
        // Second pass draws the front faces where the stencil was marked once
        GLLight.enable(LightIndex.STENCIL_TEST);
        // With mask 1 only the lowest stencil bit is compared. Odd counts (1, 3, and so on) pass,
        // and even counts do not.
        GLLight.stencilFunc(CompareFunction.EQUAL, 1, 1);
        // KEEP on every outcome leaves the marks unchanged, so the odd/even mask is the same for
        // every front shape drawn.
        GLLight.stencilOp(StencilOperation.KEEP, StencilOperation.KEEP, StencilOperation.KEEP);
        drawFills(shapes, sz);
        // Stencil testing is switched off so that the textured pass after onExit draws without the
        // mask.
        GLLight.disable(LightIndex.STENCIL_TEST);
    }

    private void drawOutlines(ContourShape[] shapes) throws Exception {
        // A null array draws nothing; drawFills has no such check.
        if (shapes == null) {
            return;
        }
        // An array of exactly 82 shapes is drawn as a closed ring, where each shape also gets its
        // neighbours' normals.
        if (shapes.length == 82) {
            drawLoopedOutlines(shapes);
            return;
        }
        for (int i = 0; i < shapes.length; i++) {
            ContourShape shape = shapes[i];
            for (int j = 0; j < shape.getCount(); j++) {
                // Outline shapes use each shape's own normal and depth 0.
                this.painter.draw(shape.getFill(), shape.getNormal(), shape.getContour(j), 0.0F);
            }
        }
    }

    /**
     * Neighbours wrap around: the first shape's previous is the last, and the last shape's next is
     * the first. This needs at least two shapes.
     */
    private void drawLoopedOutlines(ContourShape[] shapes) throws Exception {
        // Only arrays of exactly 82 shapes arrive here, so index + 1 and index - 1 always exist at
        // the ends.
        int last = shapes.length - 1;
        for (int index = 0; index < shapes.length; index++) {
            ContourShape shape = shapes[index];
            Vector3D prev = null;
            Vector3D next = null;
            // With 82 shapes, index 0 gets shapes 81 and 1, index 81 gets 80 and 0, and index 5
            // gets 4 and 6.
            if (index == 0) {
                prev = shapes[last].getNormal();
                next = shapes[index + 1].getNormal();
            }
            if (index == last) {
                prev = shapes[index - 1].getNormal();
                next = shapes[0].getNormal();
            }
            if (index != 0 && index != last) {
                prev = shapes[index - 1].getNormal();
                next = shapes[index + 1].getNormal();
            }
            for (int itemIndex = 0; itemIndex < shape.getCount(); itemIndex++) {
                this.painter.drawWithEdges(shape.getFill(), shape.getNormal(), shape.getContour(itemIndex),
                        0.0F, prev, next);
            }
        }
    }

    private void drawFills(ContourShape[] shapes, Vector3D sz) throws Exception {
        for (int i = 0; i < shapes.length; i++) {
            ContourShape shape = shapes[i];
            // Fills use the shape's level itself, one depth step behind the textured pass at level
            // + 1.
            float depth = computeDepth(shape.getLayer(), i, shapes.length);
            for (Contour contour : shape.getContours()) {
                this.painter.draw(shape.getFill(), sz, contour, depth);
            }
        }
    }

    private void drawDecorations(ChartSeriesOutput t) throws Exception {
        if (!t.hasDecorations()) {
            return;
        }
        // Only variant 1 draws decorations with neighbour normals.
        if (this.variant == 1) {
            drawWithNeighbors(t, 12);
        } else {
            drawOutlines(t.getDecorationShapes());
        }
    }

    /**
     * Decoration shapes are split into bands, one for each contour of the first front shape, sized
     * by that contour's point count. For a count of 4, indices 4 through 43 get the shapes 4
     * before and 4 after as prev and next.
     */
    private void drawWithNeighbors(ChartSeriesOutput t, int interval) throws Exception {
        int groupIndex = 0;
        ContourShape group = t.getFrontShapes()[0];
        // groupIndex counts the front contours used so far; contour 0 supplies the first band.
        groupIndex++;
        int groupCount = group.getContour(0).getCount();
        int groupStart = groupCount;
        // For a count n the band covers [n, 11n), leaving n shapes before it and n after it for
        // prev and next.
        int groupEnd = groupCount * 12 - groupCount;
        ContourShape[] shapes = t.getDecorationShapes();
        for (int index = 0; index < shapes.length; index++) {
            ContourShape shape = shapes[index];
            Vector3D prev = null;
            Vector3D next = null;
            // Move to the next contour's band once the index passes the current band's end, but
            // only while front contours remain.
            if (index > groupEnd && groupIndex < group.getCount()) {
                groupStart = groupEnd + groupCount;
                groupCount = group.getContour(groupIndex).getCount();
                groupEnd = groupStart + groupCount * 12 - groupCount;
                groupIndex++;
            }
            // Shapes outside a band are drawn with null neighbours.
            if (index >= groupStart && index < groupEnd) {
                // Neighbours lie one band count away in each direction. For example, with a count
                // of 4, index 10 uses shapes 6 and 14.
                prev = shapes[index - groupCount].getNormal();
                next = shapes[index + groupCount].getNormal();
            }
            for (int j = 0; j < shape.getCount(); j++) {
                this.painter.drawEdges(shape.getFill(), shape.getNormal(), shape.getContour(j), prev, next);
            }
        }
    }

    /**
     * Styles 2, 3, 96 and 106 never use the stencil path. Otherwise, an empty shape returns false.
     */
    private boolean needsOutline(ContourShape t) {
        switch (this.styleCode) {
            case 2:
            case 3:
            case 96:
            case 106:
                return false;
            default:
                for (int i = 0; i < t.getCount(); i++) {
                    Contour t2 = t.getContour(i);
                    // A later contour whose first point lies inside contour 0 forces the stencil
                    // path. So does any non-convex contour with more than two points.
                    if (i <= 0 || !NodeUtils.isInside(t2.getVertex(0), t.getContour(0))) {
                        // Contours with two points or fewer never count as concave here.
                        if (!NodeUtils.isConvex(t2) && t2.getCount() > 2) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                }
                return false;
        }
    }

    private void initContext() {
        updateSize();
        OpenGLGraphicsContext zz;
        // The context is created and made current only when none is cached under this key.
        if ((zz = (OpenGLGraphicsContext) this.contextCache.get("OpenGLGraphicsContext")) == null) {
            BufferAttribute bufferAttribute = new BufferAttribute(32, 16, 8);
            GLSurfaceView surfaceView = new PbufferSurfaceView(this.width, this.width, "", bufferAttribute,
                    new SurfaceSettings());
            GLContext glContext = new GLContext(bufferAttribute, surfaceView.getNativeSurface());
            glContext.makeCurrent();
            this.contextCache.put("OpenGLGraphicsContext", glContext);
        }
    }

    private void updateSize() {
        // The width and scaleDivisor are chosen together. The surface is square, width by width.
        if (isLargeScreen()) {
            this.width = 1045;
            this.scaleDivisor = 325;
        } else {
            this.width = 600;
            this.scaleDivisor = 187;
        }
    }

    /**
     * Any failure here, such as a headless environment, is logged and falls back to the small
     * size.
     */
    private static boolean isLargeScreen() {
        try {
            // This uses the usable window height, not the full screen; a height of 1080 or more
            // counts as large.
            return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getHeight() >= 1080.0D;
        } catch (Exception e) {
            Log.error(e);
            return false;
        }
    }

    private void setupGlState() {
        GLLight.enable(LightIndex.NORMALIZE);
        GLLight.enable(LightIndex.BLEND);
        // Standard alpha blending is used, so the clear alpha of 0 leaves the background
        // transparent.
        GLLight.blendFunc(BlendSourceFactor.SRC_ALPHA, BlendDestFactor.ONE_MINUS_SRC_ALPHA);
        GLLight.enable(LightIndex.DEPTH_TEST);
        this.stage.onReset();
        GLLight.clearColor(this.clearColor[0], this.clearColor[1], this.clearColor[2], this.clearColor[3]);
        // color and depth buffers
        GLLight.clear(16640);
    }

    private static void loadProjection(GLMatrix projection) {
        // The projection is loaded here, and loadModelView then leaves MODELVIEW current for the
        // rotations and translation that follow.
        GLLight.matrixMode(MatrixMode.PROJECTION);
        GLLight.loadIdentity();
        Ref ref = new Ref(projection);
        GLLight.loadMatrix(ref);
        ref.get();
    }

    private static void loadModelView(GLMatrix modelView) {
        GLLight.matrixMode(MatrixMode.MODELVIEW);
        GLLight.loadIdentity();
        Ref ref = new Ref(modelView);
        GLLight.loadMatrix(ref);
        ref.get();
    }

    /**
     * Rotations do not commute, so swapping the Z, X, Y order changes the result.
     */
    private void applyRotations() {
        GLLight.rotate(this.rotationZ, 0.0F, 0.0F, 1.0F);
        GLLight.rotate(this.rotationX, 1.0F, 0.0F, 0.0F);
        GLLight.rotate(this.rotationY, 0.0F, 1.0F, 0.0F);
    }

    /**
     * The low 32 bits of origin hold the x value as float bits. Both coordinates are rounded up
     * before the negation.
     */
    private void translateToOrigin() {
        // z is translated by -offset. For an x of 3.2, ceil gives 4 and the translation is -4.
        GLLight.translate(-((float) Math.ceil(Float.intBitsToFloat((int) this.origin))),
                -((float) Math.ceil(FixedPoint.getY(this.origin))), -this.offset);
    }

    private ImageCanvasSource captureImage() throws Exception {
        if (GLContext.getCurrent() == null) {
            // Reading pixels needs a current context; without one, render stops here before any
            // bitmap is made.
            throw new NullPointerException("OpenGL graphics context cannot be null.");
        }
        // Integer division applies after the truncation. With a divisor of 325, a larger
        // coordinate of 1000 gives 3, and anything under 325 gives 0 (a 0-by-0 size).
        int scale = (int) Math.max(Float.intBitsToFloat((int) this.origin), FixedPoint.getY(this.origin)) / this.scaleDivisor;
        Bitmap bitmap = new Bitmap(this.width, this.width);
        int scaledWidth;
        int scaledHeight;
        byte[] bytes;
        try {
            PixelWriter writer = bitmap.getPixelWriter();
            // Reads the whole width-by-width frame from the lower-left corner as RGBA bytes into
            // the bitmap's buffer.
            GLLight.readPixels(0, 0, bitmap.getWidth(), bitmap.getHeight(), PixelFormat.RGBA, PixelType.UNSIGNED_BYTE,
                    writer.getBuffer());
            // The output size is the surface size times the integer scale, for example 600 * 2 =
            // 1200. A scale of 0 makes both sizes 0.
            scaledWidth = bitmap.getWidth() * scale;
            scaledHeight = bitmap.getHeight() * scale;
            ByteBuffer2 buffer = new ByteBuffer2();
            try {
                // The frame is encoded in memory, and only the byte array leaves this block.
                bitmap.save(buffer, 6);
                bytes = buffer.toByteArray();
            } finally {
                buffer.close();
            }
        } finally {
            // The bitmap is disposed even if the read or the save throws.
            bitmap.dispose();
        }
        // The image is centred on origin. With a width of 600 and a scale of 2, an x of 800 gives
        // a left edge of 200.
        return new ImageCanvasSource(
                FixedPoint.pack(Float.intBitsToFloat((int) this.origin) - scaledWidth / 2.0F,
                        FixedPoint.getY(this.origin) - scaledHeight / 2.0F),
                FloatUtil.packFloats(scaledWidth, scaledHeight), bytes);
    }
}
