/*
 * Supplies the vertical variant of the axial fill: a default matrix and a brush whose colour order
 * follows the points' y direction.
 */
package tika.words.internal;

/**
 * A vertical gradient fill handler.
 */
final class VerticalGradientFill extends AxialGradientFill {

    @Override
    protected final Matrix createTransform(final Rect bounds) {
        // Unlike the horizontal variant, no rotation or rescale is applied.
        return new Matrix();
    }

    @Override
    protected final RectShape createBrush(
        final long p1,
        final long p2,
        final ColorValue c1,
        final ColorValue c2) {

        final Rect bounds = Rect.of(Float.intBitsToFloat((int) p1), PackedPoint.unpackY(p1), Float.intBitsToFloat((int) p2), PackedPoint.unpackY(p2));
        // A height of zero or less swaps the two colours.
        final ColorValue startColor = bounds.getHeight() > 0 ? c1 : c2;
        final ColorValue endColor = bounds.getHeight() > 0 ? c2 : c1;
        return new RectShape(MathUtil.normalize(bounds), startColor, endColor);
    }
}
