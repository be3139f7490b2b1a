/*
 * Gives the parent's first and last page relative to a base offset, and holds a marker that starts
 * out unset.
 */
package tika.words;

final class PageCursor {
    PageCursor(Builder parent, int baseOffset) {
        this.parent = parent;
        this.baseOffset = baseOffset;
    }

    final Builder getParent() {
        return parent;
    }

    final int getFirstPage() throws Exception {
        // For example, a first page of 7 with baseOffset 5 gives 2.
        return parent.getPages().getFirstPage() - baseOffset;
    }

    final int getLastPage() throws Exception {
        return parent.getPages().getLastPage() - baseOffset;
    }

    final int getMarker() {
        return marker;
    }

    final void setMarker(int marker) {
        this.marker = marker;
    }

    final boolean isMarkerUnset() {
        if (marker == Integer.MIN_VALUE) {
            return true;
        } else {
            return false;
        }
    }

    private Builder parent;

    private int baseOffset;

    /**
     * Storing Integer.MIN_VALUE through setMarker makes the marker count as unset again.
     */
    private int marker = Integer.MIN_VALUE;
}
