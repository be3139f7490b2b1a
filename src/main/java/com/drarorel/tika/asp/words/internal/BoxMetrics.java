/*
 * Declares four double getters and no behaviour of its own, so each implementation decides how
 * height and line spacing are computed from its own values.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The vertical metrics of a box of text, such as a line or the line metrics of a font: how far it
 * reaches above the baseline (getWidth2) and below it (getTop), its height (the two together) and
 * the line spacing, which is kept apart from the height.
 */
public interface BoxMetrics
{
    /**
     * The ascent: the extent above the baseline.
     */
    double getWidth2();

    /**
     * The descent: the extent below the baseline.
     */
    double getTop();

    double getLineSpacing();

    double getHeight();
}
