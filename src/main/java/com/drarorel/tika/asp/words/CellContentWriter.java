package com.drarorel.tika.asp.words;

/**
 * A part of a table cell's content whose Markdown output is held back until the cell is complete,
 * so the table writer knows how many parts the cell holds before any of them is written.
 */
interface CellContentWriter
{
    /**
     * Writes the part's held-back output to the table writer's current buffer.
     */
    void finish() throws Exception;
}
