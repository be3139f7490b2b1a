/*
 * Places a shape's points along the first path segment. prepare caches that path's length, bounds
 * and flatness and creates the box calculator, so it must run before visit, which stores the
 * visited shape's bounding box. transform then maps the box centre to a parameter along the path,
 * samples the path point and its tangent there, and moves, scales and rotates each vertex onto it.
 */
package tika.words;

import tika.words.internal.BoundsCalculator;
import tika.words.internal.CollectionUtil;
import tika.words.internal.GeometryPath;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeBuilder;
import tika.words.internal.ShapeElement;
import tika.words.internal.ShapeNode;

final class GradientTransform extends AbstractGeometryCopier
{
    /**
     * Invoked to allow an implementer to override the visit implementation of the source node.
     *
     * @param node The node to visit in this transform.
     */
    @Override
    public final void visit(ShapeElement node) throws Exception
    {
        shapeBox = boxCalculator.calculateBounds((ShapeNode)node);
        super.visit(node);
    }

    /**
     * Measures the first path segment before the points are transformed.
     */
    @Override
    protected final void prepare() throws Exception
    {
        boxCalculator = new ShapeBuilder();

        baseSize = PathLengthCalculator.measure(segments[0]);
        endBox = BoundsCalculator.calculatePath(segments[0]);

        flat = isUniform(segments[0]);
    }

    /**
     * Samples the path at t = 0, 0.5 and 1 only, so a path that bends between these samples can
     * still count as flat.
     */
    private boolean isUniform(GeometryPath source) throws Exception
    {
        long[] array = new long[3];
        for (int i = 0; i < 3; i++)
        {
            float t = ((float)i) * 0.5F;
            array[i] = this.interpolator.pointAt(source, t);
        }

        return CollectionUtil.areCollinear(array);
    }

    @Override
    protected final long transform(long vertex) throws Exception
    {
        GeometryPath source = this.segments[0];
        float targetSize = baseSize;

        // Example: a path 200 long over a range 100 wide gives ratio 2, and unless reversed the
        // branch below takes x from an interpolated base and resets ratio to 1.
        float ratio = (targetSize / this.range.getWidth());
        long referencePoint = PackedPoint.packFloats(
                this.shapeBox.getX() + (this.shapeBox.getWidth() / 2),
                this.shapeBox.getY() + (this.shapeBox.getHeight() / 2));
        long pt4 = referencePoint;
        if (ratio > 1 && !this.reversed)
        {
            // now interpolate
            float tmp = (targetSize - this.range.getWidth()) / (endBox.getWidth() - this.range.getWidth());
            //i.e. tmp = (50 - 40) / (100 - 40);
            float baseX = this.range.getX() - (tmp * (this.range.getX() - endBox.getX()));
            // The low 32 bits of a packed point hold x as float bits, so this keeps y and replaces
            // x with the centre's distance from baseX.
            pt4 = PackedPoint.packFloats(Float.intBitsToFloat((int)referencePoint) - baseX, PackedPoint.unpackY(referencePoint));
            ratio = 1;
        }

        // Example: ratio 0.5, centre x 40 and path length 50 give t = 40 * 0.5 / 50 = 0.4.
        float t = (Float.intBitsToFloat((int)pt4) * ratio) / targetSize;
        // Near the path end the second sample is taken 0.001 behind rather than ahead.
        int sign = t < 0.999F ? 1 : -1;
        long evalPoint = this.interpolator.pointAt(source, t);
        long rolledPoint = this.interpolator.pointAt(source, t +(sign * 0.001F));

        float slope = sign * (PackedPoint.unpackY(evalPoint) - PackedPoint.unpackY(rolledPoint));
        float angle = (float)MathUtil.toDegrees(Math.atan(slope / (Float.intBitsToFloat((int)evalPoint) - Float.intBitsToFloat((int)rolledPoint))));

        // Math.atan only returns angles between -90 and 90 degrees, so when the sign-adjusted x
        // difference is positive the angle is turned by 180.
        if ((sign * (Float.intBitsToFloat((int)evalPoint) - Float.intBitsToFloat((int)rolledPoint))) > 0)
            angle -= 180;

        Matrix transform = new Matrix();

        transform.translate(-(this.shapeBox.getX() + (this.shapeBox.getWidth() / 2)),
                -(this.range.getY() + (this.range.getHeight() / 2)), 1);
        if (this.reversed)
        {
            transform.scale(ratio, ratio, 1);
            transform.translate(0, (this.range.getHeight() / 2) * ratio, 1);
            transform.translate(Float.intBitsToFloat((int)evalPoint), PackedPoint.unpackY(evalPoint) - ((this.range.getHeight() / 2) * ratio), 1);
        }
        else
        {
            // The non-reversed case shrinks by a further 0.75 and offsets by the range Y when the
            // path is flat, or by the range bottom otherwise.
            ratio *= 0.75F;
            transform.scale(ratio, ratio, 1);
            transform.translate(0, (this.range.getY() + (this.range.getHeight() / 2)), 1);
            transform.translate(Float.intBitsToFloat((int)evalPoint), PackedPoint.unpackY(evalPoint) - (this.flat ? this.range.getY() : this.range.getBottom()), 1);
        }
        transform.rotateAt(angle, evalPoint, 1);

        return transform.transformPoint(vertex);
    }
    private boolean flat;

    // Length of the first path segment.
    private float baseSize;

    /**
     * Bounds of the first path, used as the far end of the interpolation when the path is longer
     * than the range.
     */
    private Rect endBox;

    private Rect shapeBox;

    private ShapeBuilder boxCalculator;
}
