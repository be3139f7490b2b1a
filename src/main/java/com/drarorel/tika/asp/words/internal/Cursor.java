/*
 * Defines how the evaluator walks document text: moveNext advances one character at a time, and
 * the other getters and queries describe whichever character is current at that moment. Value
 * sources can be taken at the current position, or at the start or end of the current run.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Walks the text of a document one character at a time for the evaluator, and reports where the
 * current character stands: in a shape, in a chart and which chart parts exist there.
 */
public interface Cursor
{
    /**
     * A value source at the start of the current run, or null where there is none.
     */
    ValueSource createStartCursor();

    /**
     * A value source at the end of the current run, or null where there is none.
     */
    ValueSource createEndCursor();

    /**
     * A value source at the current position; never null.
     */
    ValueSource createCursor();

    /**
     * Moves to the next character; false once the text is exhausted.
     */
    boolean moveNext();

    /**
     * These queries describe the current character, so their answers can change after each
     * moveNext.
     */
    boolean isInShape();

    boolean isInChart();

    boolean hasChartTitle();

    boolean hasAxisTitle();

    boolean hasChartSeries();

    boolean hasSharedCategoryAxisSeries();

    boolean hasBubbleSeries();

    String getChartTitleText();

    /**
     * The position of the current character in the walked text.
     */
    int getPosition();

    /**
     * The index of the current character within its run.
     */
    int getIndex();

    /**
     * The node the current character belongs to.
     */
    Object getPayload();

    /**
     * The current character itself, the one the position, index and payload refer to.
     */
    char getChar();
}
