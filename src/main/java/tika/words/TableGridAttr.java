/*
 * Holds a list of integer column widths together with a numeric grid type, as a complex attribute
 * that is never inherited. Two static helpers test a grid that may be null for type 5, or for type
 * 3 or 5, and return false on null. getScaledWidths returns a new array with every width
 * multiplied by 50. Cloning, equality and hashing all take both the widths and the type into
 * account.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.IntList2;

class TableGridAttr implements ComplexAttribute
{
    TableGridAttr()
    {
        widths = new IntList2();
    }

    TableGridAttr(IntList2 values)
    {
        widths = values;
    }

    final int getType()
    {
        return type;
    }

    final void setType(int value)
    {
        type = value;
    }

    static boolean isTypeFive(TableGridAttr tableGrid)
    {
        return tableGrid != null && tableGrid.type == 5;
    }

    static boolean isTypeThreeOrFive(TableGridAttr tableGrid)
    {
        if (tableGrid != null)
        {
            return tableGrid.type == 3 || tableGrid.type == 5;
        }
        else
        {
            return false;
        }
    }

    final int[] getScaledWidths()
    {
        int[] scaledWidths = new int[widths.getCount()];
        for (int i = 0; i < widths.getCount(); i++)
        {
            int width = widths.get(i);
            // For example, a stored width of 120 becomes 6000.
            scaledWidths[i] = width * 50;
        }

        return scaledWidths;
    }

    @Override
    public boolean isInheritedComplexAttr()
    {
        return false;
    }

    @Override
    public ComplexAttribute deepCloneComplexAttr()
    {
        IntList2 copies = new IntList2(widths.getCount());
        copies.addAll(widths);

        TableGridAttr copy = new TableGridAttr(copies);
        // The type is copied separately because the constructor sets only the widths.
        copy.type = type;
        return copy;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (CollectionUtil.referenceEquals(null, obj))
        {
            return false;
        }

        if (CollectionUtil.referenceEquals(this, obj))
        {
            return true;
        }

        if (obj.getClass() != TableGridAttr.class)
        {
            return false;
        }

        TableGridAttr tableGridAttr = (TableGridAttr) obj;
        if (widths.equals(tableGridAttr.widths) && type == tableGridAttr.type)
        {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        int hc = type;
        for (int i = 0; i < widths.getCount(); i++)
        {
            // Combining with XOR makes the hash independent of width order, so grids that differ
            // only in order get the same hash, while equal grids always hash alike.
            hc ^= widths.get(i);
        }

        return hc;
    }

    final IntList2 getWidths()
    {
        return widths;
    }

    final void setWidths(IntList2 value)
    {
        widths = value;
    }

    private IntList2 widths;
    private int type = 0;
}
