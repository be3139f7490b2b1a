/*
 * Radial variant of the indexed gradient: it uses no transform, and the ramp's color order depends
 * on the horizontal direction from the first vertex to the second.
 */
package com.drarorel.tika.asp.words.internal;

final class RadialGradientFill extends IndexedGradientFill {
    @Override
    protected final Transform createTransform(RectF rect) {
        return new Transform();
    }

    @Override
    protected final RectangleShape2 createColorRamp(
            long point1, long point2, Color2 color1, Color2 color2) {
        RectF rect = RectF.fromLTRB(
                        Float.intBitsToFloat((int) point1),
                        FixedPoint.getY(point1),
                        Float.intBitsToFloat((int) point2),
                        FixedPoint.getY(point2));

        // When the unnormalized width is not positive, such as two points at equal X, the colors
        // swap.
        Color2 colorStart = rect.getWidth() > 0 ? color1 : color2;
        Color2 colorEnd = rect.getWidth() > 0 ? color2 : color1;

        return new RectangleShape2(DoubleUtil.normalize(rect), colorStart, colorEnd);
    }
}
