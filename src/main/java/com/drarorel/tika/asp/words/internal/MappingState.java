/*
 * Immutable snapshot of a MappingMode's mode, viewport, window and Transform, produced by
 * saveState and consumed by restoreState. The Transform reference is held as given: saveState
 * passes a copy, but restoreState hands this same object back as the live transform.
 */
package com.drarorel.tika.asp.words.internal;

final class MappingState {
    public MappingState(int mapMode, long viewportX, long windowX, long viewportY,
                    long windowY, Transform transform) {
        this.mode = mapMode;
        this.viewportX = viewportX;
        this.windowX = windowX;
        this.viewportY = viewportY;
        this.windowY = windowY;
        this.transform = transform;
    }

    public final int getMapMode() { return this.mode; }

    public final long getViewportX() { return viewportX; }

    public final long getWindowX() { return windowX; }

    public final long getViewportY() { return viewportY; }

    public final long getWindowY() { return windowY; }

    public final Transform getTransform() { return transform; }

    private int mode;
    private long viewportX = 0;
    private long windowX = 0;
    private long viewportY = 0;
    private long windowY = 0;
    private Transform transform;
}
