/*
 * Linear variant of the indexed gradient: the color ramp runs across the rectangle between two
 * vertices, and the transform turns that ramp a quarter turn about the rectangle's location with a
 * scale that corrects the aspect.
 */
package com.drarorel.tika.asp.words.internal;

final class LinearGradientFill extends IndexedGradientFill {
    @Override
    protected final Transform createTransform(RectF rect) {
        Transform matrix = new Transform();
        // Steps move the location to the origin, rotate 90 degrees, shift by the height, scale X
        // by width/height and Y by height/width, then move back; changing the order changes the
        // result.
        matrix.translate(-Float.intBitsToFloat((int) rect.getLocation()),
                        -FixedPoint.getY(rect.getLocation()),
                        1);
        matrix.rotate(90.0F, 1);
        matrix.translate(rect.getHeight(), 0.0F, 1);
        matrix.scale(
                        rect.getWidth() / rect.getHeight(),
                        rect.getHeight() / rect.getWidth(),
                        1);
        matrix.translate(Float.intBitsToFloat((int) rect.getLocation()),
                        FixedPoint.getY(rect.getLocation()),
                        1);
        return matrix;
    }

    @Override
    protected final RectangleShape2 createColorRamp(
            long point1, long point2, Color2 color1, Color2 color2) {
        RectF rdfLine = RectF.fromLTRB(
                        Float.intBitsToFloat((int) point1),
                        FixedPoint.getY(point1),
                        Float.intBitsToFloat((int) point2),
                        FixedPoint.getY(point2));
        // Direction is taken from the unnormalized rectangle; when its height is not positive,
        // such as two points at equal Y, the colors swap.
        Color2 colorStart = rdfLine.getHeight() > 0 ? color1 : color2;
        Color2 colorEnd = rdfLine.getHeight() > 0 ? color2 : color1;

        return new RectangleShape2(DoubleUtil.normalize(rdfLine), colorStart, colorEnd);
    }
}
