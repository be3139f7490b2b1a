/*
 * Builds the affine matrices that map a shape's internal coordinate space (origin, coord width and
 * height) onto its rendered size, rotation and flips, and maps points through them. The
 * constructor resolves the size, takes the base matrix, extra rotation and scale factors from the
 * affine parameters, then builds a local and a scaled matrix before deriving the scaled size and
 * position. When either wrap distance is nonzero, the shape is scaled uniformly, and points
 * flagged as past the width or height are shifted by a fit offset before a matrix maps them.
 * Static helpers build standalone matrices without an instance.
 */
package tika.words;

import tika.words.internal.AngleUtil;
import tika.words.internal.CommonUtil;
import tika.words.internal.Matrix;
import tika.words.internal.NumberUtil;
import tika.words.internal.PackedPoint;
import tika.words.internal.PackedSize;
import tika.words.internal.Rect;

final class ShapeTransform2
{
    /**
     * The call order below matters: initTransforms needs mSize, mExtent, mScaleX/mScaleY and the
     * wrap distances, and computePosition reads the mScaledSize that computeScaledSize writes.
     */
    ShapeTransform2(Shape shape, long size, AffineParams affine)
    {
        mShape = shape;

        // A zero packed size means none was given, so the shape's own packed size is used.
        mSize = (PackedSize.isZeroPacked(size) ? mShape.getSizePacked() : size);
        mBaseTransform = affine.getOrigin();

        // The affine scale factors are swapped when the shape's rotation rounds to an odd quarter
        // turn, so each factor applies to the axis it ends up on after rotation.
        final long rotatedSize = rotatedSize(mShape, affine.getScaleX(), affine.getScaleY());
        mScaleX = Float.intBitsToFloat((int) rotatedSize);
        mScaleY = PackedSize.unpackY(rotatedSize);

        // The affine offset is treated as an extra rotation angle, added to the shape's own
        // rotation in initTransforms and buildTransform.
        mRotationAngle = affine.getOffset();
        mFitMode = 0;

        mFitOffset = 0.0f;
        mLocalTransform = null;

        mCropLeft = shape.getWrapDistanceLeft();
        mCropRight = shape.getWrapDistanceRight();

        // With extrusion, the extent is the size less the light bounds on the axes that attributes
        // 1984 and 1985 switch on; without it, extent and size are the same.
        mExtent = mShape.hasExtrusion() ? subtractInsets(mShape, mSize) : mSize;

        initTransforms();
        computeScaledSize();
        computePosition();
    }

    /**
     * Only shifts a point when a wrap distance is nonzero; on each axis whose overflow flag is
     * set, it adds the stored position minus the coord extent. The result is re-packed as floats.
     */
    final long offsetPoint(long point, OverflowFlags flags)
    {
        float x = Float.intBitsToFloat((int) point);
        float y = PackedPoint.unpackY(point);

        long position = mPosition;

        if (mCropLeft != 0 || mCropRight != 0)
        {
            if (flags.isWidthExceeded())
                x += Float.intBitsToFloat((int) position) - mShape.getCoordWidthValue();
            if (flags.isHeightExceeded())
                y += PackedSize.unpackY(position) - mShape.getCoordHeightValue();
        }

        return PackedPoint.packFloats(x, y);
    }

    final long getScaledSize()
    {
        return mScaledSize;
    }

    final long getPosition()
    {
        return mPosition;
    }

    /**
     * Multiplies each axis of the resolved size by its scale factor, e.g. a 200 by 100 size with
     * scales 0.5 and 2 gives 100 by 200.
     */
    private void computeScaledSize()
    {
        mScaledSize = PackedSize.packFloats(
            mScaleX * Float.intBitsToFloat((int) mSize),
            mScaleY * PackedSize.unpackY(mSize));
    }

    /**
     * Without wrap distances, the position is simply the coord width and height. With them, it is
     * the scaled size divided per axis by computeScaledDimensions.
     */
    private void computePosition()
    {
        float offsetX = mShape.getCoordWidthValue();
        float offsetY = mShape.getCoordHeightValue();

        final boolean isCropped = (mCropLeft != 0 || mCropRight != 0);
        if (isCropped)
        {
            final long scaledSize = computeScaledDimensions();
            offsetX = Float.intBitsToFloat((int) mScaledSize) / Float.intBitsToFloat((int) scaledSize);
            offsetY = PackedSize.unpackY(mScaledSize) / PackedPoint.unpackY(scaledSize);
        }

        mPosition = PackedSize.packFloats(offsetX, offsetY);
    }

    /**
     * Returns the two factors packed as width then height, swapped when isSideways holds for the
     * shape's rotation.
     */
    static long rotatedSize(ShapeBase shape, float scaleX, float scaleY)
    {
        if (isSideways((float) shape.getRotation()))
            return PackedSize.packFloats(scaleY, scaleX);
        else
            return PackedSize.packFloats(scaleX, scaleY);
    }

    /**
     * Same swap as rotatedSize, but applied to an already packed size.
     */
    static long swapAxesIfRotated(ShapeBase shape, long size)
    {
        return isSideways((float) shape.getRotation())
            ? PackedSize.packFloats(PackedSize.unpackY(size), Float.intBitsToFloat((int) size))
            : size;
    }

    static boolean isSideways(float rotation)
    {
        final float rot = normalizeRotation(rotation);
        // An angle that normalizes to 100 rounds to 90, giving one quarter, which is odd, so the
        // shape counts as sideways. An angle that rounds to 0 or 180 gives an even count.
        int quarters = (int) rot / 90;
        return quarters % 2 != 0;
    }

    // Rounds the angle to the nearest multiple of 90 degrees.
    static float normalizeRotation(float angle)
    {
        return (float) AngleUtil.normalizeAngle((int) (AngleUtil.normalizeAngle(angle) + 45.0) / 90 * 90.0F);
    }

    final long computeScaledDimensions()
    {
        return computeScale(mShape, mSize, mScaleX, mScaleY);
    }

    /**
     * Divides the size by the coord extent per axis, then multiplies by the scale factors. A size
     * of 200 by 100 over coords of 100 by 100 gives 2 and 1.
     */
    private static long computeScale(ShapeBase shape, long size, float scaleX, float scaleY)
    {
        final int width = shape.getCoordWidthValue();
        final int height = shape.getCoordHeightValue();

        float offsetX = Float.intBitsToFloat((int) size) / width;
        float offsetY = PackedSize.unpackY(size) / height;

        // Only a Shape with a nonzero wrap distance is forced to a uniform ratio, so 2 and 1
        // become 1 and 1.
        if (shape instanceof Shape
            && (((Shape) shape).getWrapDistanceLeft() != 0 || ((Shape) shape).getWrapDistanceRight() != 0))
            offsetX = offsetY = Math.min(offsetX, offsetY);

        float x = offsetX * scaleX;
        float y = offsetY * scaleY;

        // A zero product is replaced by 1, so the ratio never comes back as zero and a later
        // division by it cannot divide by zero.
        x = (x == 0 ? 1 : x);
        y = (y == 0 ? 1 : y);

        return PackedPoint.packFloats(x, y);
    }

    /**
     * Points and flags are parallel arrays, indexed together. Points are overwritten in place,
     * first by the fit shift and then by the matrix.
     */
    final void applyToPoints(long[] points, OverflowFlags[] flags, boolean global)
    {
        if (isFitting())
            for (int i = 0; i < points.length; i++)
                points[i] = adjustForFit(points[i], flags[i]);

        // global chooses the scaled matrix, otherwise the local one.
        selectTransform(global).transformPoints(points);
    }

    final long mapPoint(long point, OverflowFlags flags, boolean global)
    {
        if (isFitting())
            point = adjustForFit(point, flags);

        return selectTransform(global).transformPoint(point);
    }

    /**
     * Fit mode 1 shifts x only for points flagged past the width; any other nonzero mode shifts y
     * only for points flagged past the height.
     */
    private long adjustForFit(long point, OverflowFlags flags)
    {
        float x = Float.intBitsToFloat((int) point);
        float y = PackedPoint.unpackY(point);

        if (mFitMode == 1)
        {
            if (flags.isWidthExceeded())
                x += mFitOffset;
        }
        else
        {
            if (flags.isHeightExceeded())
                y += mFitOffset;
        }

        return PackedPoint.packFloats(x, y);
    }

    private Matrix selectTransform(boolean global)
    {
        return global ? mScaledTransform : mLocalTransform;
    }

    // size holds the target width in its low 32 bits and the height in its high 32 bits, as integers.
    final Matrix buildTransform(long size, boolean reversed)
    {
        // The four corners of the coord rectangle, starting at the origin and running clockwise.
        long[] corners = new long[]{
            0,
            PackedPoint.packFloats(mShape.getCoordWidthValue(), 0),
            PackedPoint.packFloats(mShape.getCoordWidthValue(), mShape.getCoordHeightValue()),
            PackedPoint.packFloats(0, mShape.getCoordHeightValue())
        };

        // Corners go through the local matrix, with the fit shift applied first, so the bounds
        // reflect the shape's own rotation and flips.
        applyToPoints(corners, NodeUtils.getOverflowFlags(corners, mShape.getWrapDistanceLeft(), mShape.getWrapDistanceRight()), false);

        Rect bounds = CommonUtil.getBounds(corners);

        float x = bounds.getLeft();
        float y = bounds.getTop();

        float targetW = bounds.getWidth();
        float targetH = bounds.getHeight();

        // With bounds rotation, the target extent comes from the shape's own transformed size
        // rectangle instead of the mapped corners.
        if (mShape.hasBoundsRotation())
        {
            Rect rotated = mShape.transformBounds(
                new Rect(0, 0, Float.intBitsToFloat((int) mSize), PackedSize.unpackY(mSize)));
            targetW = rotated.getWidth();
            targetH = rotated.getHeight();
        }

        // The factors map the requested pixel size onto the target extent, e.g. a bounds width of
        // 300 with a requested width of 150 gives sx = 2. A zero requested dimension yields
        // infinity here.
        final float sx = targetW / (int) size;
        final float sy = targetH / (int) (size >>> 32);

        float scale = sx;
        float scaleOrthogonal = sy;

        // Keep the aspect ratio by using the larger factor on both axes.
        if (reversed)
        {
            if (sx > sy)
                scaleOrthogonal = sx;
            else
                scale = sy;
        }

        Matrix transform = new Matrix();
        transform.scale(scale, scaleOrthogonal, 0);

        // When rotating, the translation starts from the first mapped corner instead of the
        // bounds' top-left, because rotation moves the origin corner.
        double angle = mRotationAngle + mShape.getRotation();
        if (mShape.hasBoundsRotation() && angle != 0)
        {
            x = Float.intBitsToFloat((int) corners[0]);
            y = PackedPoint.unpackY(corners[0]);

            transform.rotate((float) angle, 1);
        }

        transform.translate(x, y, 1);

        return transform;
    }

    /**
     * Reduces each axis by the light bounds' width or height only where attribute 1984 (x) or 1985
     * (y) is set and nonzero. The size is returned unchanged when neither reduction applies.
     */
    private static long subtractInsets(Shape shape, long size)
    {
        Rect bounds = OoxmlPartWriter.shapeBoundsLight(shape);

        float insetX = 0;
        float insetY = 0;

        if (shape.getDirectShapeAttr(1984) != null
            && (int) shape.getDirectShapeAttr(1984) != 0)
            insetX = bounds.getWidth();
        if (shape.getDirectShapeAttr(1985) != null
            && (int) shape.getDirectShapeAttr(1985) != 0)
            insetY = bounds.getHeight();

        if (insetX == 0 && insetY == 0)
            return size;

        return PackedSize.packFloats(
            Float.intBitsToFloat((int) size) - insetX,
            PackedSize.unpackY(size) - insetY);
    }

    private void initTransforms()
    {
        final int x = mShape.getCoordOriginX();
        final int y = mShape.getCoordOriginY();
        final int w = mShape.getCoordWidthValue();
        final int h = mShape.getCoordHeightValue();

        // Starts at the center of the coord rectangle, which is the pivot for scaling, rotation
        // and flips.
        float offsetX = w * 0.5f;
        float offsetY = h * 0.5f;

        float scaleX = Float.intBitsToFloat((int) mSize) / w;
        float scaleY = PackedSize.unpackY(mSize) / h;

        final float angle = (float) mShape.getRotation();
        float smallScaleX = Float.intBitsToFloat((int) mExtent) / w;
        float smallScaleY = PackedSize.unpackY(mExtent) / h;

        final boolean extrude = (mCropLeft != 0 || mCropRight != 0);
        // With a nonzero wrap distance, both axes take the smaller ratio. The surplus on the
        // longer axis becomes mFitOffset, and the pivot moves by half of it.
        if (extrude)
        {
            if (scaleX > scaleY)
            {
                mFitMode = 1;
                // For coords of 100 by 100 and a size of 200 by 100, scaleX is 2 and scaleY is 1,
                // so mFitOffset = (2 - 1) * 100 = 100, and offsetX goes from 50 to 100.
                mFitOffset = (scaleX / scaleY - 1.0f) * w;
                offsetX += 0.5f * mFitOffset;
            }
            else
            {
                mFitMode = 2;
                mFitOffset = (scaleY / scaleX - 1.0f) * h;
                offsetY += 0.5f * mFitOffset;
            }
            scaleX = scaleY = Math.min(scaleX, scaleY);
            smallScaleX = scaleX;
            smallScaleY = scaleY;
        }

        // Moves the coord origin, then the pivot, to zero before any scaling.
        mLocalTransform = new Matrix();
        mLocalTransform.translate(-x, -y, 1);
        mLocalTransform.translate(-offsetX, -offsetY, 1);

        // The stroke inset scales only the local matrix, and the scaled matrix is copied from it
        // before that scaling, so the two share the translation and inset.
        applyStrokeInset();

        final float scaledX = scaleX * mScaleX;
        final float scaledY = scaleY * mScaleY;
        final float smallOffsetX = smallScaleX * mScaleX;
        final float smallOffsetY = smallScaleY * mScaleY;

        mScaledTransform = mLocalTransform.copy();

        mLocalTransform.scale(scaledX, scaledY, 1);
        mScaledTransform.scale(smallOffsetX, smallOffsetY, 1);

        mLocalTransform.rotate(angle, 1);
        // The scaled matrix rotates by the combined angle rounded to a quarter turn, while the
        // local one rotates by the exact shape angle and then the affine angle.
        mScaledTransform.rotate(normalizeRotation(angle + mRotationAngle), 1);

        applyFlipCode(mShape.getFlipOrientation(), mLocalTransform);

        applyFlipCode(mShape.getFlipOrientation(), mScaledTransform);
        mLocalTransform.rotate(mRotationAngle, 1);
        // Only the local matrix gets the flips accumulated from the shape and its ancestors, on
        // top of the shape's own flip.
        applyFlipOrientation(CommonUtil.safeCast(mShape.getParentNode(), ShapeBase.class), mLocalTransform);
        // Moves the pivot back to its scaled position, undoing the earlier centering translation.
        mLocalTransform.translate(offsetX * scaledX, offsetY * scaledY, 1);
        mScaledTransform.translate(offsetX * smallOffsetX, offsetY * smallOffsetY, 1);

        float padLeft = 0.0f;
        float padTop = 0.0f;

        final Rect pad = OoxmlPartWriter.shapeBoundsLight(mShape);
        // Negative left or top light bounds are pushed back to zero on the scaled matrix, again
        // only for axes whose attribute 1984 or 1985 is set.
        if (mShape.getDirectShapeAttr(1984) != null
            && (int) mShape.getDirectShapeAttr(1984) != 0)
            padLeft = (pad.getLeft() < 0 ? -pad.getLeft() : 0);
        if (mShape.getDirectShapeAttr(1985) != null
            && (int) mShape.getDirectShapeAttr(1985) != 0)
            padTop = (pad.getTop() < 0 ? -pad.getTop() : 0);

        mScaledTransform.translate(padLeft, padTop, 1);

        // Must run last, because it maps the pivot through the finished local matrix.
        computeOffset(scaleX, scaleY, offsetX, offsetY, x, y);
    }

    /**
     * Shrinks the local matrix by the stroke weight as a fraction of the size, rounded to two
     * places, e.g. a weight of 2 on a width of 200 gives 0.01, so x scales by 0.99.
     */
    private void applyStrokeInset()
    {
        if (mShape.getStroked() && mShape.getStroke() != null)
        {
            final double strokeWidth = mShape.getStroke().getWeight();
            float insetX = 0.0f;
            float insetY = 0.0f;

            if (mShape.getDirectShapeAttr(1984) != null
                && (int) mShape.getDirectShapeAttr(1984) != 0)
                insetX = (float) NumberUtil.round(strokeWidth / Float.intBitsToFloat((int) mSize), 2);

            if (mShape.getDirectShapeAttr(1985) != null
                && (int) mShape.getDirectShapeAttr(1985) != 0)
                insetY = (float) NumberUtil.round(strokeWidth / PackedSize.unpackY(mSize), 2);

            if (insetX != 0.0f || insetY != 0.0f)
                mLocalTransform.scale(1.0f - insetX, 1.0f - insetY, 1);
        }
    }

    // Difference between the center mapped through the base transform and through the local transform.
    private void computeOffset(float sx, float sy, float ox, float oy, float originX, float originY)
    {
        long[] centers = new long[]{PackedPoint.packFloats(ox, oy)};

        Matrix transform = new Matrix();
        transform.translate(-originX, -originY, 1);
        transform.scale(sx, sy, 1);

        // A nested shape is also shifted by its left and top, then by the base matrix.
        if (!mShape.isTopLevel())
            transform.translate((float) mShape.getLeft(), (float) mShape.getTop(), 1);

        transform.multiply(mBaseTransform, 1);
        transform.transformPoints(centers);

        long[] localCenters = new long[]{PackedPoint.packFloats(ox, oy)};
        mLocalTransform.transformPoints(localCenters);

        mOffset = PackedPoint.packFloats(
            Float.intBitsToFloat((int) centers[0]) - Float.intBitsToFloat((int) localCenters[0]),
            PackedPoint.unpackY(centers[0]) - PackedPoint.unpackY(localCenters[0]));
    }

    private static void applyFlipOrientation(ShapeBase shape, Matrix transform)
    {
        applyFlipCode(getCumulativeFlip(shape), transform);
    }

    /**
     * Codes 1 and 2 mirror x and y respectively, and 3 mirrors both. Any code outside 0 to 3
     * throws.
     */
    private static void applyFlipCode(int orientation, Matrix transform)
    {
        switch (orientation)
        {
            case 0:
                return;
            case 1:
                transform.scale(-1.0f, 1.0f, 1);
                return;
            case 2:
                transform.scale(1.0f, -1.0f, 1);
                return;
            case 3:
                transform.scale(-1.0f, -1.0f, 1);
                return;
            default:
                throw new IllegalStateException("Unknown flip orientation.");
        }
    }

    /**
     * XOR of each flip code from the shape up through ShapeBase ancestors. Flips on the same axis
     * cancel, so 1 and 1 give 0, while 1 and 2 give 3.
     */
    private static int getCumulativeFlip(ShapeBase shape)
    {
        int flip = 0;
        for (ShapeBase current = shape; current != null; current = CommonUtil.safeCast(current.getParentNode(), ShapeBase.class))
            flip ^= current.getFlipOrientation();
        return flip;
    }

    /**
     * Uses the shape's width and height, not its coord extent, as the pivot, and scales by the
     * affine factors swapped when the shape is sideways.
     */
    static Matrix buildShapeTransform(ShapeBase shape, AffineParams affine)
    {
        final int x = shape.getCoordOriginX();
        final int y = shape.getCoordOriginY();
        final float w = (float)shape.getWidth();
        final float h = (float)shape.getHeight();
        final float a = (float)shape.getRotation() + affine.getOffset();
        final float ox = 0.5f * w;
        final float oy = 0.5f * h;
        final long size = rotatedSize(shape, affine.getScaleX(), affine.getScaleY());

        Matrix transform = new Matrix();
        transform.translate(-x, -y, 1);
        transform.translate(-ox, -oy, 1);
        transform.scale(Float.intBitsToFloat((int) size), PackedSize.unpackY(size), 1);
        transform.rotate(a, 1);
        applyFlipOrientation(shape, transform);

        // An angle of 90 or 270 swaps the pivot's axes on the way back, but only for a shape that
        // is not inline, not inside a GroupShape, and whose wrap type is not 3.
        boolean swap = Math.abs(a % 180.0f) == 90.0f && !shape.isInline()
           && !(shape.getParentNode() instanceof GroupShape) && shape.getWrapType() != 3;
        final float xTranslate = swap ? oy : ox;
        final float yTranslate = swap ? ox : oy;
        transform.translate(xTranslate * Float.intBitsToFloat((int) size), yTranslate * PackedSize.unpackY(size), 1);

        return transform;
    }

    /**
     * Like initTransforms without fitting or insets. swapAxes trades the two scale ratios, and a
     * zero size falls back to the shape's own.
     */
    static Matrix buildInitialTransform(ShapeBase shape, long size, boolean swapAxes)
    {
        final int x = shape.getCoordOriginX();
        final int y = shape.getCoordOriginY();
        final int w = shape.getCoordWidthValue();
        final int h = shape.getCoordHeightValue();
        final float ox = 0.5f * w;
        final float oy = 0.5f * h;

        size = (PackedSize.isZeroPacked(size) ? shape.getSizePacked() : size);
        float scaleX = Float.intBitsToFloat((int) size) / w;
        float scaleY = PackedSize.unpackY(size) / h;

        if (swapAxes)
        {
            scaleX = PackedSize.unpackY(size) / h;
            scaleY = Float.intBitsToFloat((int) size) / w;
        }

        Matrix transform = new Matrix();
        transform.translate(-x, -y, 1);
        transform.translate(-ox, -oy, 1);
        transform.scale(scaleX, scaleY, 1);
        transform.rotate((float) shape.getRotation(), 1);
        applyFlipCode(shape.getFlipOrientation(), transform);
        transform.translate(ox * scaleX, oy * scaleY, 1);

        if (!shape.isTopLevel())
            transform.translate((float) shape.getLeft(), (float) shape.getTop(), 1);

        return transform;
    }

    final long getOffset()
    {
        return mOffset;
    }

    private boolean isFitting()
    {
        return mFitMode != 0;
    }

    final Shape getShape()
    {
        return mShape;
    }

    final Matrix getOuterTransform()
    {
        return mOuterTransform;
    }

    final void setOuterTransform(Matrix value)
    {
        mOuterTransform = value;
    }

    private final Shape mShape;

    /**
     * Set and read only through the accessors below.
     */
    private Matrix mOuterTransform;

    private long mSize = 0;
    private long mExtent = 0;
    private long mOffset = 0;
    private long mPosition = 0;
    private long mScaledSize = 0;

    /**
     * The affine scale factors after any swap for a sideways rotation.
     */
    private float mScaleX;
    private float mScaleY;

    private float mRotationAngle;

    /**
     * Wrap distances; a nonzero value on either side turns on uniform scaling and fitting.
     */
    private int mCropLeft;
    private int mCropRight;
    // 0 = no fitting, 1 = fit offset applies to x, 2 = fit offset applies to y.
    private int mFitMode;
    /**
     * The amount added on the fit axis, equal to the surplus of the larger ratio over the smaller
     * one, in coord units.
     */
    private float mFitOffset;

    /**
     * mBaseTransform is the affine origin, used only for the offset. mLocalTransform and
     * mScaledTransform are the two matrices that global selects between.
     */
    private Matrix mBaseTransform;
    private Matrix mLocalTransform;
    private Matrix mScaledTransform;
}
