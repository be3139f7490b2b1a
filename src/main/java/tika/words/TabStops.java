/*
 * Holds tab stop data as three parallel int arrays (positions, alignments and leaders) plus a tab
 * index, with HashedValue equality and hashing over all four. Getters turn a null array into an
 * empty one. copy makes an independent deep copy with the same owner. intern replaces an owned,
 * unfrozen instance with the first equal one registered in the owner's tabStopsCache.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.CollectionUtil;

final class TabStops extends HashedValue
{
    /**
     * Starts with the shared empty arrays and a tab index of -1, so hasTabIndex is false;
     * computeHash asks for the hash right away.
     */
    public TabStops(Owner owner, boolean computeHash)
    {
        super(owner);
        // The shared arrays have length zero, so no element write through a getter can reach
        // another instance.
        this.tabPositions = emptyTabPositions;
        this.tabAlignments = emptyTabAlignments;
        this.tabLeaders = emptyTabLeaders;
        this.tabIndex = -1;
        if (computeHash)
        {
            this.hashCode();
        }
    }

    @Override
    protected final void hashFields()
    {
        this.hashIntSeq(this.tabPositions);
        this.hashInts(this.tabAlignments);
        this.hashIntList(this.tabLeaders);
        this.hashInt(this.tabIndex);
    }

    /**
     * A null field is reached only after setTabAlignments(null); the field then keeps a fresh
     * empty array, and the other two array getters behave the same way.
     */
    final int[] getTabAlignments()
    {
        if (this.tabAlignments == null)
        {
            this.tabAlignments = new int[0];
        }
        return this.tabAlignments;
    }

    final void setTabAlignments(int[] value)
    {
        this.ensureMutable();
        this.tabAlignments = value;
    }

    final int[] getTabLeaders()
    {
        if (this.tabLeaders == null)
        {
            this.tabLeaders = new int[0];
        }
        return this.tabLeaders;
    }

    final void setTabLeaders(int[] value)
    {
        this.ensureMutable();
        this.tabLeaders = value;
    }

    /**
     * Counts positions only; the alignment and leader arrays are not checked against this length.
     */
    final int getCount()
    {
        return this.getTabPositions().length;
    }

    final int[] getTabPositions()
    {
        if (this.tabPositions == null)
        {
            this.tabPositions = new int[0];
        }
        return this.tabPositions;
    }

    final void setTabPositions(int[] value)
    {
        this.ensureMutable();
        this.tabPositions = value;
    }

    final int getTabIndex()
    {
        return this.tabIndex;
    }

    final void setTabIndex(int value)
    {
        this.ensureMutable();
        this.tabIndex = value;
    }

    final boolean hasTabIndex()
    {
        return this.tabIndex >= 0;
    }

    /**
     * Each array is reallocated at the source's length and filled with System.arraycopy, so later
     * element writes to the copy leave the source unchanged. The copy's hash is not computed in
     * the constructor.
     */
    static TabStops copy(TabStops source)
    {
        TabStops copy;
        (copy = new TabStops(source.getOwner(), false)).setTabPositions(new int[source.getTabPositions().length]);
        System.arraycopy(source.getTabPositions(), 0, copy.getTabPositions(), 0, source.getTabPositions().length);
        copy.setTabAlignments(new int[source.getTabAlignments().length]);
        System.arraycopy(source.getTabAlignments(), 0, copy.getTabAlignments(), 0, source.getTabAlignments().length);
        copy.setTabLeaders(new int[source.getTabLeaders().length]);
        System.arraycopy(source.getTabLeaders(), 0, copy.getTabLeaders(), 0, source.getTabLeaders().length);
        copy.setTabIndex(source.tabIndex);
        return copy;
    }

    // Returns the owner's shared instance equal to the given one, registering it if none exists yet.
    static TabStops intern(TabStops tabStops)
    {
        // A null argument yields a new ownerless, empty instance, which the next check returns
        // unchanged.
        if (tabStops == null)
        {
            tabStops = new TabStops((Owner) null, true);
        }
        if (null == tabStops.getOwner())
        {
            return tabStops;
        }
        else if (tabStops.isFrozen())
        {
            return tabStops;
        }
        else
        {
            // Lookup goes by equals and hashCode. For example, two separate instances with the
            // same positions, alignments, leaders and index, interned under one owner, both
            // resolve to whichever was registered first.
            TabStops shared = CollectionUtil.getValue(tabStops.getOwner().tabStopsCache, tabStops);
            if (shared == null)
            {
                shared = tabStops;
                CollectionUtil.putValue(tabStops.getOwner().tabStopsCache, tabStops, shared);
            }
            return shared;
        }
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        else if (!this.sameHash(obj))
        {
            return false;
        }
        else
        {
            TabStops other = (TabStops) obj;
            // Compares the fields directly rather than through the getters, so a null array is
            // compared as null.
            return this.tabIndex == other.tabIndex && ArrayUtil.arraysEqual(this.tabPositions, other.tabPositions) && intArraysEqual(this.tabAlignments, other.tabAlignments) && intArraysMatch(this.tabLeaders, other.tabLeaders);
        }
    }

    @Override
    public final int hashCode()
    {
        return super.hashCode();
    }

    private int[] tabPositions;
    private int[] tabAlignments;
    private int[] tabLeaders;
    private int tabIndex;
    private static int[] emptyTabPositions = new int[0];
    private static int[] emptyTabAlignments = new int[0];
    private static int[] emptyTabLeaders = new int[0];
}
