/*
 * Caches a matrix that subclasses compute: getCurrentMatrix builds it through getMatrix on first
 * use and keeps it until invalidate clears the field.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Holds the matrix that maps a metafile's logical units to the device: subclasses build it from
 * their mapping mode, window and viewport, and call invalidate whenever one of those changes. The
 * current matrix is built once and then reused until the next change.
 */
abstract class TransformHolder {
    /**
     * Builds the matrix from the current settings.
     */
    public abstract Transform getMatrix();

    /**
     * The matrix for the current settings; built again only after a change.
     */
    public final Transform getCurrentMatrix() {
        // Null means no matrix has been built since the last invalidate; getMatrix runs only then.
        if (current == null)
            current = getMatrix();
        return current;
    }

    /**
     * Tells that the settings changed, so the matrix is built again when next asked for.
     */
    protected final void invalidate() {
        current = null;
    }

    /**
     * The cached result of getMatrix, reset to null by invalidate.
     */
    private Transform current;
}
