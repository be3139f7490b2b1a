/*
 * Builds a tree of Canvas2 containers that mirrors the visited canvas hierarchy and fills it with
 * path elements from a PlotRenderer writer configured from the layout style. Each visited canvas
 * pushes a child container carrying the source transform, and endVisit pops back to its parent, so
 * visits must come in balanced pairs. When rotation is needed, shape paths are first turned back
 * about the style origin, and markDirty turns the built elements forward again before adding them
 * to the current container.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.ImageElement;
import tika.words.internal.ImageSource;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedPoint;
import tika.words.internal.PathPoint;
import tika.words.internal.ShapeElement;
import tika.words.internal.Transform2;
import tika.words.internal.Vector3;

abstract class ShapeRenderer2 extends AbstractStyleProcessor {
    /**
     * Current container that receives built elements; null until the first canvas visit, which
     * roots it at result.
     */
    private Canvas2 path;
    /**
     * Evaluated once, after the superclass constructor has run: true only when the bottom margin
     * is nonzero and padding or spacing is nonzero. rotationApplied records that a shape was
     * turned back and still awaits the reverse rotation in markDirty.
     */
    private boolean needsRotation = !MathUtil.isZero(style.getBottomMargin())
            && (!MathUtil.isZero(style.getPadding()) || !MathUtil.isZero(style.getSpacing())), rotationApplied;
    /**
     * Set once any visited canvas reports a flip and never cleared here, so it affects every later
     * offset this renderer computes.
     */
    private boolean isFlipped;

    protected abstract LabelPlacer createOutline();

    protected abstract LineLayout createFill();

    protected abstract ClipPathFilter createSegment(Vector3 vector, PathPoint pathPoint);

    ShapeRenderer2(LayoutStyle style, int f) {
        super(style, f);
    }

    @Override
    public final void visit(Canvas2 shape) throws Exception {
        if (path == null) {
            path = result;
        }
        var element = new Canvas2();
        if (shape.isFlipped()) {
            isFlipped = true;
        }
        path.addChild(element);
        path = element;
        path.setTransform(shape.getTransform());
        super.visit(shape);
    }

    @Override
    public final void endVisit(Canvas2 shape) throws Exception {
        super.endVisit(shape);
        path = (Canvas2) path.getParent();
    }

    @Override
    public final void visit(ShapeElement shape) throws Exception {
        if (needsRotation) {
            // undo the rotation here, it is applied again in markDirty()
            shape.applyPath(buildRotationMatrix(-style.getBottomMargin()));
            rotationApplied = true;
        }
        super.visit(shape);
    }

    @Override
    public final void visit(ImageSource element) throws Exception {
        dirty = false;
        ((PlotRenderer) writer).setImage(
                NodeUtils.createImage(new ImageElement(element.getImageBytes(), 4), element.getBounds(), level)
        );
        ((PlotRenderer) writer).setMargin(style.getTopMargin());
        ((PlotRenderer) writer).setImageBounds(element.getBounds());
        super.visit(element);
    }

    @Override
    protected final void markDirty() throws Exception {
        // Outline, line styler and shadow clipper are installed only when the top and left margins
        // do not sum to zero; otherwise the writer keeps whatever it already had.
        if (style.getTopMargin() + style.getLeftMargin() != 0) {
            ((PlotRenderer) writer).setLabelPlacer(createOutline());
            ((PlotRenderer) writer).setLineStyler(new PathTranslator());
            ((PlotRenderer) writer).setClipper(buildShadowTransform());
        }
        // A negative vertical scale in the pending state flips the padding sign, e.g. padding 2
        // with scaleY -1 becomes -2.
        var padding = pendingState.getScaleY() < 0 ? -style.getPadding() : style.getPadding();
        var offset = computeOffset();
        ((PlotRenderer) writer).setOutline(createFill());
        ((PlotRenderer) writer).setFillStyle(buildCenterTransform(offset, padding, style.getSpacing(), style.getWidth()));
        var shadowPath = ((PlotRenderer) writer).buildPath(
                toTransform(style), style.getWeight(), style.getElevation()
        );
        if (shadowPath != null) {
            // The reverse rotation runs only if a shape was actually turned back since the last
            // build, and the flag is then cleared so it is not applied twice.
            if (needsRotation && rotationApplied) {
                // rotate the built elements back
                var matrix = buildRotationMatrix(style.getBottomMargin());
                for (var i = 0; i < shadowPath.length; i++) {
                    ((ShapeElement) shadowPath[i]).applyPath(matrix);
                }
                rotationApplied = false;
            }
            path.addElements(shadowPath);
        }
        pendingState.reset();
        super.markDirty();
    }

    private long computeOffset() {
        var offset = flag ? style.getOrigin() : pendingState.transform(style.getOrigin());
        // For flipped canvases this replaces the previous result: the raw origin is divided by
        // each pending scale, skipping zero scales, e.g. origin (10, 4) with scales 2 and -1 gives
        // (5, -4).
        if (isFlipped) {
            // the low 32 bits of the packed point hold the x value as float bits
            var x = Float.intBitsToFloat((int) style.getOrigin());
            var y = PackedPoint.unpackY(style.getOrigin());
            if (!MathUtil.isZero(pendingState.getScaleX())) {
                x /= pendingState.getScaleX();
            }
            if (!MathUtil.isZero(pendingState.getScaleY())) {
                y /= pendingState.getScaleY();
            }
            offset = PackedPoint.packFloats(x, y);
        }
        return offset;
    }

    private Matrix buildRotationMatrix(float angle) {
        // Rotates about the style origin by translating the origin to zero, rotating, then
        // translating back; callers pass the bottom margin negated to undo and positive to redo.
        var matrix = new Matrix();
        var x = Float.intBitsToFloat((int) style.getOrigin());
        var y = PackedPoint.unpackY(style.getOrigin());
        matrix.translate(-x, -y, 1);
        matrix.rotate(angle, 1);
        matrix.translate(x, y, 1);

        return matrix;
    }

    @Override
    protected final PathBuilder2 createWriter() {
        return new PlotRenderer(style.getTopMargin(), style.getLeftMargin());
    }

    private ClipPathFilter buildShadowTransform() {
        Vector3 light;
        // Index 1 takes the light direction from the offset point minus the origin shifted by the
        // border, with depth set to the negated border z.
        if (style.getIndex() == 1) {
            var dp = Float.intBitsToFloat((int) style.getOffset())
                    - (Float.intBitsToFloat((int) style.getOrigin()) + style.getBorder().getX());
            var dy = PackedPoint.unpackY(style.getOffset()) - (PackedPoint.unpackY(style.getOrigin()) + style.getBorder().getY());
            var depth = -style.getBorder().getZ();
            light = new Vector3(dp, dy, depth);
        } else {
            var lightX = 0f;
            var lightY = 0f;
            // Otherwise the right margin is an angle in degrees, e.g. 90 gives pi/2 and a light of
            // about (0, -0.5, -1); a zero margin gives (0, 0, -1).
            if (style.getRightMargin() != 0) {
                var angle = (float) (Math.PI - MathUtil.toRadians(style.getRightMargin()));
                lightX = ((float) Math.cos(angle) / 2);
                lightY = ((float) Math.sin(angle) / 2);
            }
            light = new Vector3(-lightX, -lightY, -1d);
        }
        return createSegment(light, new PathPoint(
                (Float.intBitsToFloat((int) style.getOffset()) + style.getBorder().getX()),
                 PackedPoint.unpackY(style.getOffset()) + style.getBorder().getY(),
                 style.getBorder().getZ()
             ));
    }

    private static Transform2 toTransform(LayoutStyle style) {
        // A null style yields a zero-angle transform, index 1 uses the border as an axis together
        // with the offset, and any other index rotates by the right margin.
        if (style == null) {
            return Transform2.fromAngle(0.0);
        } else if (style.getIndex() == 1) {
            return Transform2.fromAxis(new PathPoint(
                    style.getBorder().getX(),
                     style.getBorder().getY(),
                     style.getBorder().getZ()
                 ),
                style.getOffset());
        }
        return Transform2.fromAngle(style.getRightMargin());
    }

    private static Transform2 buildCenterTransform(long center, float padding, float spacing, float shape) {
        // Scales about the center point: x by padding, y by spacing and z by shape, with zero z
        // translation on both shifts.
        var transform = new Transform2();
        transform.translateBy(-Float.intBitsToFloat((int) center), -((float) PackedPoint.unpackY(center)), 0.0);
        transform.scale(padding, spacing, shape);
        transform.translateBy(Float.intBitsToFloat((int) center), (float) PackedPoint.unpackY(center), 0.0);
        return transform;
    }

}
