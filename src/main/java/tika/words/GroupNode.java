/*
 * Holds a mutable node with a nullable Long id, a long value and a child list that starts empty;
 * getChildren returns the list itself, so callers add children to it directly.
 */
package tika.words;

import java.util.ArrayList;

final class GroupNode {
    private java.util.List<GroupNodeItem> children = new ArrayList();
    private Long id;
    private long value;

    public final java.util.List<GroupNodeItem> getChildren() {
        return this.children;
    }

    public final Long getId() {
        return this.id;
    }

    public final void setId(Long l) {
        this.id = l;
    }

    public final long getValue() {
        return this.value;
    }

    public final void setValue(long j) {
        this.value = j;
    }
}
