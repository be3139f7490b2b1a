/*
 * Supplies the horizontal variant of the axial fill: a rotated, rescaled matrix and a brush whose
 * colour order follows the points' x direction.
 */
package tika.words.internal;

/**
 * A horizontal gradient fill handler.
 */
final class HorizontalGradientFill extends AxialGradientFill {

    @Override
    protected final Matrix createTransform(final Rect bounds) {

        // Moves the rect's origin to zero, rotates by 90, shifts right by the width, scales x by
        // height/width and y by width/height, then moves back; a 40 by 10 rect gives scales of
        // 0.25 and 4.
        final Matrix m = new Matrix();
        m.translate(-Float.intBitsToFloat((int) bounds.getOrigin()), -PackedPoint.unpackY(bounds.getOrigin()), 1);
        m.rotate(90F, 1);
        m.translate(bounds.getWidth(), 0, 1);
        m.scale(bounds.getHeight() / bounds.getWidth(), bounds.getWidth() / bounds.getHeight(), 1);
        m.translate(Float.intBitsToFloat((int) bounds.getOrigin()), PackedPoint.unpackY(bounds.getOrigin()), 1);
        return m;
    }

    @Override
    protected final RectShape createBrush(
        final long p1,
        final long p2,
        final ColorValue c1,
        final ColorValue c2) {

        final Rect bounds = Rect.of(Float.intBitsToFloat((int) p1), PackedPoint.unpackY(p1), Float.intBitsToFloat((int) p2), PackedPoint.unpackY(p2));
        // A width of zero or less swaps the two colours.
        final ColorValue startColor = bounds.getWidth() > 0 ? c1 : c2;
        final ColorValue endColor = bounds.getWidth() > 0 ? c2 : c1;
        return new RectShape(MathUtil.normalize(bounds), startColor, endColor);
    }
}
