package com.drarorel.tika.asp.words.internal;

/**
 * Something with a measured size that a LayoutStrategy lays elements out in.
 */
public interface Measurable
{
    /**
     * Width and height packed as FloatUtil.packFloats(width, height).
     */
    long getSize() throws Exception;
}
