/*
 * Stores one optional ShapeSink for subclasses; the getter returns whatever was last set,
 * including null.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Options shared by the fixed-page writers: the sink that receives the warnings raised while pages
 * are drawn and their resources exported.
 */
public abstract class SaveOptionsBase
{
    /**
     * The warning sink, or null when none was set; the writers then use the default sink.
     */
    public final ShapeSink getLayout()
    {
        return layout;
    }

    public final void setLayout(ShapeSink value)
    {
        layout = value;
    }

    private ShapeSink layout;
}
