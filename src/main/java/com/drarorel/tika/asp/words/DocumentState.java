/*
 * Per-page state shared by the fixed-page writers. Setting the counter marks a new page and
 * restarts the content ids, which nextContentId then hands out in order. The section is replaced
 * on every page as well, so none of these values carries over from one page to the next.
 */
package com.drarorel.tika.asp.words;

/**
 * What the fixed-page writers of one page share: the index of the page being written (the
 * counter) and the render state whose container stack the stories are pushed onto (the section).
 * HtmlFixedPageSink resets both at the start of every page.
 */
final class DocumentState {
    final long getCounter() {
        return this.counter;
    }

    final void setCounter(long value) {
        this.counter = value;
        // A new page numbers its content items from 0 again.
        this.nextContentId = 0;
    }

    /**
     * The next id of a content item of the page (the Shape2 a run is drawn into, and the IndexNode
     * that marks its place in the page's structure): 0, 1, 2, ... on each page.
     */
    final int nextContentId() {
        // Post-increment: after setCounter the first call returns 0, the second returns 1, and so
        // on.
        return this.nextContentId++;
    }

    final RenderState getSection() {
        return this.section;
    }

    final void setSection(RenderState value) {
        this.section = value;
    }

    private long counter;
    private int nextContentId;
    private RenderState section;
}
