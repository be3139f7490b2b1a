/*
 * Pairs a label index with its shape properties and can produce a copy that carries its own copy
 * of those properties rather than the same reference.
 */
package com.drarorel.tika.asp.words;

final class IndexedLabelData implements Cloneable
{
    IndexedLabelData(int index, ChartShapeProperties properties)
    {
        this.index = index; this.data = properties;
    }

    final IndexedLabelData copy()
    {
        IndexedLabelData dlf;
        dlf = (IndexedLabelData) memberwiseClone();
        // The clone still points at this instance's properties, so they are replaced with
        // data.copy(); null data stays null.
        if (data != null)
            dlf.data = data.copy();

        return dlf;
    }

    private int index;
    final int getIndex()
    {
        return this.index;
    }

    private ChartShapeProperties data;
    final ChartShapeProperties getData()
    {
        return this.data;
    }

    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException exc)
        {
            throw new IllegalStateException(exc);
        }
    }
}
