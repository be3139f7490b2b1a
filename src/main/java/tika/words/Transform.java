/*
 * Tracks the combined transform of one shape inside nested groups. deriveChild merges a parent
 * Transform with a child's ShapeTransform and carries over the parent's translation, size offsets,
 * flip signs and skew in a fixed order. The base ShapeTransform is read for rotation, scale and
 * flips. The working one, started from base.copy(), absorbs the parent's translation and scale.
 * transformPath and computeBounds then turn the stored values into matrices.
 */
package tika.words;

import tika.words.internal.Matrix;
import tika.words.internal.PackedPoint;

final class Transform {
    Transform() {
        this(new ShapeTransform());
    }

    private Transform(ShapeTransform base) {
        this.baseMatrix = base;
        this.matrix = base.copy();
    }

    private double scaleX = 1.0D;

    /**
     * Translates by the distance from the base centre to the point where the current centre lands
     * after basePath. It then adds the offset from the cached centre to the base centre.
     */
    final Matrix computeBounds() {
        long baseCenter = getBaseMatrix().getPackedCenter();
        long currentCenter = getCurrentMatrix().getPackedCenter();
        currentCenter = this.basePath.transformPacked(currentCenter);
        Matrix group = new Matrix();
        // The low 32 bits of a packed point hold the x coordinate as float bits.
        group.setTranslation(
                Float.intBitsToFloat((int) currentCenter) - Float.intBitsToFloat((int) baseCenter),
                PackedPoint.unpackY(currentCenter) - PackedPoint.unpackY(baseCenter));
        float xWorld = Float.intBitsToFloat((int) getBaseMatrix().getCachedCenter());
        float yWorld = PackedPoint.unpackY(getBaseMatrix().getCachedCenter());
        group.translate(
                Float.intBitsToFloat((int) baseCenter) - xWorld,
                PackedPoint.unpackY(baseCenter) - yWorld, 1);
        return group;
    }

    /**
     * The steps run in order. First the cached centre moves toward the origin, divided by width
     * and height. Next come a scale by the inherited offsets times the size, then the signed
     * scaleX and scaleY, which mirror flipped axes, then an optional skew by the tangent of skew,
     * and finally a move back to the cached centre.
     */
    final Matrix transformPath(float width, float height, boolean includeSkew) {
        Matrix path = new Matrix();
        float xWorld = Float.intBitsToFloat((int) getBaseMatrix().getCachedCenter());
        float yWorld = PackedPoint.unpackY(getBaseMatrix().getCachedCenter());
        path.translate(-xWorld / width, -yWorld / height, 1);
        path.scale((float) (this.offsetX * width), (float) (this.offsetY * height), 1);
        path.scale((float) this.scaleX, (float) this.scaleY, 1);
        if (includeSkew)
            path.skewX((float) tika.words.internal.MathUtil.tangent(this.skew), 1);
        path.translate(xWorld, yWorld, 1);
        return path;
    }

    /**
     * Order matters here. updatePath reads this.offsetX and this.offsetY, so inheritScale must run
     * before it. inheritFlip builds basePath from the working matrix only after inheritTranslation
     * has moved and scaled that matrix.
     */
    final Transform deriveChild(ShapeTransform child) {
        Transform derived = new Transform(child);
        derived.inheritTranslation(this);
        derived.inheritScale(this);
        derived.updatePath();
        derived.inheritFlip(this);
        return derived;
    }

    private void inheritScale(Transform parent) {
        boolean isTranspose = isQuarterTurn(getBaseMatrix().getRotation());
        // A rotation inside a quarter-turn band swaps the axes. With parent offsets (2, 3), base
        // scale (1, 1) and a 90 degree rotation, the child gets offsets (3, 2).
        if (isTranspose) {
            this.offsetX = parent.offsetY * getBaseMatrix().getScaleX();
            this.offsetY = parent.offsetX * getBaseMatrix().getScaleY();
        } else {
            this.offsetX = parent.offsetX * getBaseMatrix().getScaleX();
            this.offsetY = parent.offsetY * getBaseMatrix().getScaleY();
        }
    }

    private void inheritTranslation(Transform parent) {
        long center = getCurrentMatrix().getPackedCenter();
        long parentCenter = parent.renderedPath.transformPacked(center);
        ShapeTransform matrixx = getCurrentMatrix();
        matrixx.translate(
                Float.intBitsToFloat((int) parentCenter) - Float.intBitsToFloat((int) center),
                PackedPoint.unpackY(parentCenter) - PackedPoint.unpackY(center));
        boolean isTranspose = isQuarterTurn(getBaseMatrix().getRotation());
        if (isTranspose) {
            getCurrentMatrix().scale(parent.offsetY, parent.offsetX);
        } else {
            getCurrentMatrix().scale(parent.offsetX, parent.offsetY);
        }
    }

    /**
     * True for degrees in [45, 135) or [225, 315). So 90 and 270 pass while 44.9, 180 and 315 do
     * not, and any value below 0 or at 360 and above also gives false.
     */
    private static boolean isQuarterTurn(Angle rotation) {
        double degrees = rotation.toDegrees();
        return ((degrees >= 45.0D && degrees < 135.0D) || (degrees >= 225.0D && degrees < 315.0D));
    }

    private void inheritFlip(Transform parent) {
        tika.words.internal.Matrix childElasticPath = getCurrentMatrix().buildMatrix();
        this.basePath = parent.basePath.copy();
        this.basePath.multiply(childElasticPath, 0);
        int flipOrientation = getBaseMatrix().getFlipOrientation();
        // Orientation 1 sets isFlipH, 2 sets isFlipV, 3 sets both, and any other value sets
        // neither.
        boolean isFlipH = (flipOrientation == 1 || flipOrientation == 3);
        boolean isFlipV = (flipOrientation == 2 || flipOrientation == 3);
        // Multiplying by the parent's scale signs reverses the rotation under a single-axis
        // mirror. With parent scales (-1, 1), a rotation of pi/2 adds -pi/2 to skew, while scales
        // (-1, -1) keep +pi/2.
        double rotationContribution = getBaseMatrix().getRotation().toRadians() * parent.scaleX * parent.scaleY;
        this.skew = parent.skew + rotationContribution;
        this.scaleX = parent.scaleX * (isFlipH ? -1.0D : 1.0D);
        this.scaleY = parent.scaleY * (isFlipV ? -1.0D : 1.0D);
    }

    /**
     * Only a working matrix that is a TextTransform gets a new renderedPath. Otherwise
     * renderedPath keeps its initial new Matrix and commitLayout is not called. The base matrix is
     * cast as well, so it must also be a TextTransform in that case.
     */
    private void updatePath() {
        ShapeTransform current;
        if (!((current = getCurrentMatrix()) instanceof TextTransform))
            return;
        TextTransform state = (TextTransform) current;
        TextTransform original = (TextTransform) getBaseMatrix();
        float deltaX = Float.intBitsToFloat((int) state.getPackedOffset()) - Float.intBitsToFloat((int) original.getPackedOffset());
        float deltaY = PackedPoint.unpackY(state.getPackedOffset()) - PackedPoint.unpackY(original.getPackedOffset());
        this.renderedPath = state.layoutPath(this.offsetX, this.offsetY);
        this.renderedPath.translate(deltaX, deltaY, 0);
        state.commitLayout();
    }

    final double getScaleX() {
        return this.scaleX;
    }

    final void setScaleX(double value) {
        this.scaleX = value;
    }

    private double scaleY = 1.0D;

    final double getScaleY() {
        return this.scaleY;
    }

    final void setScaleY(double value) {
        this.scaleY = value;
    }

    private Matrix basePath = new Matrix();

    private double skew;

    final double getSkew() {
        return this.skew;
    }

    final void setSkew(double value) {
        this.skew = value;
    }

    private Matrix renderedPath = new Matrix();

    private ShapeTransform baseMatrix;

    private ShapeTransform getBaseMatrix() {
        if (this.baseMatrix == null)
            this.baseMatrix = new ShapeTransform();
        return this.baseMatrix;
    }

    private ShapeTransform matrix;

    private ShapeTransform getCurrentMatrix() {
        if (this.matrix == null)
            this.matrix = new ShapeTransform();
        return this.matrix;
    }

    private double offsetX = 1.0D;

    private double offsetY = 1.0D;
}
