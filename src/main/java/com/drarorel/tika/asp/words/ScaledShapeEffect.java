/*
 * Applies a ScaleEffect's factor at depth 7: writeRow places it at entry (3,3) of a new color
 * matrix on the shape's attributes, while transformColor multiplies a color's alpha by the same
 * factor.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.ColorMatrix;
import com.drarorel.tika.asp.words.internal.ImageShape;
import com.drarorel.tika.asp.words.internal.ValueNode3;

final class ScaledShapeEffect
        extends AbstractEffect {

    public ScaledShapeEffect(ScaleEffect source, ColorContext context) {
        super(context);
        scaleSource = source;
    }


    @Override
    public final void writeRow(ImageShape shape, int y, ElementContext context) {
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(3, 3, (float) scaleSource.getScale());
        shape.getAttributes().setColorMatrix(cMatrix);
    }

    @Override
    protected final ValueNode3 transformColor(ValueNode3 headColor,
                                              ElementContext context) {
        // The product is truncated, not rounded, so alpha 255 with scale 0.5 gives 127; the other
        // channels come from the head color.
        return new ValueNode3(
                new Color2((int) ((float) headColor.getValue().getAlpha() * (float) scaleSource.getScale()), headColor.getValue()));
    }

    private ScaleEffect scaleSource;

    @Override
    public final int getDepth() {
        return 7;
    }
}
