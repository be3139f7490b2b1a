/*
 * Holds a named list of layout items; deepCopy clones the object field for field and then rebuilds
 * the list from each item's copy(), so the two lists are separate.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class LineStyleList extends AbstractExtensible
    implements Cloneable
{

    final String getName()
    {
        return name;
    }

    final void setName(String value)
    {
        name = value;
    }

    final ArrayList<LayoutItemBase> getEntries()
    {
        return entries;
    }

    final void setEntries(ArrayList<LayoutItemBase> value)
    {
        entries = value;
    }

    /**
     * entries must be non-null, or size() throws; name is carried over by the field-for-field
     * clone.
     */
    final LineStyleList deepCopy()
    {
		LineStyleList cpy = (LineStyleList)memberwiseClone();
		cpy.entries = new ArrayList<LayoutItemBase>(entries.size());
		for(LayoutItemBase item : entries)
			CollectionUtil.add(cpy.entries, item.copy());
		return cpy;
    }


    private Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException cloneNotSupportedException)
        {
            throw new IllegalStateException(cloneNotSupportedException);
        }
    }


    private String name;
    private ArrayList<LayoutItemBase> entries;
}
