/*
 * Holds the state for coordinate conversion: a mode from 1 to 8, packed viewport and window pairs,
 * and a user Transform. setMapMode dispatches to subclass hooks that recompute the windows, and
 * the setters are left to subclasses so each mode can accept, re-fit or ignore new values.
 * getMatrix builds a matrix from viewport and window, then multiplies in the user Transform. The
 * mutators end with invalidate(), and saveState and restoreState snapshot and reapply these
 * fields.
 */
package com.drarorel.tika.asp.words.internal;

abstract class MappingMode extends TransformHolder {
    protected MappingMode() {
        transform = new Transform();
        viewportY = viewportX = 0;
    }

    public final MappingState saveState() {
        // The Transform is copied so later multiply calls on the live one leave the snapshot as it
        // was.
        return new MappingState(
                        mapMode, viewportX, windowX, viewportY, windowY, transform.copy());
    }

    public final void restoreState(MappingState state) {
        mapMode = state.getMapMode();
        viewportX = state.getViewportX();
        windowX = state.getWindowX();
        viewportY = state.getViewportY();
        windowY = state.getWindowY();
        // The snapshot's Transform object itself becomes live, so later setTransform modes 2 and 3
        // modify that object in place.
        transform = state.getTransform();

        invalidate();
    }

    public final void setMapMode(int newMode) {
        // Repeating the current mode does nothing, so the hooks and invalidate() run only on an
        // actual change.
        if (mapMode == newMode) {
            return;
        }

        // Values outside 1 to 8 are dropped silently, leaving the mode as it was; the default
        // branch below is therefore unreachable.
        if (newMode <= 0 || newMode > 8) {
            return;
        }

        mapMode = newMode;

        switch (mapMode) {
            case 7:
                applyLogicalScale();
                break;
            // Mode 8 keeps the current windows unchanged.
            case 8:
                break;

            case 1:
                resetMode();
                break;
            case 2:
                applyCentimeterScale();
                break;
            case 3:
                applyMillimeterScale();
                break;
            case 4:
                applyInchScale();
                break;
            case 5:
                applyPointScale();
                break;
            case 6:
                applyPicaScale();
                break;

            default:
                throw new IllegalStateException("Unexpected map mode.");
        }

        invalidate();
    }

    protected abstract void applyPicaScale();

    protected abstract void applyPointScale();

    protected abstract void applyInchScale();

    protected abstract void applyMillimeterScale();

    protected abstract void applyCentimeterScale();

    protected abstract void resetMode();

    protected abstract void applyLogicalScale();

    public abstract void setWindowX(long win);

    public abstract void setWindowY(long win);

    public abstract void setViewportX(long vp);

    public abstract void setViewportY(long vp);

    public final void offsetViewportX(long offset) {
        // Goes through setViewportX so the subclass decides whether the sum is stored.
        setViewportX(FixedPoint.add(viewportX, offset));
    }

    public final void offsetViewportY(long offset) {
        setViewportY(FixedPoint.add(viewportY, offset));
    }

    public final void transformWindowX(CoordinateMapper transformMethod) {
        // The mapped value passes through setWindowX, so in modes where the subclass ignores
        // windows nothing changes.
        setWindowX(transformMethod.map(windowX));
    }

    public void transformWindowY(CoordinateMapper transformMethod) {
        setWindowY(transformMethod.map(windowY));
    }

    public final void setTransform(Transform transform, int mode) {
        switch (mode) {
            // Mode 4 stores the caller's instance, 3 and 2 multiply into the current one with
            // order arguments 1 and 0, and 1 resets to a new Transform.
            case 4:
                this.transform = transform;
                break;
            case 3:
                this.transform.multiply(transform, 1);
                break;
            case 2:
                this.transform.multiply(transform, 0);
                break;
            case 1:
                this.transform = new Transform();
                break;
            default:
                throw new IllegalStateException("Unexpected transform mode.");
        }

        invalidate();
    }

    public final void transformPoints(long[] pts) {
        getMatrix().transformPoints(pts);
    }

    public final long transformValue(long val) {
        return getMatrix().transformPoint(val);
    }

    private Transform computeMatrix() {
        validateViewport();

        // Per axis the scale is windowY over windowX; a zero windowX component gives scale 0
        // instead of dividing. Example: windowY X 100 and windowX X 50 give scaleX 2.
        float scaleX = DoubleUtil.areEqual(Float.intBitsToFloat((int) windowX), 0.0)
                        ? 0
                        : Float.intBitsToFloat((int) windowY) / Float.intBitsToFloat((int) windowX);
        float scaleY = DoubleUtil.areEqual(FloatUtil.unpackY(windowX), 0.0)
                        ? 0
                        : FloatUtil.unpackY(windowY)
                        / FloatUtil.unpackY(windowX);
        Transform matrix = new Transform();
        // Order: subtract viewportX, scale, then add viewportY.
        matrix.translate(-Float.intBitsToFloat((int) viewportX),
                        -FixedPoint.getY(viewportX),
                        1);
        matrix.scale(scaleX, scaleY, 1);
        matrix.translate(Float.intBitsToFloat((int) viewportY),
                        FixedPoint.getY(viewportY),
                        1);

        return matrix;
    }

    /**
     * Throws if either dimension of the viewport extent is zero.
     */
    private void validateViewport() {
        // Both components of windowY must be nonzero, or getMatrix and both transform methods
        // throw.
        if (DoubleUtil.areEqual(Float.intBitsToFloat((int) windowY), 0.0)) {
            throw new IllegalStateException("Viewport width is invalid.");
        }

        if (DoubleUtil.areEqual(FloatUtil.unpackY(windowY), 0.0)) {
            throw new IllegalStateException("Viewport height is invalid.");
        }
    }

    @Override
    public final Transform getMatrix() {
        // Rebuilt on each call, so transformPoints and transformValue use the fields as they are
        // at that moment.
        Transform matrix = computeMatrix();
        matrix.multiply(transform, 0);
        return matrix;
    }

    /**
     * setMapMode assigns only values 1 to 8; subclasses set their starting mode directly.
     */
    protected int mapMode;
    protected long viewportX = 0;
    protected long windowX = 0;
    protected long viewportY = 0;
    protected long windowY = 0;
    private Transform transform;
}
