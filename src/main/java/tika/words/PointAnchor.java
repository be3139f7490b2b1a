/*
 * Builds a shape transform of a given packed size centred on a fixed packed point and rotated by
 * the stored angle. The anchor is derived from that size and angle.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;

// Calculates the bounding rect of a shape centred on a point.

final class PointAnchor extends NodeAnchor {
    public PointAnchor(long baseX, Angle style) {
        this.baseX = baseX;
        this.style = style;
    }

    // See baseclass.

    @Override
    public final ShapeTransform getShape(long size) {
        var result = new ShapeTransform();
        result.setRotation(this.style);
        result.setWidth(CollectionUtil.toDouble(Float.intBitsToFloat((int)size)));
        result.setHeight(CollectionUtil.toDouble(PackedFloatPair.unpackY(size)));
        // Subtracting half the size centres the box: point (50, 40) with size 20x10 gives x 40 and
        // y 35.
        result.setX(CollectionUtil
            .toDouble(Float.intBitsToFloat((int)this.baseX) - Float.intBitsToFloat((int)size) / 2.0f));
        result.setY(CollectionUtil.toDouble(
            PackedPoint.unpackY(this.baseX) - PackedFloatPair.unpackY(size) / 2.0f));
        // The transform goes through rotateBounds with a fresh Geometry and the argument 2 before
        // it is returned.
        return ConnectorLayout.rotateBounds(new Geometry(), result, 2);
    }

    // See baseclass.

    @Override
    public final ShapeBounds getAnchor(long size) {
        return ShapeBounds.fromPacked(size, this.style);
    }

    private long baseX = 0;
    private Angle style;
}
