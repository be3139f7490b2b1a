package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.ObjectSet;

final class ListCounter
{
    /**
      Initializes new instance of the class.
    */
    ListCounter(List list)
    {
        // Counters start at startAt minus one, so the first advance yields startAt. Example: start
        // 5 stores 4.
        mDefinition = list.getListDefinition();
        mList = list;
        mSeenLists = new ObjectSet<Integer>();

        reset();
    }

    ListCounter(List list, int currentLevel, int[] counters)
    {
        mDefinition = list.getListDefinition();
        mList = list;
        mSeenLists = new ObjectSet<Integer>();
        mCurrentLevel = currentLevel;
        // The caller's array is used as given. Offsets start at zero.
        mCounters = counters;
        mLevelOffsets = new int[mList.getListLevels().getCount()];
    }

    private ListCounter(ListCounter value)
    {
        mList = value.mList;
        mCurrentLevel = value.mCurrentLevel;

        // Counters and offsets are duplicated so that the copy advances independently. The list is
        // shared.
        mCounters = new int[value.mCounters.length];
        System.arraycopy(value.mCounters, 0, mCounters, 0, value.mCounters.length);

        mLevelOffsets = new int[value.mLevelOffsets.length];
        System.arraycopy(value.mLevelOffsets, 0, mLevelOffsets, 0, value.mLevelOffsets.length);

        mRestartMask = value.mRestartMask;
        mDefinition = value.mDefinition;
        mSeenLists = new ObjectSet<Integer>(value.mSeenLists);
        mRestartLevel = value.mRestartLevel;
        mLocaleId = value.mLocaleId;
    }

    final ListCounter copy()
    {
        return new ListCounter(this);
    }


    /**
      Reset the counter to its original state.
    */
    private void reset()
    {
        mCurrentLevel = -1;
        mCounters = new int[mList.getListLevels().getCount()];
        mLevelOffsets = new int[mList.getListLevels().getCount()];
        mRestartMask = 0;

        for (int i = 0; i < mCounters.length; ++i)
            mCounters[i] = mList.getStartAt(i) - 1;
    }

    /**
      Reset value of the current level's counter.
    */
    final void startAt(int number)
    {
        // Levels below number keep their counters. Levels from number upward return to their start
        // minus one.
        mCurrentLevel = number - 1;
        mRestartMask = number - 1;

        mLevelOffsets = new int[mList.getListLevels().getCount()];
        
        if (mCounters == null)
            mCounters = new int[mList.getListLevels().getCount()];
        else
        {
            for (int i = number; i < mCounters.length; ++i)
                mCounters[i] = 0; //reset counters
        }

        for (int i = number; i < mCounters.length; ++i)
            mCounters[i] = mList.getStartAt(i) - 1;
    }

    /**
      Advances the counter by one paragraph.
    */
    final void advance(List list, int listLevelIndex, boolean restart)
    {
        mDefinition = list.getListDefinition();
        mList = list;
        listLevelIndex = mList.getListLevels().clampIndex(listLevelIndex);

        boolean seenList = mSeenLists.contains(list.getListId());

        //Check the overridden start value.
        if (!seenList && list.hasStartOverride(listLevelIndex))
        {
            mSeenLists.add(list.getListId());
            mCounters[listLevelIndex] = list.getStartAt(listLevelIndex) - 1;
        }

        ++mCounters[listLevelIndex];

        // Levels skipped between the previous and the new level are incremented when they have a
        // restart level or the mask is empty.
        for (int lowerLevel = mCurrentLevel + 1; lowerLevel < listLevelIndex; ++lowerLevel)
        {
            //Numbering will not wrap on this level. 
            if (getDefinitionRestartAfterLevel(lowerLevel) != -1 || mRestartMask == 0)
                ++mCounters[lowerLevel];
        }
        
        // Moving to a shallower level resets deeper levels whose restart level is at or beyond the
        // new one.
        if (listLevelIndex < mCurrentLevel)
        {
            for (int lowerLevel = listLevelIndex + 1; lowerLevel < mCounters.length; ++lowerLevel)
            {
                if (getDefinitionRestartAfterLevel(lowerLevel) >= listLevelIndex)
                    mCounters[lowerLevel] = mList.getStartAt(lowerLevel) - 1;
            }
        }

        mCurrentLevel = listLevelIndex;

        if (restart)
            mRestartLevel = listLevelIndex;

        // Keeps bits for levels 0 to the current level, with the current bit set. Example: mask
        // 0b1011 at level 1 gives 0b0011.
        mRestartMask = NodeUtils.setFlag(mRestartMask, 1 << listLevelIndex, true);
        mRestartMask = mRestartMask & ((1 << (listLevelIndex + 1)) - 1);
    }

    /**
      Gets the numbering value of the current paragraph.
    */
    final int getCurrentNumber()
    {
        return getNumber(mCurrentLevel);
    }

    /**
      Sets the numbering value of the current paragraph.
    */
    final void setCurrentNumber(int value)
    {
        setNumber(mCurrentLevel, value);
    }

    /**
      Gets numbering value for list item at arbitrary level.
    */
    final int getNumber(int levelIndex)
    {
        levelIndex = mList.getListLevels().clampIndex(levelIndex);
        // Offsets are only ever zero-filled here, so this returns the raw counter.
        return mCounters[levelIndex] - mLevelOffsets[levelIndex];
    }

    /**
      Sets numbering value for list item at arbitrary level.
    */
    private void setNumber(int levelIndex, int value)
    {
        int mappedIndex = mList.getListLevels().clampIndex(levelIndex);
        mCounters[mappedIndex] = value;
    }

    /**
      Gets the list level data for the current paragraph.  
    */
    final ListLevel getListLevel()
    {
        return getListLevel(mCurrentLevel);
    }

    /**
      Gets the list level data for arbitrary level.
    */
    final ListLevel getListLevel(int i)
    {
        return mList.getListLevelOrOverride(i);
    }

    private int getDefinitionRestartAfterLevel(int levelIndex)
    {
        return mList.getListLevels().get(levelIndex).getRestartAfterLevel();
    }

    /**
      Gets the currently active list level.  
    */
    final int getCurrentLevel()
    {
        return mCurrentLevel;
    }

    /**
      Gets the list level which caused the numbering reset.
    */
    final int getRestartLevel()
    {
        return mRestartLevel;
    }

    /**
      Gets the locale of the list level.
    */
    final int getLocaleId()
    {
        return mLocaleId;
    }

    /**
      Sets the locale of the list level.
    */
    final void setLocaleId(int value)
    {
        mLocaleId = value;
    }

    /**
      Gets the list definition.
    */
    final ListDefinition getDefinition()
    {
        return mDefinition;
    }

    final int getRestartMask()
    {
        return mRestartMask;
    }

    private List mList;
    private ListDefinition mDefinition;
    private int mCurrentLevel;
    private int mRestartLevel;
    private int mRestartMask;
    private int[] mCounters;
    private int[] mLevelOffsets;
    private ObjectSet<Integer> mSeenLists;
    private int mLocaleId;
}
