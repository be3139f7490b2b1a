/*
 * Stores curves in one flat array of packed points, four per curve, growing as curves are
 * appended; the index accessors read and overwrite single points of a curve already added.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Cubic Bezier curves, each held as four packed points (x in the low, y in the high 32 bits):
 * start, first control, second control and end.
 */
public final class ArcPathList
{
    /**
     * Room for four curves at first; curve i occupies slots 4i to 4i + 3.
     */
    private long[] points = new long[16];
    private int count;

    /**
     * Number of curves.
     */
    public int getCount()
    {
        return this.count;
    }

    public void addBezier(long start, long control1, long control2, long end)
    {
        // The array doubles when the next curve does not fit: the fifth curve needs 20 slots, so
        // 16 grows to 32.
        if (this.points.length < (this.count + 1) * 4)
        {
            this.points = java.util.Arrays.copyOf(this.points, this.points.length * 2);
        }
        int at = this.count * 4;
        this.points[at] = start;
        this.points[at + 1] = control1;
        this.points[at + 2] = control2;
        this.points[at + 3] = end;
        this.count++;
    }

    public long getStart(int index)
    {
        return this.points[this.offset(index)];
    }

    public void setStart(int index, long point)
    {
        this.points[this.offset(index)] = point;
    }

    public long getControl1(int index)
    {
        return this.points[this.offset(index) + 1];
    }

    public void setControl1(int index, long point)
    {
        this.points[this.offset(index) + 1] = point;
    }

    public long getControl2(int index)
    {
        return this.points[this.offset(index) + 2];
    }

    public void setControl2(int index, long point)
    {
        this.points[this.offset(index) + 2] = point;
    }

    public long getEnd(int index)
    {
        return this.points[this.offset(index) + 3];
    }

    public void setEnd(int index, long point)
    {
        this.points[this.offset(index) + 3] = point;
    }

    private int offset(int index)
    {
        // The index is checked against count, not the array length, so spare slots past the last
        // curve can never be reached.
        if (index < 0 || index >= this.count)
        {
            throw new IndexOutOfBoundsException("Curve " + index + " is out of range for " + this.count + " curves.");
        }
        return index * 4;
    }
}
