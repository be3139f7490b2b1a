/*
 * Holds one snapshot of a ViewMapping's mode, packed origins and extents, and world transform,
 * built by saveState and read back by restoreState; it has no setters.
 */
package tika.words.internal;

/**
 * Represents a saved mapping state.
 */
final class MappingState {

    public MappingState(
        final int modeVal,
        final long originXVal,
        final long extentXVal,
        final long originYVal,
        final long extentYVal,
        final Matrix transformVal) {

        mode = modeVal;

        originX = originXVal;
        extentX = extentXVal;
        originY = originYVal;
        extentY = extentYVal;

        transform = transformVal;
    }

    public final int getMode() {
        return this.mode;
    }

    public final long getOriginX() {
        return this.originX;
    }

    public final long getExtentX() {
        return this.extentX;
    }

    public final long getOriginY() {
        return this.originY;
    }

    public final long getExtentY() {
        return this.extentY;
    }

    public final Matrix getTransform() {
        return this.transform;
    }

    private int mode;

    private long originX = 0L;
    private long extentX = 0L;
    private long originY = 0L;
    private long extentY = 0L;

    /**
     * Kept by reference: restoreState installs this same Matrix object as the mapping's transform.
     */
    private Matrix transform;
}
