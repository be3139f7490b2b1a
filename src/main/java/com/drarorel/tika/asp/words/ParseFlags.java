package com.drarorel.tika.asp.words;

final class ParseFlags
{
    boolean inSpan;
    boolean inLink;
    boolean inField;
    int depth;

    ParseFlags()
    {
        reset();
    }

    private void reset()
    {
        inSpan = false;
        inLink = false;
        inField = false;
        depth = 0;
    }

    /**
     * Only the span and link flags count here; depth and inField do not.
     */
    final boolean hasActiveState()
    {
        return (this.inSpan) || (this.inLink);
    }
}
