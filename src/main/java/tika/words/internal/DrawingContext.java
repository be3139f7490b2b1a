/*
 * Routes geometry commands into a shared TransformStack after mapping them through the current
 * TransformState matrix. It also forwards save, restore and state pushes to a SaveRestoreStack
 * built over that same stack and state. The constructor wires the path builder, the stack and the
 * save/restore stack to one TransformStack and one TransformState, so a change made through any of
 * them is seen by the others. Paths or geometries looked up by index that come back null are
 * ignored instead of applied.
 */
package tika.words.internal;

final class DrawingContext {
    public DrawingContext(RenderContext3 context) {
        this.context = context;
        this.state = new TransformState(context);
        transformStack = new TransformStack(Rect.of(context.getStream().getBounds()));
        this.pathBuilder = new PathBuilder(Rect.of(context.getStream().getBounds()), transformStack,
                this.state);
        clipBuilder = new SaveRestoreStack(transformStack, this.state);
    }

    public final void reset() {
        // Mode 0 replaces the current geometry outright, so applying the empty geometry clears
        // everything built so far.
        transformStack.apply(EmptyGeometry.getInstance(), 0);
    }

    public final void applyRect(Rect rect, int mode) {
        apply(new RectGeometry(rect), mode);
    }

    public final void applyPath(int index, int mode) {
        // The path is looked up in the context's text tables by index; a missing entry leaves the
        // stack untouched.
        Path path = context.getText().getPath(index);
        if (path == null) {
            return;
        }

        apply(new ShapeSource(path), mode);
    }

    public final void applyGeometry(int index, int mode) {
        Geometry geometry = context.getText().getGeometry(index);
        if (geometry == null)
            return;
        apply(geometry, mode);
    }

    private void apply(Geometry geometry, int mode) {
        // Geometry is stored already in device terms, so later matrix changes do not move what was
        // applied before.
        Geometry transformed = geometry.transform(this.state.getMatrix());

        transformStack.apply(transformed, mode);
    }

    public final void transformPacked(long packed) {
        // Transform point using current matrix
        Matrix matrix = state.getMatrix();
        // The low 32 bits hold x as float bits and the high bits hold y; the point is repacked,
        // mapped through the full composed matrix, and repacked again before the stack translates
        // by it.
        long transformed = matrix.transformPacked(PackedPoint.packFloats(Float.intBitsToFloat((int)packed), PackedFloatPair.unpackY(packed)));
        // Apply translation to transform stack
        transformStack.translatePacked(PackedFloatPair.packFloats(Float.intBitsToFloat((int) transformed), PackedPoint.unpackY(transformed)));
    }

    public final void pushSave(int i) {
        clipBuilder.pushSave(i);
    }

    public final void popSave(int i) {
        clipBuilder.popSave(i);
    }

    public final void pushState(int i) {
        clipBuilder.pushState(i, new Matrix());
    }

    public final void pushState(int i, Rect k, Rect k1) {
        // The pushed matrix is derived from the two rectangles by Matrix.fromRects instead of
        // starting as a fresh matrix.
        clipBuilder.pushState(i, Matrix.fromRects(k, k1));
    }

    public final void popState(int i) {
        clipBuilder.popState(i);
    }

    public final TransformState getState() {
        return state;
    }

    public final PathBuilder getPathBuilder() {
        return pathBuilder;
    }

    private RenderContext3 context;
    private TransformState state;
    private PathBuilder pathBuilder;
    private SaveRestoreStack clipBuilder;
    private TransformStack transformStack;
}
