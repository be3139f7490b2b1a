/*
 * Holds a name, hidden and locked flags and a list of ClusterLine rows, all exposed only through
 * getters.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

final class LineSpec {
    public LineSpec(String name, ScaledFont style, boolean hasUpper, boolean hidden, boolean locked, ArrayList<ClusterLine> lines) {
        this.name = name;
        this.hidden = hidden;
        this.locked = locked;
        this.lines = lines;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    /**
     * Returns the stored list itself, so callers that add or remove lines change this spec.
     */
    public final ArrayList<ClusterLine> getLines() {
        return this.lines;
    }

    private String name;

    private boolean hidden;

    private boolean locked;

    private ArrayList<ClusterLine> lines;
}
