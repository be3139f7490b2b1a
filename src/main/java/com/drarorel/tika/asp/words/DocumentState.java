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
    }

    final RenderState getSection() {
        return this.section;
    }

    final void setSection(RenderState value) {
        this.section = value;
    }

    private long counter;
    private RenderState section;
}
