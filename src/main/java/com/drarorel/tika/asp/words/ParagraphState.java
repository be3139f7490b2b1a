/*
 * Passes the three results for one paragraph mark around as a single value; its final fields are
 * set once in the constructor and only read afterwards, and the constructor stores its arguments
 * as passed, with no copy and no null check.
 */
package com.drarorel.tika.asp.words;

/**
 * What the binary reader reads for one paragraph mark: the paragraph's properties, the special
 * properties of its mark (table depth, cell and row ends) and the properties of the table row the
 * mark ends, if any.
 */
final class ParagraphState
{
    ParagraphState(ParagraphAttrCollection paragraphProperties, ParseFlags markState, PropertyCollection rowProperties)
    {
        this.paragraphProperties = paragraphProperties;
        this.markState = markState;
        this.rowProperties = rowProperties;
    }

    final ParagraphAttrCollection getParagraphProperties()
    {
        return paragraphProperties;
    }

    final ParseFlags getMarkState()
    {
        return markState;
    }

    final PropertyCollection getRowProperties()
    {
        return rowProperties;
    }

    private final ParagraphAttrCollection paragraphProperties;
    private final ParseFlags markState;
    private final PropertyCollection rowProperties;
}
