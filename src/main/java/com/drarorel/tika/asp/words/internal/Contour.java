/*
 * Holds an ordered, growable vertex list plus a closed flag and a touched mark, both of which
 * callers set and clear. Vertices are kept in insertion order, and removeAt shifts later ones
 * down.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * One polygon of a 3D shape: vertices in order, and whether the last one joins back to the first.
 */
public class Contour {
    public Contour() {
        // An empty, open contour.
        this(0, false);
    }

    /**
     * capacity only presizes the vertex list.
     */
    public Contour(int capacity, boolean closed) {
        // Clamped to zero because ArrayList rejects a negative initial capacity.
        this.vertices = new ArrayList<Vertex3D>(Math.max(capacity, 0));
        this.closed = closed;
    }

    public final int getCount() {
        return vertices.size();
    }

    public final Vertex3D getVertex(int index) {
        // Throws IndexOutOfBoundsException outside 0 to getCount() - 1.
        return vertices.get(index);
    }

    public final void addVertex(Vertex3D vertex) {
        vertices.add(vertex);
    }

    public final void removeAt(int index) {
        vertices.remove(index);
    }

    public final boolean isClosed() {
        return closed;
    }

    public final void setClosed(boolean value) {
        closed = value;
    }

    /**
     * Marks the contour as reached by the current pass; clearTouched resets the mark.
     */
    public final void markTouched() {
        touched = true;
    }

    public final void clearTouched() {
        touched = false;
    }

    private final ArrayList<Vertex3D> vertices;
    private boolean closed;
    private boolean touched;
}
