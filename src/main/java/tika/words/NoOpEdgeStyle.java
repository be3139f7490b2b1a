package tika.words;

// An edge style that does not style anything.

final class NoOpEdgeStyle extends EdgeStyle {
    /**
     * Leaves the shape unchanged.
     */
    @Override
    public final void applyTo(DmlTypedShape shape) {
    }

    @Override
    public final boolean usesArrows() {
        return false;
    }
}
