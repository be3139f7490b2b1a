/*
 * A sorted parallel-array map from int keys to values. The first count slots hold the entries in
 * ascending key order, and every lookup goes through one binary search. set and put both add or
 * replace through store, and removal shifts later entries down. keyAt and valueAt give positional
 * access, checked against count.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Values keyed by int, kept in ascending key order so that a key is found by binary search and
 * keyAt/valueAt walk the attributes in key order.
 */
public abstract class BaseAttrCollection implements Cloneable
{
    private static final int INITIAL_CAPACITY = 4;

    /**
     * Capacity may exceed count; only the first count slots are live.
     */
    private int[] keys = new int[0];
    private Object[] values = new Object[0];
    private int count;

    /**
     * The value of the key, or null when the key is absent.
     */
    public Object get(int key)
    {
        int index = this.indexOfKey(key);
        return index < 0 ? null : this.values[index];
    }

    /**
     * Sets the value of the key, adding the key when absent.
     */
    public void set(int key, Object value)
    {
        this.store(key, value);
    }

    /**
     * Same as set.
     */
    public void put(int key, Object value)
    {
        this.store(key, value);
    }

    private void store(int key, Object value)
    {
        // search returns the index when the key is found, otherwise the bitwise complement of the
        // insertion point, which store turns back with ~.
        int index = this.search(key);
        if (index >= 0)
        {
            this.values[index] = value;
        }
        else
        {
            this.insert(~index, key, value);
        }
    }

    public int getCount()
    {
        return this.count;
    }

    /**
     * The key at a position in key order.
     */
    public int keyAt(int index)
    {
        this.checkIndex(index);
        return this.keys[index];
    }

    public Object valueAt(int index)
    {
        this.checkIndex(index);
        return this.values[index];
    }

    /**
     * Removes the key; nothing happens when it is absent.
     */
    public void remove(int key)
    {
        int index = this.indexOfKey(key);
        if (index >= 0)
        {
            this.removeIndex(index);
        }
    }

    public void removeAt(int index)
    {
        this.checkIndex(index);
        this.removeIndex(index);
    }

    private void removeIndex(int index)
    {
        this.count--;
        // count is decremented first, so count - index is exactly the number of entries after the
        // removed one. Example: with count 3, removing index 0 moves 2 entries.
        System.arraycopy(this.keys, index + 1, this.keys, index, this.count - index);
        System.arraycopy(this.values, index + 1, this.values, index, this.count - index);
        // The freed last slot is cleared so the array no longer refers to the removed value.
        this.values[this.count] = null;
    }

    public boolean containsKey(int key)
    {
        return this.indexOfKey(key) >= 0;
    }

    /**
     * True when the key is present with a value other than null.
     */
    public boolean hasLocal(int key)
    {
        int index = this.indexOfKey(key);
        // This differs from containsKey: a key stored with null counts as present there but not
        // here.
        return index >= 0 && this.values[index] != null;
    }

    /**
     * Position of the key in key order, or -1 when it is absent.
     */
    public int indexOfKey(int key)
    {
        int index = this.search(key);
        return index < 0 ? -1 : index;
    }

    public boolean containsAny(int... keys)
    {
        for (int key : keys)
        {
            if (this.containsKey(key))
            {
                return true;
            }
        }
        return false;
    }

    public void clear()
    {
        // Capacity is kept; only the live values are nulled.
        java.util.Arrays.fill(this.values, 0, this.count, null);
        this.count = 0;
    }

    /**
     * A copy with its own key and value arrays; the values themselves are shared.
     */
    public BaseAttrCollection shallowCopy()
    {
        try
        {
            BaseAttrCollection copy = (BaseAttrCollection)super.clone();
            // The copies are trimmed to count, so the copy's next insert grows them, starting at
            // INITIAL_CAPACITY when the copy is empty.
            copy.keys = java.util.Arrays.copyOf(this.keys, this.count);
            copy.values = java.util.Arrays.copyOf(this.values, this.count);
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen, because this class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    private int search(int key)
    {
        int low = 0;
        int high = this.count - 1;
        while (low <= high)
        {
            // The unsigned shift keeps the midpoint correct even if low + high overflows.
            int mid = (low + high) >>> 1;
            int midKey = this.keys[mid];
            if (midKey < key)
            {
                low = mid + 1;
            }
            else if (midKey > key)
            {
                high = mid - 1;
            }
            else
            {
                return mid;
            }
        }
        // Example: searching keys 2, 5, 9 for 7 ends with low 2 and returns ~2 (-3). store then
        // inserts at 2, giving 2, 5, 7, 9.
        return ~low;
    }

    private void insert(int index, int key, Object value)
    {
        if (this.count == this.keys.length)
        {
            // Capacity goes 0, 4, 8, 16, doubling each time the arrays are full.
            int capacity = this.keys.length == 0 ? INITIAL_CAPACITY : this.keys.length * 2;
            this.keys = java.util.Arrays.copyOf(this.keys, capacity);
            this.values = java.util.Arrays.copyOf(this.values, capacity);
        }
        // Entries from index on move up one slot to open the gap; when index equals count nothing
        // moves.
        System.arraycopy(this.keys, index, this.keys, index + 1, this.count - index);
        System.arraycopy(this.values, index, this.values, index + 1, this.count - index);
        this.keys[index] = key;
        this.values[index] = value;
        this.count++;
    }

    private void checkIndex(int index)
    {
        if (index < 0 || index >= this.count)
        {
            throw new IndexOutOfBoundsException("Index " + index + " is out of range for " + this.count + " attributes.");
        }
    }
}
