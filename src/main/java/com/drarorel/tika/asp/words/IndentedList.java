/*
 * Holds a list of integer ranges together with an indent, where 1073741823 marks the indent as
 * unset. shift moves every range by an offset and adds to the indent, leaving an unset indent
 * unset.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

class IndentedList
{
    protected IndentedList()
    {
    }

    IndentedList(ArrayList<IntRange> items, int indent)
    {
        this.items = items;
        this.indent = indent;
    }

    private ArrayList<IntRange> items;

    public final ArrayList<IntRange> getItems()
    {
        return items;
    }

    protected final void setItems(ArrayList<IntRange> value)
    {
        items = value;
    }

    private int indent;

    final int getIndent()
    {
        return indent;
    }

    final void setIndent(int value)
    {
        indent = value;
    }

    // 1073741823 marks an unset indent.
    final boolean hasIndent()
    {
        return indent != 1073741823;
    }


    void shift(int offset, int indent)
    {
        if (offset == 0 && indent == 0)
        {
            return;
        }

        // Shift all elements in the list by the offset.
        for (int i = 0; i < items.size(); i++)
        {
            // The result of IntRange.shift is stored back into the same slot.
            items.set(i, items.get(i).shift(offset));
        }

        this.indent = addIndent(this.indent, indent);
    }

    protected static int addIndent(int a, int b)
    {
        // Keeps the unset marker: addIndent(1073741823, 5) stays 1073741823, while addIndent(2, 5)
        // gives 7.
        if (a == 1073741823)
        {
            return a;
        }

        return a + b;
    }
}
