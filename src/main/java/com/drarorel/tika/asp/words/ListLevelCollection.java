package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A collection of list levels.
 * 
 */  
public class ListLevelCollection implements Cloneable, Iterable<ListLevel>
{
    /**
     * Creates an empty collection.
     */
    ListLevelCollection()
    {
        mLevels = new ArrayList<ListLevel>();
    }

    /**
     * Creates and initializes a list of the given type.
     */
    ListLevelCollection(DocumentBase doc, int listType)
    {
        final int LEVEL_COUNT = levelCountFor(listType);

        mLevels = new ArrayList<ListLevel>(LEVEL_COUNT);
        for (int i = 0; i < LEVEL_COUNT; i++)
            com.drarorel.tika.asp.words.internal.NodeUtils.addItem(mLevels, new ListLevel(doc, i));
    }

    final void addLevel(ListLevel level)
    {
        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(mLevels, level);
    }

    /**
     * Makes the list have the number of levels of the given list type, adding or removing entries as necessary.
     */
    final void resizeTo(int listType, DocumentBase doc)
    {
        int newCount = levelCountFor(listType);
        while (mLevels.size() > newCount)
           mLevels.remove(mLevels.size() - 1);
        
        while (mLevels.size() < newCount)
           addLevel(new ListLevel(doc, mLevels.size()));
    }

    private static int levelCountFor(int listType)
    {
        switch (listType)
        {
            case 0:
                return 1;
                
            case 1:
            case 2:
                return 9;
            default:
                throw new IllegalStateException("Unknown list type.");
        }
    }

    /**
     * Gets an iterator over the list levels.
     */
    @Override
    public Iterator<ListLevel> iterator()
    {
        return mLevels.iterator();
    }

    final ListLevel getLevelClamped(int level)
    {
        return get(clampIndex(level));
    }

    final int clampIndex(int level)
    {
        return Math.min(level, getCount() - 1);
    }

    /**
     * Copies the collection and its list levels for the given document.
     */
    final ListLevelCollection copyFor(DocumentBase doc)
    {
        ListLevelCollection result = (ListLevelCollection)memberwiseClone();
        result.mLevels = new ArrayList<ListLevel>(mLevels.size());
        for (ListLevel level : mLevels)
        	com.drarorel.tika.asp.words.internal.NodeUtils.addItem(result.mLevels, level.copyFor(doc));

        return result;
    }

    /**
     * Gets a list level by index.
     */
    public ListLevel get(int index)
    {
        return mLevels.get(index);
    }

    /**
     * Sets the list level.
     */
    public void set(int index, ListLevel value)
    {
        mLevels.set(index, value);
    }

    /**
     * Gets the number of list levels.
     */
    public int getCount()
    {
        return mLevels.size();
    }
    
    final void clear()
    {
        mLevels.clear();
    }

    /**
     * Creates a shallow copy of this object.
     */
    protected Object memberwiseClone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private ArrayList<ListLevel> mLevels;
}
