/*
 * Pairs a parent column source with an offset, derives start and end by subtracting that offset
 * from the parent's range, and separately holds a stored value that begins unset.
 */
package com.drarorel.tika.asp.words;

final class RelativeOffset {
    RelativeOffset(ColumnSource parent, int offset) {
        this.parent = parent;
        this.offset = offset;
    }

    final ColumnSource getParent() {
        return parent;
    }

    final int getRelativeStart() throws Exception {
        // For example, a range start of 10 with an offset of 4 gives 6.
        return parent.getRange().getStart() - offset;
    }

    final int getRelativeEnd() throws Exception {
        return parent.getRange().getEnd() - offset;
    }

    final int getStoredValue() {
        return storedValue;
    }

    final void setStoredValue(int value) {
        storedValue = value;
    }

    /// <summary>
    /// Determines if the RelativeOffset is set to undefined value.
    /// </summary>
    final boolean isUnset() {
        // Storing Integer.MIN_VALUE itself also reads as unset.
        return storedValue == Integer.MIN_VALUE;
    }

    private ColumnSource parent;
    private int offset;
    private int storedValue = Integer.MIN_VALUE;
}
