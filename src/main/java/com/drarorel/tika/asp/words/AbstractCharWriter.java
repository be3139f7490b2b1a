/*
 * Base for writers that edit an IndexedTextBuffer built over the shaping context's text run;
 * subclasses implement build and make their edits through writeChar or writeCharRun.
 */
package com.drarorel.tika.asp.words;

abstract class AbstractCharWriter
{
    protected SegmentedText layoutContext;
    protected IndexedTextBuffer textBuilder;


    protected AbstractCharWriter(ShapingContext shapingContext)
    {
        this.layoutContext = shapingContext.getTextRun();
        this.textBuilder = new IndexedTextBuffer(this.layoutContext);
    }


    abstract void build();

    protected final void writeCharRun(char ch, int startAt, int endAt)
    {
        this.textBuilder.setCharAt(startAt, ch);
        this.textBuilder.shiftRunsAfter(endAt);
    }

    protected final void writeChar(char ch, int position)
    {
        // A single character is a run whose start and end are the same position.
        this.writeCharRun(ch, position, position);
    }
}
