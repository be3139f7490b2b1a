package com.drarorel.tika.asp.words.internal;

/**
 * A drawing node that is painted with a fill.
 */
public interface Filled
{
    /**
     * The fill, or null for none.
     */
    FillFormat2 getFill();

    void setFill(FillFormat2 fill);
}
