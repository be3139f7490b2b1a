package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;

/**
 * A list of int keys with their values, kept sorted by key, so entries can be reached both by key
 * and by index. add keeps a key that is already present and places the new entry after the
 * entries with an equal key; set and put replace the value of an existing key instead.
 * <p>
 * A lookup of a key that is not in the map gives null.
 */
public class IntKeyMap<V>
{
    private static final int DEFAULT_CAPACITY = 4;

    private int[] keys;
    private Object[] values;
    private int count;

    public IntKeyMap()
    {
        this.keys = new int[0];
        this.values = new Object[0];
    }

    public IntKeyMap(int capacity)
    {
        this.keys = new int[Math.max(capacity, 0)];
        this.values = new Object[Math.max(capacity, 0)];
    }

    public int getCount()
    {
        return this.count;
    }

    public void clear()
    {
        Arrays.fill(this.values, 0, this.count, null);
        this.count = 0;
    }

    /**
     * The key of the entry at the index.
     */
    public int getKeyAt(int index)
    {
        checkIndex(index);
        return this.keys[index];
    }

    /**
     * The value of the entry at the index.
     */
    @SuppressWarnings("unchecked")
    public V getValueAt(int index)
    {
        checkIndex(index);
        return (V) this.values[index];
    }

    /**
     * The index of the first entry with the key, or -1 when there is none.
     */
    public int indexOfKey(int key)
    {
        int index = lowerBound(key);
        return index < this.count && this.keys[index] == key ? index : -1;
    }

    public boolean containsKey(int key)
    {
        return indexOfKey(key) >= 0;
    }

    /**
     * The value of the first entry with the key, or null when there is none.
     */
    public V get(int key)
    {
        int index = indexOfKey(key);
        return index < 0 ? null : getValueAt(index);
    }

    /**
     * The value of the first entry with the key, or defaultValue when there is none.
     */
    public V getOrDefault(int key, V defaultValue)
    {
        int index = indexOfKey(key);
        return index < 0 ? defaultValue : getValueAt(index);
    }

    /**
     * Adds an entry in key order, after any entries with the same key.
     */
    public void add(int key, V value)
    {
        insertAt(upperBound(key), key, value);
    }

    /**
     * Replaces the value of the first entry with the key, or adds an entry when there is none.
     */
    public void set(int key, V value)
    {
        int index = lowerBound(key);
        if (index < this.count && this.keys[index] == key)
        {
            this.values[index] = value;
        }
        else
        {
            insertAt(index, key, value);
        }
    }

    public void put(int key, V value)
    {
        set(key, value);
    }

    /**
     * Inserts an entry at the index as given. The caller keeps the keys in order.
     */
    public void insert(int index, int key, V value)
    {
        if (index < 0 || index > this.count)
        {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
        }
        insertAt(index, key, value);
    }

    /**
     * Removes the first entry with the key and reports whether there was one.
     */
    public boolean remove(int key)
    {
        int index = indexOfKey(key);
        if (index < 0)
        {
            return false;
        }
        removeAt(index);
        return true;
    }

    public void removeAt(int index)
    {
        checkIndex(index);
        int moved = this.count - index - 1;
        if (moved > 0)
        {
            System.arraycopy(this.keys, index + 1, this.keys, index, moved);
            System.arraycopy(this.values, index + 1, this.values, index, moved);
        }
        this.count--;
        this.values[this.count] = null;
    }

    private void insertAt(int index, int key, V value)
    {
        if (this.count == this.keys.length)
        {
            int capacity = this.keys.length == 0 ? DEFAULT_CAPACITY : this.keys.length * 2;
            this.keys = Arrays.copyOf(this.keys, capacity);
            this.values = Arrays.copyOf(this.values, capacity);
        }
        int moved = this.count - index;
        if (moved > 0)
        {
            System.arraycopy(this.keys, index, this.keys, index + 1, moved);
            System.arraycopy(this.values, index, this.values, index + 1, moved);
        }
        this.keys[index] = key;
        this.values[index] = value;
        this.count++;
    }

    // The first index whose key is not below key.
    private int lowerBound(int key)
    {
        int low = 0;
        int high = this.count;
        while (low < high)
        {
            int mid = (low + high) >>> 1;
            if (this.keys[mid] < key)
            {
                low = mid + 1;
            }
            else
            {
                high = mid;
            }
        }
        return low;
    }

    // The first index whose key is above key.
    private int upperBound(int key)
    {
        int low = 0;
        int high = this.count;
        while (low < high)
        {
            int mid = (low + high) >>> 1;
            if (this.keys[mid] <= key)
            {
                low = mid + 1;
            }
            else
            {
                high = mid;
            }
        }
        return low;
    }

    private void checkIndex(int index)
    {
        if (index < 0 || index >= this.count)
        {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
        }
    }
}
