/*
 * The shared INSTANCE can be passed wherever a ShapeSink is expected; both drawing calls return at
 * once and keep no state.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A shape sink that drops everything it is given, for a layout run without options to report to.
 */
final class NullShapeSink implements ShapeSink
{
    static final NullShapeSink INSTANCE = new NullShapeSink();

    /**
     * Private, so INSTANCE stays the only one.
     */
    private NullShapeSink()
    {
    }

    @Override
    public void drawText(int x, int y, String text)
    {
        // Nothing is recorded without options.
    }

    @Override
    public void drawTextWithData(int x, int y, String text, Object data)
    {
        // Nothing is recorded without options.
    }
}
