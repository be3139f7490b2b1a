package com.drarorel.tika.asp.words.internal;

/**
 * Something that owns the warning sink a metafile or page writer reports to; the readers it
 * creates send their warnings there.
 */
public interface LayoutProvider
{
    /**
     * The sink warnings go to; null means the default sink.
     */
    ShapeSink getLayout();
}
