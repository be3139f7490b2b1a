/*
 * Wraps a list of column widths, which must not be null, as a complex attribute that is never
 * inherited. The attribute can be deep-cloned into a new list and equals only another object of
 * exactly this class that holds equal widths.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.IntList2;

class ColumnWidthsAttr implements ComplexAttribute
{
    ColumnWidthsAttr(IntList2 value)
    {
        if (value == null)
        {
            throw new NullPointerException("columnWidths");
        }
        columnWidths = value;
    }

    @Override
    public boolean isInheritedComplexAttr()
    {
        return false;
    }

    @Override
    public ComplexAttribute deepCloneComplexAttr()
    {
        IntList2 clonedWidths = new IntList2(columnWidths.getCount());
        clonedWidths.addAll(columnWidths);
        ColumnWidthsAttr copy = new ColumnWidthsAttr(clonedWidths);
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

        // Comparing exact classes means no subclass instance is ever equal to this one, so equals
        // stays symmetric.
        if (obj.getClass() != ColumnWidthsAttr.class)
        {
            return false;
        }

        return columnWidths.equals(((ColumnWidthsAttr) obj).columnWidths);
    }

    @Override
    public int hashCode()
    {
        return columnWidths.hashCode();
    }

    IntList2 columnWidths;
}
