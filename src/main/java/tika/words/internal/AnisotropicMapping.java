/*
 * Maps metafile coordinates by keeping a packed window extent (extentX) and viewport extent
 * (extentY) for each map mode. Both are built from three packed integer pairs given at
 * construction, the way MetafileHeader.createMapping packs pixel, millimetre and micron sizes.
 * ViewMapping.setMode calls the applyMode hooks, which overwrite both extents: modes two to six
 * share applyScale, while mode seven and the mode-seven setters use fitAspect to tie the
 * viewport's x/y ratio to a target. Each setter ends with markDirty so the parent rebuilds its
 * matrix.
 */
package tika.words.internal;

/**
 * A coordinate mapping implementation.
 */
final class AnisotropicMapping extends ViewMapping {

    public AnisotropicMapping(
        final long scaleBase,
        final long extentBase,
        final long originBase) {

        this.scaleBase = scaleBase;
        this.extentBase = extentBase;
        this.originBase = originBase;

        mode = 1;

        extentX = defaultExtent;
        extentY = defaultExtent;
    }

    @Override
    protected final void applyModeOne() {

        extentX = defaultExtent;
        extentY = defaultExtent;
    }

    @Override
    protected final void applyModeTwo() {
        applyScale(0.1F);
    }

    @Override
    protected final void applyModeThree() {
        applyScale(0.01F);
    }

    @Override
    protected final void applyModeFour() {
        applyScale(0.254F);
    }

    @Override
    protected final void applyModeFive() {
        applyScale(0.0254F);
    }

    @Override
    protected final void applyModeSix() {
        applyScale(0.017638888F);
    }

    @Override
    protected final void applyModeSeven() {

        // The low 32 bits of a base are its integer x and the high 32 bits its y; the window is
        // the extent base times ten, so (200, 100) becomes (2000, 1000).
        extentX = PackedFloatPair.packFloats((int) extentBase * 10, (int) (extentBase >>> 32) * 10);

        // The target viewport ratio is the scale base's |x/y| divided by the origin base's and
        // multiplied by the extent base's; fitAspect then trims extentY to it.
        final float viewportScale = pixelsPerUnit(CharUtils.toPackedFloats(scaleBase))
            / pixelsPerUnit(CharUtils.toPackedFloats(originBase))
            * pixelsPerUnit(CharUtils.toPackedFloats(extentBase));
        extentY = PackedFloatPair.packFloats((int) scaleBase, -(int) (scaleBase >>> 32));

        fitAspect(viewportScale);
    }

    private static float pixelsPerUnit(final long point) {
        return Math.abs(Float.intBitsToFloat((int) point) / PackedFloatPair.unpackY(point));
    }

    /**
     * Used by modes two to six: the viewport is the scale base with y negated, and each window
     * component is the extent base component divided by factor and rounded, so x 200 with factor
     * 0.1 gives 2000.
     */
    private void applyScale(final float factor) {

        extentY = PackedFloatPair.packFloats(
            (int) scaleBase,
            -(int) (scaleBase >>> 32));

        extentX = PackedFloatPair.packFloats(
            MathUtil.round((int) extentBase / factor),
            MathUtil.round((int) (extentBase >>> 32) / factor));
    }

    @Override
    public final void setExtentX(final long value) {

        // Mode seven refits the viewport to the new window ratio, mode eight stores the value as
        // given, and modes one to six ignore it; markDirty still runs when the value is ignored,
        // while any other mode throws before reaching it.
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

    @Override
    public final void setExtentY(final long value) {

        switch (mode) {
            case 7:
                adjustExtentY(value);
                break;
            case 8:
                extentY = value;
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
     * Scales the current viewport ratio by how much the window ratio changes, then refits; a
     * window ratio going from 1 to 2 with a viewport ratio of 1.5 gives a target of 3.
     */
    private void adjustExtentX(final long value) {

        final float prevDensity = pixelsPerUnit(extentX);
        final float currentDensity = pixelsPerUnit(value);

        final float viewportScale = pixelsPerUnit(extentY) * currentDensity / prevDensity;
        extentX = value;

        fitAspect(viewportScale);
    }

    private void adjustExtentY(final long value) {

        final float viewportScale = pixelsPerUnit(extentY);
        extentY = value;

        fitAspect(viewportScale);
    }

    /**
     * Rebuilds one viewport component from aspectScale: when |y|·aspectScale is under |x|, x
     * becomes normalizeAxis(x) times that product, rounded; otherwise y becomes normalizeAxis(y)
     * times |x|/aspectScale, rounded. For y 100, x 300 and aspect 2, the product 200 is under 300,
     * so x is rebuilt.
     */
    private void fitAspect(final float aspectScale) {

        if ((Math.abs(PackedFloatPair.unpackY(extentY)) * aspectScale) < Math.abs(Float.intBitsToFloat((int) extentY))) {

            extentY = PackedFloatPair.packFloats(
                MathUtil.round(MathUtil2.normalizeAxis(Float.intBitsToFloat((int) extentY)) * Math.abs(PackedFloatPair.unpackY(extentY)) * aspectScale),
                PackedFloatPair.unpackY(extentY));
        }
        else {

            extentY = PackedFloatPair.packFloats(
                Float.intBitsToFloat((int) extentY),
                MathUtil.round(MathUtil2.normalizeAxis(PackedFloatPair.unpackY(extentY)) * Math.abs(Float.intBitsToFloat((int) extentY)) / aspectScale));
        }
    }

    @Override
    public final void setOriginX(final long value) {

        originX = value;
        markDirty();
    }

    @Override
    public final void setOriginY(final long value) {

        originY = value;
        markDirty();
    }

    private long scaleBase = 0L;
    private long extentBase = 0L;
    private long originBase = 0L;
    private static long defaultExtent = PackedFloatPair.packFloats(1, 1);
}
