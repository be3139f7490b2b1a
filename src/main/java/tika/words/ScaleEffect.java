/*
 * Defines a depth-7 BaseEffect that multiplies alpha by a ColorScaleValue's factor. It does this
 * both directly on a wrapped color and by appending an alpha-scaling color matrix to the content
 * context's transform.
 */
package tika.words;

import tika.words.internal.ColorMatrix;
import tika.words.internal.ColorValue;
import tika.words.internal.ContentContext;
import tika.words.internal.ShapeWrapper;

final class ScaleEffect extends BaseEffect {
    private ColorScaleValue scale;

    public ScaleEffect(
        final ColorScaleValue scale,
        final ColorContext    children) {
        super(children);
        this.scale = scale;
    }

    @Override
    public final int getDepth() {
        return 7;
    }

    @Override
    protected final ShapeWrapper applyTransform(
                                                final ShapeWrapper rt, ContextNode effectNode) {
        // Alpha and scale are multiplied as floats and truncated, so alpha 255 with a scale of 0.5
        // gives 127.
        return new ShapeWrapper(
            new ColorValue(
                (int)((float)rt.getSegment().getAlpha() * (float)scale.getScale()),
                rt.getSegment()));
    }

    @Override
    public final void visitRow(ContentContext context, int attributes, final ContextNode node) {
        var matrix = new ColorMatrix();
        // Cell (3, 3) receives the same factor that applyTransform uses on alpha, and append
        // places this matrix after any transforms the context already holds.
        matrix.set(3, 3, (float)scale.getScale());
        context.getColorTransform().append(matrix);
    }
}
