/*
 * Renders with a color turned into a luminance-weighted color matrix. visitDocument pushes an
 * identity matrix and then that matrix onto the document stack, and transformStyle applies their
 * product directly to a single color.
 */
package tika.words.internal;

public final class ColorOperator extends AbstractRenderer {

    private ColorValue color;

    public ColorOperator(ColorValue color) {
        this.color = color;
    }

    @Override
    public final void visitDocument(ContentContext document) {
        document.getStack().push(CollectionUtil.identityMatrix());
        document.getStack().push(CollectionUtil.luminanceMatrix(this.color, ColorValue.LUMINANCE_WEIGHTS));
    }

    @Override
    public final ColorValue transformStyle(ColorValue style) {
        return ColorMatrix.transformColor(style,
                ColorMatrix.multiply(CollectionUtil.identityMatrix(), CollectionUtil.luminanceMatrix(this.color, ColorValue.LUMINANCE_WEIGHTS)));
    }
}
