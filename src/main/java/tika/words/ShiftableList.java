/*
 * Holds a list of integer ranges and an offset that shift moves together; the constructor keeps
 * the caller's list reference and shift replaces its elements in place, so the caller's list
 * changes too.
 */
package tika.words;

import java.util.ArrayList;

class ShiftableList
{
    protected ShiftableList() {}

    ShiftableList(ArrayList<IntRange> list, int offset)
    {
        this.items = list;
        this.offset = offset;
    }

    public final ArrayList<IntRange> getItems()
    {
        return items;
    }

    protected final void setItems(ArrayList<IntRange> value)
    {
        items = value;
    }

    private ArrayList<IntRange> items;

    final int getOffset()
    {
        return offset;
    }

    final void setOffset(int value)
    {
        offset = value;
    }

    private int offset;

    // 1073741823 marks an unset offset
    final boolean hasOffset()
    {
        return offset != 1073741823;
    }

    void shift(int listOffset, int bookmarkOffset)
    {
        if (listOffset == 0 && bookmarkOffset == 0)
            return;

        for (int i = 0; i < items.size(); i++)
            items.set(i, items.get(i).shift(listOffset));

        offset = addOffset(offset, bookmarkOffset);
    }

    protected static int addOffset(int offset, int addend)
    {
        // The unset marker passes through unchanged, so shifting never turns an unset offset into
        // a real one.
        if (offset == 1073741823)
            return offset;

        return offset + addend;
    }
}
