/*
 * A shape sink that discards every draw call, with or without data; the private constructor means
 * callers use the shared INSTANCE.
 */
package com.drarorel.tika.asp.words.internal;

public final class NoOpShapeSink  implements ShapeSink {
    private NoOpShapeSink(){}

    @Override
    public final void drawText(int x, int y,String text)
    {
        // no implementation
    }

    @Override
    public final void drawTextWithData(int x, int y,String text, Object data)
    {
        // no implementation
    }

    public static NoOpShapeSink INSTANCE = new NoOpShapeSink();
}
