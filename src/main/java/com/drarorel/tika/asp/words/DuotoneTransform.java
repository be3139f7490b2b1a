/*
 * Renders a duotone effect in two passes: it first applies a grayscale effect, then maps colors
 * through a matrix built from the Duotone's two colors. For image rows the matrix is stored on the
 * row attributes. For cells, the grayscale pass runs first, then the base writeCell sends stroke
 * and fill through transformColor, which applies the same matrix.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ColorMatrix;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.ImageShape;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.ValueNode3;

// An effect that maps colors onto the range between two colors
final class DuotoneTransform extends AbstractEffect {

    /**
     * Node supplying the two colors; it is read on every matrix build.
     */
    private Duotone duotone;

    public DuotoneTransform(Duotone duotone, ColorContext resources) {
        super(resources);
        this.duotone = duotone;
    }

    @Override
    public final void writeRow(ImageShape row, int index, ElementContext state) {
        // pre-transform all images to grayscale
        AbstractEffect grayscale = new ColorTransformEffect(resources);
        // The grayscale pass has to run before the duotone matrix is set on the row.
        grayscale.writeRow(row, index, state);
        // then apply the duotone color matrix
        row.getAttributes().setColorMatrix(buildColorMap(state));
    }

    @Override
    public final void writeCell(ShapeNode cell, ElementContext state) {
        AbstractEffect grayscale = new ColorTransformEffect(resources);
        // The grayscale pass goes first, then super.writeCell calls the overridden transformColor
        // on the stroke and fill.
        grayscale.writeCell(cell, state);
        super.writeCell(cell, state);
    }

    @Override
    protected final ValueNode3 transformColor(ValueNode3 input, ElementContext state) {
        // The matrix is rebuilt on each call, so the colors are re-resolved against the current
        // state.
        return new ValueNode3(ColorMatrix.transform(input.getValue(), buildColorMap(state)));
    }

    private ColorMatrix buildColorMap(ElementContext state) {
        // Both colors must be non-null here; a missing color makes the call throw a
        // NullPointerException.
        return CommonUtil.createMatrix(duotone.getFirstColor().resolve(resources, state), duotone.getSecondColor().resolve(resources, state));
    }

    @Override
    public final int getDepth() {
        return 4;
    }
}
