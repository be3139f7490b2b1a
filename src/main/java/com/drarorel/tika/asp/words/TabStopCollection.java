package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntKeyMap;

/** Contains tab stop settings for a paragraph. */
public class TabStopCollection extends InternableComplexAttr implements IExpandableAttr, Cloneable {
    /**
     * Holds at most one stop per position in twips.
     */
    TabStopCollection() {}

    final TabStopCollection copy()
    {
        // The clone shares the map, so a new map is filled with copied stops; otherwise edits to
        // either collection would show in both.
        TabStopCollection tabStopCollection = (TabStopCollection)memberwiseClone();

        tabStopCollection.tabStops = new IntKeyMap<>();
        for (int i = 0; i < getCount(); i++)
            tabStopCollection.tabStops.put(this.tabStops.getKeyAt(i), this.tabStops.getValueAt(i).copy());

        return tabStopCollection;
    }

    /**
     * Tells you whether the specified object is equal to the current one.
     *
     * @param rhs The object to compare with the current one.
     */
    public boolean equals(TabStopCollection rhs)
    {
        if (com.drarorel.tika.asp.words.internal.NodeUtils.referenceEquals(null, rhs)) return false;
        if (com.drarorel.tika.asp.words.internal.NodeUtils.referenceEquals(this, rhs)) return true;

        // Stops are compared index by index, so both order and the modified flag matter.
        if (this.modified != rhs.modified) return false;
        if (this.getCount() != rhs.getCount()) return false;

        for (int i = 0; i < this.getCount(); i++)
        {
            if (!this.get(i).equals(rhs.get(i)))
                return false;
        }

        return true;
    }

    /** Tells you whether the specified object is equal to the current one. */
    @Override
    public boolean equals(Object obj)
    {
        if (com.drarorel.tika.asp.words.internal.NodeUtils.referenceEquals(null, obj)) return false;
        if (com.drarorel.tika.asp.words.internal.NodeUtils.referenceEquals(this, obj)) return true;
        // Requires an exact class match, so a subclass instance is never equal.
        if (obj.getClass() != TabStopCollection.class) return false;
        return equals((TabStopCollection)obj);
    }

    /** Serves as the default hash function. */
    @Override
    public int hashCode()
    {
        return (this.tabStops.hashCode() * 397) ^ com.drarorel.tika.asp.words.internal.BooleanHasher.hash(this.modified);
    }

    /** Gets the number of tab stops in the collection. */
    public int getCount()
    {
        return this.tabStops.getCount();
    }

    final boolean hasModifications()
    {
        // True if the collection itself is marked or any stop carries nonzero flags.
        if (this.modified) return true;

        for (int i = 0; i < this.getCount(); i++)
        {
            if (this.get(i).getFlags() != 0)
                return true;
        }

        return false;
    }

    final void setModified(boolean value)
    {
        this.modified = value;
    }

    /** Gets the tab stop at the specified index in the collection. */
    public TabStop get(int index)
    {
        return this.tabStops.getValueAt(index);
    }

    /** Gets the tab stop at the specified position. */
    public TabStop get(double position)
    {
        return getByPositionTwips(com.drarorel.tika.asp.words.internal.NodeUtils.toTwips(position));
    }

    final TabStop getByPositionTwips(int positionTwips)
    {
        return this.tabStops.get(positionTwips);
    }

    /** Removes all tab stops from the collection. */
    public void clear()
    {
        notifyChanging();
        this.tabStops.clear();
    }

    /** Gets position of the tab stop at the specified index in the collection. */
    public double getPositionByIndex(int index)
    {
        // A key of 1440 twips gives 72.0.
        return getPositionTwipsByIndex(index) / 20d;
    }

    final int getPositionTwipsByIndex(int index)
    {
        return this.tabStops.getKeyAt(index);
    }

    /** Gets the index of a tab stop at the specified position. */
    public int getIndexByPosition(double position)
    {
        return getIndexByPositionTwips(com.drarorel.tika.asp.words.internal.NodeUtils.toTwips(position));
    }

    private int getIndexByPositionTwips(int positionTwips)
    {
        return this.tabStops.indexOfKey(positionTwips);
    }

    /** Adds the specified tab stop to the collection. */
    public void add(TabStop tabStop)
    {
        notifyChanging();
        if (tabStop == null)
            throw  new NullPointerException("tabStop");
        // Keyed by the stop's current twips position; an existing stop there is replaced, not
        // duplicated.
        this.tabStops.set(tabStop.getPositionTwips(), tabStop);
    }

    /** Adds a new tab stop at the specified position with the specified alignment and leader. */
    public void add(double position, int alignment, int leader)
    {
        add(new TabStop(position, alignment, leader));
    }

    /** Removes the tab stop at the specified position. */
    public void removeByPosition(double position)
    {
        removeByPositionTwips(com.drarorel.tika.asp.words.internal.NodeUtils.toTwips(position));
    }

    private void removeByPositionTwips(int positionTwips)
    {
        notifyChanging();
        this.tabStops.remove(positionTwips);
    }

    /** Removes the tab stop at the specified index in the collection. */
    public void removeByIndex(int index)
    {
        notifyChanging();
        this.tabStops.removeAt(index);
    }

    /** Returns the next tab stop which position is greater than specified. */
    public TabStop after(double position)
    {
        int positionTwips = com.drarorel.tika.asp.words.internal.NodeUtils.toTwips(position);
        // Returns the first match in index order, which is the nearest only while keys are
        // ascending. BAR stops are skipped, and null means none lies after.
        for (int i = 0; i < this.getCount(); i++)
        {
            if (this.getPositionTwipsByIndex(i) > positionTwips)
            {
                TabStop tabStop = this.get(i);
                //bar doesn't count as a word tab stop
                if (tabStop.getAlignment() == com.drarorel.tika.asp.words.TabAlignment.BAR) continue;
                return tabStop;
            }
        }

        return null;
    }

    /** Returns the previous tab stop which position is less than specified. */
    public TabStop before(double position)
    {
        int positionTwips = com.drarorel.tika.asp.words.internal.NodeUtils.toTwips(position);
        // Mirrors after, scanning from the end. BAR stops are skipped, and null means nothing lies
        // strictly before.
        for (int i = this.getCount() - 1; i >= 0; i--)
        {
            if (this.getPositionTwipsByIndex(i) < positionTwips)
            {
                TabStop tabStop = this.get(i);
                //bar doesn't count as a word tab stop
                if (tabStop.getAlignment() == com.drarorel.tika.asp.words.TabAlignment.BAR) continue;
                return tabStop;
            }
        }

        return null;
    }

    /**
     * Removes all clear tab stops.
     */
    final void removeClearTabs()
    {
        notifyChanging();

        // Runs backwards so removing index i does not shift stops not yet checked.
        for (int i = this.getCount() - 1; i >= 0; i--)
        {
            if (this.get(i).isClear())
                removeByIndex(i);
        }
    }

    final float[] getBarPositions()
    {
        // Counting first sizes the array to exactly one slot per BAR stop. The stored positions
        // are twips / 20.
        int numBars = 0;

        // First get the number of bar positions so we have them in an array.
        for (int i = 0; i < this.getCount(); i++)
        {
            if (this.get(i).getAlignment() == com.drarorel.tika.asp.words.TabAlignment.BAR)
                numBars++;
        }

        float[] barPositions = new float[numBars];
        numBars = 0;

        for (int i = 0; i < this.getCount(); i++)
        {
            if (this.get(i).getAlignment() == com.drarorel.tika.asp.words.TabAlignment.BAR)
                barPositions[numBars++] = (float)this.get(i).getPosition();
        }

        return barPositions;
    }

    private IntKeyMap<TabStop> tabStops = new IntKeyMap<>();
    private boolean modified;

    protected Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * For internal use.
     */
    @ReservedForInternalUse
    @Deprecated
    @Override
    public boolean isInheritedComplexAttr()
    {
        return false;
    }

    /**
     * For internal use.
     */
    @ReservedForInternalUse
    @Deprecated
    @Override
    public ComplexAttributeHolder deepCloneComplexAttr()
    {
        // Same deep copy as copy(): a fresh map with copied stops, so the clone and this never
        // share TabStop instances.
        TabStopCollection tabStopCollection = (TabStopCollection)memberwiseClone();

        tabStopCollection.tabStops = new IntKeyMap<>();
        for (int i = 0; i < getCount(); i++)
            tabStopCollection.tabStops.put(getPositionTwipsByIndex(i), this.get(i).copy());

        return tabStopCollection;
    }

    /**
     * For internal use.
     */
    @ReservedForInternalUse
    @Deprecated
    @Override
    public IExpandableAttr expand(IExpandableAttr parentAttr)
    {
        // The result is a new collection; the parent and this are left unchanged because only
        // copies are added.
        TabStopCollection tabStops = null;

        //if we have a parent to inherit from, get a deep clone of it
        if (parentAttr != null)
            tabStops = (TabStopCollection) parentAttr.deepCloneComplexAttr();
        else
            tabStops = new TabStopCollection();

        // Local stops are added after the inherited ones, so a local stop at the same twips
        // position replaces the parent's. Local CLEAR stops stay in as markers.
        for (int i = 0; i < this.getCount(); i++)
        {
            //put every local tab stop over the inherited ones (as determined by position)
            tabStops.add(this.get(i).copy());
        }

        //merge clear tabs that lie close together
        tabStops.mergeRedundantClears();

        return tabStops;
    }

    /**
     * For internal use.
     */
    @ReservedForInternalUse
    @Deprecated
    @Override
    public void collapse(IExpandableAttr parentAttr)
    {
        // Without a parent nothing is inherited, so the local stops are kept as they are.
        if (parentAttr == null)
            return;

        TabStopCollection parentTabStops = (TabStopCollection)parentAttr;

        //look at each point in the parents and see if we have a tab set there
        //if we don't add the point as a cleared tab since we don't want it here
        for (int i = 0; i < parentTabStops.getCount(); i++)
        {
            TabStop parentTab = parentTabStops.get(i);
            int localTabStopIndex = this.getIndexByPosition(parentTab.getPosition());

            // Reverse of expand: a local stop equal to the parent's is dropped as redundant, and a
            // differing one stays to override it. A parent position with no local stop gets a
            // CLEAR stop, which replaces the inherited one on expand.
            if (localTabStopIndex >= 0)
            {
                TabStop localTab = this.get(localTabStopIndex);
                //hey it is a dupe, get rid of it
                if (localTab.equals(parentTab))
                    this.removeByIndex(localTabStopIndex);
            }
            else
            {
                //whoa this is a leak in the parent, plug it here
                this.add(parentTab.getPosition(), com.drarorel.tika.asp.words.TabAlignment.CLEAR, com.drarorel.tika.asp.words.TabLeader.NONE);
            }
        }
    }

    /**
     * An empty collection must return early. The loop below stops at index == count - 1, which
     * would be -1 and never reached.
     */
    final void mergeRedundantClears()
    {
        //nothing to do here
        if (this.getCount() == 0)
            return;

        notifyChanging();

        int index = 0;
        // Ends when the current tab is the last one, so get(index + 1) stays in range.
        while (index != getCount() - 1)
        {
            TabStop currentTab = this.get(index);
            TabStop nextTab = this.get(index + 1);
            //merge clear tabs within 25 twips of each other
            if (currentTab.isClear() && nextTab.isClear() && nextTab.getPositionTwips() - currentTab.getPositionTwips() <= 50 / 2)
            {
                // index is not advanced, so the kept clear is compared with its new neighbour.
                // Clears at 720, 740 and 760 twips: 740 goes (20 <= 25), then 760 - 720 = 40 is
                // kept.
                this.removeByIndex(index + 1);
            }
            else
                index++;
        }
    }
}
