/*
 * Mutable holder for a group of NamedId entries plus a nullable id and an offset. getEntries
 * returns the field's list itself, so callers add entries by mutating it.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class ItemGroup {
    private java.util.List<NamedId> entries = new ArrayList<NamedId>();
    private Long id;
    private long offset;
    public final java.util.List<NamedId> getEntries() {
        return this.entries;
    }
    public final Long getId() {
        return this.id;
    }
    public final void setId(Long id) {
        this.id = id;
    }
    public final long getOffset() {
        return this.offset;
    }
    public final void setOffset(long offset) {
        this.offset = offset;
    }
}
