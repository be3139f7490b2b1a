/*
 * Holds the state that maps logical to device coordinates: a map mode, packed origin and extent
 * pairs, and a world transform. getTransform rebuilds a matrix from the origins and the per-axis
 * ratio of extentY to extentX on every call, then multiplies in the world transform, so
 * applyPoints and mapPoint see the current fields. setMode dispatches to subclass hooks that reset
 * the extents, and saveState with restoreState snapshot and bring back all fields. Most mutators
 * report changes through markDirty.
 */
package tika.words.internal;

/**
 * Implements an abstract state for a coordinate mapping.
 */
abstract class ViewMapping extends BaseState {

    protected ViewMapping() {
        originX = 0L;
        originY = 0L;
        transform = new Matrix();
    }

    public final MappingState saveState() {
        return new MappingState(
            mode,
            originX,
            extentX,
            originY,
            extentY,
            transform.copy());
    }

    /**
     * The saved Matrix is installed by reference, not copied.
     */
    public final void restoreState(final MappingState state) {

        mode = state.getMode();

        originX = state.getOriginX();
        extentX = state.getExtentX();
        originY = state.getOriginY();
        extentY = state.getExtentY();

        transform = state.getTransform();
        markDirty();
    }

    public final void setMode(final int mode) {

        // Setting the current mode, or one outside 1 to 8, returns without calling a hook or
        // markDirty.
        if (this.mode == mode) {
            return;
        }

        if ((mode <= 0)
            || (mode > 8)) {
            return;
        }

        this.mode = mode;

        switch (this.mode) {
            case 1:
                applyModeOne();
                break;
            case 2:
                applyModeTwo();
                break;
            case 3:
                applyModeThree();
                break;
            case 4:
                applyModeFour();
                break;
            case 5:
                applyModeFive();
                break;
            case 6:
                applyModeSix();
                break;
            case 7:
                applyModeSeven();
                break;
            // Mode eight has no hook; its extents keep their values and change only through the
            // setters.
            case 8:
                break;
            default:
                throw new IllegalStateException("Unexpected map mode.");
        }

        markDirty();
    }

    protected abstract void applyModeSix();

    protected abstract void applyModeFive();

    protected abstract void applyModeFour();

    protected abstract void applyModeThree();

    protected abstract void applyModeTwo();

    protected abstract void applyModeOne();

    protected abstract void applyModeSeven();

    public abstract void setExtentX(long value);

    public abstract void setExtentY(long value);

    public abstract void setOriginX(long value);

    public abstract void setOriginY(long value);

    /**
     * Routes through setOriginX so the subclass's rules still apply, including a setter with an
     * empty body.
     */
    public final void offsetOriginX(final long value) {
        setOriginX(CollectionUtil.add(originX, value));
    }

    public final void offsetOriginY(final long value) {
        setOriginY(CollectionUtil.add(originY, value));
    }

    public final void scaleExtentX(final ValueMapper g) {
        setExtentX(g.map(extentX));
    }

    public void scaleExtentY(final ValueMapper g) {
        setExtentY(g.map(extentY));
    }

    /**
     * Mode 1 resets the transform and ignores m, modes 2 and 3 multiply m into the current
     * transform with order 0 or 1, and mode 4 keeps m itself by reference; other values throw
     * before markDirty.
     */
    public final void setTransform(final Matrix m, final int mode) {

        switch (mode) {
            case 0x01:
                this.transform = new Matrix();
                break;
            case 0x02:
                this.transform.multiply(m, 0);
                break;
            case 0x03:
                this.transform.multiply(m, 1);
                break;
            case 0x04:
                this.transform = m;
                break;
            default:
                throw new IllegalStateException("Unexpected transform mode.");
        }

        markDirty();
    }

    public final void applyPoints(final long[] pts) {
        getTransform().transformPoints(pts);
    }

    public final long mapPoint(final long value) {
        return getTransform().transformPoint(value);
    }

    private Matrix computeMatrix() {

        validateViewport();

        // Each scale is viewport over window for one axis, and 0 when the window component is
        // about zero; window (1000, 1000) with viewport (100, -100) gives 0.1 and -0.1.
        final float scaleX = MathUtil.approxEquals(Float.intBitsToFloat((int) extentX), 0.0)
            ? 0
            : Float.intBitsToFloat((int) extentY) / Float.intBitsToFloat((int) extentX);

        final float scaleY = MathUtil.approxEquals(PackedFloatPair.unpackY(extentX), 0.0)
            ? 0
            : PackedFloatPair.unpackY(extentY) / PackedFloatPair.unpackY(extentX);

        final Matrix m = new Matrix();
        // originX is the window-side origin and originY the viewport-side origin, each a packed
        // float x/y pair.
        m.translate(-Float.intBitsToFloat((int) originX), -PackedPoint.unpackY(originX), 1);
        m.scale(scaleX, scaleY, 1);
        m.translate(Float.intBitsToFloat((int) originY), PackedPoint.unpackY(originY), 1);

        return m;
    }

    /**
     * Runs before the scales are computed, so a near-zero viewport component fails with an
     * exception instead of collapsing an axis.
     */
    private void validateViewport() {

        if (MathUtil.approxEquals(Float.intBitsToFloat((int) extentY), 0.0)) {
            throw new IllegalStateException("Viewport width is invalid.");
        }

        if (MathUtil.approxEquals(PackedFloatPair.unpackY(extentY), 0.0)) {
            throw new IllegalStateException("Viewport height is invalid.");
        }
    }

    @Override
    public final Matrix getTransform() {

        final Matrix m = computeMatrix();
        m.multiply(this.transform, 0);

        return m;
    }

    protected int mode;

    protected long originX = 0L;
    protected long extentX = 0L;
    protected long originY = 0L;
    protected long extentY = 0L;

    private Matrix transform;
}
