/*
 * Pairs the start and end character positions of one textbox story range with its ObjectInfo
 * entry; all three are fixed at construction and only read afterwards.
 */
package com.drarorel.tika.asp.words;

/**
 * A text range of a textbox story of the binary format: its start and end character positions and
 * the entry that describes the textbox.
 */
final class ObjectRange
{
    ObjectRange(int start, int end, ObjectInfo info)
    {
        this.start = start;
        this.end = end;
        this.info = info;
    }

    final int getStart()
    {
        return start;
    }

    final int getEnd()
    {
        return end;
    }

    final ObjectInfo getInfo()
    {
        return info;
    }

    private final int start;
    private final int end;
    private final ObjectInfo info;
}
