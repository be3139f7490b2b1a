/*
 * Stores label properties per index in an IdMap2 and can copy the whole list one entry at a time.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;

final class LabelList 
{
    final LabelList copy()
    {
        LabelList result;
        result = new LabelList();

        IdMap2.GlyphCursor cursor;
        cursor = map.cursor();

        while (cursor.moveNext())
        {
            IndexedLabelData item;
            item = (IndexedLabelData) cursor.getValue();

            // Each entry goes through IndexedLabelData.copy rather than being shared with the new
            // list.
            result.map.set(cursor.getKey(), item.copy());
        }

        return result;
    }

    final void put(int index, ChartShapeProperties properties)
    {
        IndexedLabelData val;
        val = new IndexedLabelData(index, properties);
        map.set(index, val);
    }

    final ChartShapeProperties get(int index)
    {
        IndexedLabelData entry;
        entry = map.get(index);
        if (entry != null)
            return entry.getData();

        // A missing index yields a new empty ChartShapeProperties that is not stored, so any
        // change made to it is lost.
        return new ChartShapeProperties();
    }

    final Iterable<IndexedLabelData> entries()
    {
        return map.values();
    }

    final int getCount()
    {
        return map.getCount();
    }

    private IdMap2<IndexedLabelData> map = new IdMap2<IndexedLabelData>();
}
