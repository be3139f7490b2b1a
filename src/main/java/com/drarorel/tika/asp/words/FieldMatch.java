/*
 * Holds the outcome of matching a field: the field, an int status, a resolved flag and an offset,
 * set only by the constructor and read through getters.
 */
package com.drarorel.tika.asp.words;

final class FieldMatch {
    private Field field;
    private int status;
    private boolean resolved;
    private int offset;

    FieldMatch(Field field, int status, boolean resolved, int offset) {
        this.field = field;
        this.status = status;
        this.resolved = resolved;
        this.offset = offset;
    }

    final Field getField() {
        return field;
    }

    final int getStatus() {
        return status;
    }

    final boolean isResolved() {
        return resolved;
    }

    final int getOffset() {
        return offset;
    }

    /**
     * Shared placeholder with no field, zero status and offset, and not resolved.
     */
    static FieldMatch EMPTY = new FieldMatch(null, 0, false, 0);
}
