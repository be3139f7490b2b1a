package com.drarorel.tika.asp.words;

/**
 * Fill of type 0 holding two indexed entries; both stay null until set.
 */
final class ConnectorNonVisualDrawingProps extends KindNonVisualDrawingPropsBase {

    @Override
    final int getType() {
        return 0;
    }

    /**
     * @return the first
     */
    final IndexedEntry getFirst() {
        return first;
    }

    /**
     * @param first the first to set
     */
    final void setFirst(IndexedEntry first) {
        this.first = first;
    }

    /**
     * @return the second
     */
    final IndexedEntry getSecond() {
        return second;
    }

    /**
     * @param second the second to set
     */
    final void setSecond(IndexedEntry second) {
        this.second = second;
    }

    private IndexedEntry first;
    private IndexedEntry second;
}
