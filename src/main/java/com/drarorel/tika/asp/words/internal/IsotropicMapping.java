/*
 * Derives window extents for the mapping modes from three packed integer sizes given at
 * construction. setMapMode calls the apply hooks here, which rebuild windowY from the first size
 * with its height negated and windowX from the second size divided by a per-mode factor. The
 * logical scale instead fits windowY to an aspect ratio mixed from all three sizes. In mode 7,
 * setWindowX and setWindowY re-fit windowY through adjustExtents to keep an aspect ratio; mode 8
 * stores values directly; modes 1 to 6 ignore them.
 */
package com.drarorel.tika.asp.words.internal;

final class IsotropicMapping extends MappingMode {
    public IsotropicMapping(long h, long w, long t) {
        // Each extent packs two ints: width in the low 32 bits, height in the high 32 bits.
        extentA = h;
        extentB = w;
        extentC = t;
        mapMode = 1;
        windowY = windowX = identityScale;
    }

    @Override
    protected final void resetMode() {
        windowY = windowX = identityScale;
    }

    @Override
    protected final void applyCentimeterScale() {
        applyScale(0.1F);
    }

    @Override
    protected final void applyMillimeterScale() {
        applyScale(0.01F);
    }

    @Override
    protected final void applyInchScale() {
        applyScale(0.254F);
    }

    @Override
    protected final void applyPointScale() {
        applyScale(0.0254F);
    }

    @Override
    protected final void applyPicaScale() {
        applyScale(0.017638888F);
    }

    private void applyScale(float factor) {
        // The height is negated, flipping the Y axis.
        windowY = FloatUtil.packFloats(
                        (int) extentA,
                        -(int)(extentA >>> 32));

        // Example: width 210 with factor 0.1 gives 2100 after rounding.
        float width = (int) extentB / factor;
        float height = (int)(extentB >>> 32) / factor;
        windowX = FloatUtil.packFloats(DoubleUtil.roundToInt(width),
                        DoubleUtil.roundToInt(height));
    }

    @Override
    protected final void applyLogicalScale() {
        // Here windowX is the second size times ten, independent of any mode factor.
        windowX = FloatUtil.packFloats(
                        (int) extentB * 10,
                        (int)(extentB >>> 32) * 10);

        // The target ratio is ratio(A) / ratio(C) * ratio(B), each taken as an absolute width over
        // height.
        float index = toScale(StreamUtil.toSizeF(extentA))
                        / toScale(StreamUtil.toSizeF(extentC))
                        * toScale(StreamUtil.toSizeF(extentB));

        windowY = FloatUtil.packFloats(
                        (int) extentA,
                        -(int)(extentA >>> 32));

        adjustExtents(index);
    }

    // Absolute aspect ratio (width / height) of a packed size.
    private static float toScale(long ext) {
        // A zero height gives infinity or NaN through float division rather than an exception.
        return Math.abs(Float.intBitsToFloat((int) ext) / FloatUtil.unpackY(ext));
    }

    @Override
    public final void setWindowX(long value) {
        switch (mapMode) {
            case 7:
                updateWindowX(value);
                break;
            case 8: windowX = value; break;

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

        invalidate();
    }

    @Override
    public final void setWindowY(long value) {
        switch (mapMode) {
            case 7:
                updateWindowY(value);
                break;
            case 8: windowY = value; break;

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

        invalidate();
    }

    private void updateWindowX(long value) {
        // The new ratio for windowY is its current ratio scaled by the change in windowX's ratio:
        // s3 * s2 / s1.
        float s1 = toScale(windowX);
        float s2 = toScale(value);
        float s3 = toScale(windowY);
        float s4 = s3 * s2 / s1;

        windowX = value;

        adjustExtents(s4);
    }

    private void updateWindowY(long value) {
        // The ratio is captured before the assignment so the new windowY is forced back to the old
        // aspect.
        float index = toScale(windowY);

        windowY = value;

        adjustExtents(index);
    }

    private void adjustExtents(float index) {
        // Keeps one side and recomputes the other with the same sign so that |x / y| becomes
        // index, always choosing the side that shrinks. Example: windowY (200, -100) and index 1:
        // 100 < 200, so X becomes 100, giving (100, -100).
        if (Math.abs(FloatUtil.unpackY(windowY)) * index
                        < Math.abs(Float.intBitsToFloat((int) windowY))) {
            windowY = FloatUtil.packFloats(
                            DoubleUtil.roundToInt(MathUtil.sign(Float.intBitsToFloat((int) windowY))
                                            * Math.abs(FloatUtil.unpackY(windowY))
                                            * index),
                            FloatUtil.unpackY(windowY));
        } else {
            float t =
                            MathUtil.sign(
                                            FloatUtil.unpackY(windowY))
                                            * Math.abs(Float.intBitsToFloat((int) windowY))
                                            / index;
            windowY = FloatUtil.packFloats(
                            Float.intBitsToFloat((int) windowY),
                            DoubleUtil.roundToInt(t));
        }
    }

    @Override
    public final void setViewportX(long value) {
        viewportX = value;
        invalidate();
    }

    @Override
    public final void setViewportY(long value) {
        viewportY = value;
        invalidate();
    }

    private long extentA = 0;
    private long extentB = 0;
    private long extentC = 0;

    /**
     * Shared value packing 1 for both axes; both windows start from it and resetMode restores it.
     */
    private static long identityScale = FloatUtil.packFloats(1.0F, 1.0F);
}
