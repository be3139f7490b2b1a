/*
 * Builds one underline for a span of runs. The constructor starts from the first run's font,
 * accept widens it for each further run by taking the maxima, and the getters then give the
 * single-line offset, both double-line offsets and the thickness.
 */
package com.drarorel.tika.asp.words;

/**
 * The underline shared by the runs of one font run: the lowest underline position and the
 * thickest line among the fonts of the runs, so that one continuous line is drawn under text of
 * mixed sizes. The offsets are below the baseline.
 */
final class UnderlineMetrics
{
    UnderlineMetrics(LayoutTextRun run)
    {
        com.drarorel.tika.asp.words.internal.UnderlineMetrics metrics = run.getFontInfo().getUnderlineMetrics();
        offset = metrics.getPosition();
        thickness = metrics.getThickness();
    }

    /**
     * Takes the underline of the run's font into account.
     */
    final void accept(LayoutTextRun run)
    {
        com.drarorel.tika.asp.words.internal.UnderlineMetrics metrics = run.getFontInfo().getUnderlineMetrics();
        // Offsets grow downward, so the larger one is the lower line. Positions 1.5 and 2.0 with
        // thicknesses 0.5 and 0.8 give offset 2.0 and thickness 0.8.
        offset = Math.max(offset, metrics.getPosition());
        thickness = Math.max(thickness, metrics.getThickness());
    }

    /**
     * The offset of a single underline.
     */
    final float getOffset()
    {
        return offset;
    }

    /**
     * The offsets of the two lines of a double underline: the first where a single line goes,
     * the second one line thickness below the first line's bottom edge.
     */
    final float[] getOffsets()
    {
        // With offset 2.0 and thickness 0.5, this gives {2.0, 3.0}.
        return new float[] { offset, offset + 2 * thickness };
    }

    final float getThickness()
    {
        return thickness;
    }

    private float offset;
    private float thickness;
}
