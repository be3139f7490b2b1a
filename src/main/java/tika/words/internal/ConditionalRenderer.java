/*
 * Shape builder that skips invisible or empty content. Layouts with zero opacity, or with neither
 * top nor bottom entries, never reach the base visitor, and neither do empty shapes. Bounds use
 * the snapped calculation.
 */
package tika.words.internal;

public final class ConditionalRenderer extends ShapeBuilder {
    @Override
    public final void visitLayout(LayoutNode layout) throws Exception {
        if (layout.getStyle().getOpacity() == 0 ||
                (layout.getTop().getCount() == 0 &&
                        layout.getBottom().getCount() == 0)) {
            return;
        }

        super.visitLayout(layout);
    }

    @Override
    protected final RectBounds computeBounds(Path path, float width) throws Exception {
        return BoundsCalculator.calculateSnapped(path, width);
    }

    @Override
    public final void visitShape(ShapeContext shape) throws Exception {
        if (!shape.isEmpty()) {
            super.visitShape(shape);
        }
    }
}
