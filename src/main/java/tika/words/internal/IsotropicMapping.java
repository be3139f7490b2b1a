/*
 * Maps coordinates for one map mode at a time, starting in mode eight with both extents and both
 * origins set from single base values. The applyMode hooks set the window extent from a packed
 * float scale base divided by a per-mode factor and the viewport from that base with y negated.
 * updateWindow then multiplies the viewport by scaleX and scaleY. In mode seven, scaling the
 * viewport refits the window through adjustExtentX; setExtentY and setOriginY are empty, so those
 * calls change nothing and do not mark the mapping dirty.
 */
package tika.words.internal;

/**
 * A coordinate mapping implementation.
 */
final class IsotropicMapping extends ViewMapping {

    public IsotropicMapping(
        final long scaleBase,
        final long originBase,
        final long extentBase,
        final float scaleX,
        final float scaleY) {

        mode = 8;

        extentX = extentBase;
        extentY = extentBase;

        originX = originBase;
        originY = originBase;

        this.scaleBase = scaleBase;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    protected final void applyModeOne() {

        extentX = PackedFloatPair.packFloats(1, 1);
        extentY = PackedFloatPair.packFloats(1, 1);

        updateWindow();
    }

    @Override
    protected final void applyModeTwo() {
        applyScale(0.28346458F);
    }

    @Override
    protected final void applyModeThree() {
        applyScale(0.028346457F);
    }

    @Override
    protected final void applyModeFour() {
        applyScale(0.71999997F);
    }

    @Override
    protected final void applyModeFive() {
        applyScale(0.072000004F);
    }

    @Override
    protected final void applyModeSix() {
        applyScale(0.05F);
    }

    @Override
    protected final void applyModeSeven() {
        applyScale(0.28346458F);
    }

    /**
     * Unlike the anisotropic mapping, scaleBase is read here as packed floats rather than
     * integers; base x 100 with factor 0.05 gives a window x of 2000.
     */
    private void applyScale(final float factor) {

        this.extentX = PackedFloatPair.packFloats(
            Float.intBitsToFloat((int) scaleBase) / factor,
            PackedFloatPair.unpackY(scaleBase) / factor);

        this.extentY = PackedFloatPair.packFloats(
            Float.intBitsToFloat((int) scaleBase),
            -PackedFloatPair.unpackY(scaleBase));

        updateWindow();
    }

    private void updateWindow() {

        // Multiplies the viewport's x by scaleX and its y by scaleY; each applyMode hook ends
        // here.
        this.extentY = PackedFloatPair.packFloats(
            Float.intBitsToFloat((int) extentY) * scaleX,
            PackedFloatPair.unpackY(extentY) * scaleY);
    }

    @Override
    public final void setExtentX(final long value) {

        switch (mode) {
            case 7:
                adjustExtentX(value);
                break;
            case 8:
                extentX = value;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            default:
                throw new IllegalStateException("Unexpected map mode.");
        }

        markDirty();
    }

    /**
     * Keeps one component of value and derives the other from the viewport ratio. If that ratio is
     * below value's own, y becomes normalizeAxis(y)·|x|/ratio; otherwise x becomes
     * normalizeAxis(x)·|y|·ratio. For example, value (200, 100) has ratio 2 and viewport (50, 50)
     * has ratio 1, so x stays 200 and y is derived from 200.
     */
    private void adjustExtentX(final long value) {

        final float currentRatio = Math.abs(Float.intBitsToFloat((int) value) / PackedFloatPair.unpackY(value));
        final float ratio = Math.abs(Float.intBitsToFloat((int) extentY) / PackedFloatPair.unpackY(extentY));

        extentX = ratio < currentRatio
            ? PackedFloatPair.packFloats(
            Float.intBitsToFloat((int) value),
            MathUtil2.normalizeAxis(PackedFloatPair.unpackY(value)) * Math.abs(Float.intBitsToFloat((int) value)) / ratio)
            : PackedFloatPair.packFloats(
            MathUtil2.normalizeAxis(Float.intBitsToFloat((int) value)) * Math.abs(PackedFloatPair.unpackY(value)) * ratio,
            PackedFloatPair.unpackY(value));
    }

    @Override
    public final void setExtentY(final long value) {}

    @Override
    public final void scaleExtentY(final ValueMapper g) {

        switch (mode) {
            case 7:
                scaleIsotropic(g);
                break;
            case 8:
                extentY = g.map(extentY);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            default:
                throw new IllegalStateException("Unexpected map mode.");
        }

        markDirty();
    }

    /**
     * Maps the viewport first, then passes the current window back through adjustExtentX so it
     * follows the new viewport ratio.
     */
    private void scaleIsotropic(final ValueMapper g) {

        extentY = g.map(extentY);
        adjustExtentX(extentX);
    }

    @Override
    public final void setOriginX(final long value) {

        originX = value;
        markDirty();
    }

    @Override
    public final void setOriginY(final long value) {}

    private long scaleBase = 0L;

    private float scaleX;
    private float scaleY;
}
