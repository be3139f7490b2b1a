/*
 * Holds the mutable spacing state of one context on the layout builder's context stack. It records
 * the box that opened the context and whether that box spans full width. It also keeps a state
 * code, an offset copied from the baseline, the last bottom spacing as the baseline, and collapsed
 * spacing waiting for the next block.
 */
package com.drarorel.tika.asp.words;

final class BoxContext
{
    BoxContext( BorderSpec box, boolean fullWidth )
    {
        this.box = box;
        this.fullWidth = fullWidth;
    }

    final BorderSpec getBox()
    {
        return box;
    }

    final boolean isFullWidth()
    {
        return fullWidth;
    }

    final int getState()
    {
        return state;
    }

    final void setState( int state )
    {
        this.state = state;
    }

    final double getOffset()
    {
        return offset;
    }

    final void setOffset( double offset )
    {
        this.offset = offset;
    }

    final double getBaseline()
    {
        return baseline;
    }

    final void setBaseline( double baseline )
    {
        this.baseline = baseline;
    }

    final Defaults getPending()
    {
        return pending;
    }

    final void setPending( Defaults pending )
    {
        this.pending = pending;
    }


    private Defaults pending;
    private BorderSpec box;
    private boolean fullWidth;
    /**
     * exitElement sets this to 2 after a full-width context closes, to 1 after any other context
     * closes, and to 0 otherwise; computeTop reads it.
     */
    private int state;
    private double offset;
    private double baseline;
}
