/*
 * Mapping that starts in mode 8 with both windows set to one extent and both viewports to another.
 * The apply hooks rebuild windowX as the device resolution divided by a per-mode factor and
 * windowY as that resolution with its height negated. windowY is then multiplied by the
 * constructor's scaleX and scaleY. In mode 7, setWindowX and transformWindowY re-fit windowX to
 * windowY's aspect ratio.
 */
package com.drarorel.tika.asp.words.internal;

final class MetricMapping extends MappingMode {
    public MetricMapping(long deviceResolution, long viewportExtent, long windowExtent,
                    float scaleX, float scaleY) {
        mapMode = 8;
        windowY = windowX = windowExtent;
        viewportY = viewportX = viewportExtent;
        this.sourceUnits = deviceResolution;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    protected final void resetMode() {
        // After updateWindowScale, windowY ends at (scaleX, scaleY).
        windowY = windowX = FloatUtil.packFloats(1.0F, 1.0F);
        updateWindowScale();
    }

    @Override
    protected final void applyCentimeterScale() {
        applyScale(0.28346458F);
    }

    @Override
    protected final void applyMillimeterScale() {
        applyScale(0.028346457F);
    }

    @Override
    protected final void applyInchScale() {
        applyScale(0.71999997F);
    }

    @Override
    protected final void applyPointScale() {
        applyScale(0.072000004F);
    }

    @Override
    protected final void applyPicaScale() {
        applyScale(0.05F);
    }

    @Override
    protected final void applyLogicalScale() {
        // Uses the same factor as applyCentimeterScale.
        applyScale(0.28346458F);
    }

    private void applyScale(float scale) {
        // Example: sourceUnits (96, 96) and factor 0.05 give windowX (1920, 1920) and windowY (96,
        // -96) before scaling.
        windowY = FloatUtil.packFloats(Float.intBitsToFloat((int) sourceUnits), -FloatUtil.unpackY(sourceUnits));
        windowX = FloatUtil.packFloats(
                        Float.intBitsToFloat((int) sourceUnits) / scale,
                        FloatUtil.unpackY(sourceUnits) / scale);
        updateWindowScale();
    }

    private void updateWindowScale() {
        // Called at the end of resetMode and applyScale; the constructor does not call it, so the
        // initial windowY is unscaled.
        windowY = FloatUtil.packFloats(Float.intBitsToFloat((int) windowY) * scaleX, FloatUtil.unpackY(windowY) * scaleY);
    }

    @Override
    public final void setWindowX(long value) {
        switch (mapMode) {
            case 7:
                updateWindowX(value);
                break;
            case 8:
                windowX = value;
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

        invalidate();
    }

    private void updateWindowX(long value) {
        // Both are absolute width over height ratios; requestedY belongs to value and currentY to
        // windowY.
        float requestedY = Math.abs(Float.intBitsToFloat((int) value) / FloatUtil.unpackY(value));
        float currentY = Math.abs(Float.intBitsToFloat((int) windowY) / FloatUtil.unpackY(windowY));

        // Keeps one side of value and recomputes the other so windowX's ratio equals windowY's.
        // Example: currentY 1 and value (200, 100), ratio 2: Y becomes 200, giving (200, 200); for
        // value (100, 200) X becomes 200 instead.
        if (currentY < requestedY) {
            windowX = FloatUtil.packFloats(
                            Float.intBitsToFloat((int) value),
                            MathUtil.sign(FloatUtil.unpackY(value))
                                            * Math.abs(Float.intBitsToFloat((int) value))
                                            / currentY);
        } else {
            windowX = FloatUtil
                            .packFloats(MathUtil.sign(Float.intBitsToFloat((int) value))
                                            * Math.abs(
                                            FloatUtil.unpackY(value))
                                            * currentY,
                                            FloatUtil.unpackY(value));
        }
    }

    @Override
    public final void setWindowY(long value) {
    }

    @Override
    public final void setViewportX(long value) {
        viewportX = value;
        invalidate();
    }

    @Override
    public final void setViewportY(long value) {
    }

    @Override
    public final void transformWindowY(CoordinateMapper transformMethod) {
        switch (mapMode) {
            case 7:
                applyWindowTransform(transformMethod);
                break;
            case 8:
                windowY = transformMethod.map(windowY);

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

        invalidate();
    }

    private void applyWindowTransform(CoordinateMapper transformMethod) {
        // windowY is transformed first, then windowX is re-fit to its new ratio, so this order
        // matters.
        windowY = transformMethod.map(windowY);
        updateWindowX(windowX);
    }

    /**
     * Packed device resolution, read by applyScale.
     */
    private long sourceUnits = 0;
    private float scaleX;
    private float scaleY;
}
