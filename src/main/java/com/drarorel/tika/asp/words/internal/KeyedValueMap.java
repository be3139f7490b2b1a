/*
 * Hash map from ClassId keys to values, built on parallel arrays. buckets holds the first entry
 * index of each bucket, or -1 when a bucket is empty. hashCodes, nextIndex, keys and values share
 * one index per entry, and nextIndex chains the entries that fall in the same bucket. Storage is
 * created on the first put. put rejects duplicate keys, and get returns null on a miss.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

public final class KeyedValueMap<TValue>
{
    private int[] buckets;
    private int[] hashCodes;
    private int[] nextIndex;
    private int count;
    private int freeListHead;
    private int freeCount;
    private int size;
    private ClassId[] keys;
    private ArrayList<TValue> values;
    
    public KeyedValueMap()
    {
        this(0);
    }
    
    private KeyedValueMap(final int initialCapacity)
    {
        NodeUtils.checkNonNegative(0, "capacity");
    }
    
    public final void put(final ClassId key, final TValue value)
    {
        this.putInternal(key, value, true);
    }
    
    private static void fillWithMinusOne(final int[] array)
    {
        for (int length = array.length, i = 0; i < length; ++i)
        {
            array[i] = -1;
        }
    }
    
    private int findEntry(final ClassId key)
    {
        // The hash is masked with Integer.MAX_VALUE so the remainder is a valid bucket. The chain
        // is walked until -1, and the stored hash is compared before areEqual. The method returns
        // -1 when no storage exists yet or no entry matches.
        if (this.buckets != null)
        {
            for (int i = this.buckets[(key.hashCode() & Integer.MAX_VALUE) % this.buckets.length]; i >= 0; i = this.nextIndex[i])
            {
                if (this.hashCodes[i] == (key.hashCode() & Integer.MAX_VALUE) && ClassId.areEqual(this.keys[i], key))
                {
                    return i;
                }
            }
        }
        return -1;
    }
    
    private void initialize(final int capacity)
    {
        // The values list is filled with nulls up to the array size so that set(index) works for
        // every slot.
        final int size = DoubleUtil.getPrime(capacity);
        this.buckets = new int[size];
        fillWithMinusOne(this.buckets);
        this.hashCodes = new int[size];
        this.nextIndex = new int[size];
        this.keys = new ClassId[size];
        this.values = new ArrayList<TValue>(size);
        for (int i = 0; i < size; ++i)
        {
            NodeUtils.addItem(this.values, null);
        }
        this.freeListHead = -1;
    }
    
    private void putInternal(final ClassId key, final TValue value, final boolean add)
    {
        if (this.buckets == null)
        {
            this.initialize(0);
        }
        final int hashCode = key.hashCode() & Integer.MAX_VALUE;
        // The whole chain is checked for the key first, so a duplicate throws before the map is
        // changed.
        for (int i = this.buckets[hashCode % this.buckets.length]; i >= 0; i = this.nextIndex[i])
        {
            if (this.hashCodes[i] == hashCode && ClassId.areEqual(this.keys[i], key))
            {
                throw new IllegalStateException("A value with the specified key has already been added.");
            }
        }
        int index;
        if (this.freeCount > 0)
        {
            index = this.freeListHead;
            this.freeListHead = this.nextIndex[index];
            --this.freeCount;
        }
        else
        {
            // When the arrays are full, they are grown before the next slot at index count is
            // used.
            if (this.count == this.hashCodes.length)
            {
                this.resize();
            }
            index = this.count;
            ++this.count;
        }
        final int bucket = hashCode % this.buckets.length;
        this.hashCodes[index] = hashCode;
        // The new entry becomes the head of its bucket chain and links to the previous head.
        this.nextIndex[index] = this.buckets[bucket];
        this.keys[index] = key;
        this.values.set(index, value);
        this.buckets[bucket] = index;
        ++this.size;
    }
    
    private void resize()
    {
        // Capacity comes from DoubleUtil.getPrime with twice the count. The values list has count
        // elements here, so the loop below pads it to exactly newSize.
        final int newSize = DoubleUtil.getPrime(this.count << 1);
        final int[] newBuckets = new int[newSize];
        fillWithMinusOne(newBuckets);
        final int[] newHashCodes = new int[newSize];
        ArrayUtil.copy(this.hashCodes, 0, newHashCodes, 0, this.count);
        final int[] newNextIndex = new int[newSize];
        final ClassId[] newKeys = new ClassId[newSize];
        ArrayUtil.copy(this.keys, 0, newKeys, 0, this.count);
        this.keys = newKeys;
        for (int i = this.count; i < newSize; ++i)
        {
            NodeUtils.addItem(this.values, null);
        }
        // rebuild the bucket chains for the new size
        for (int i = 0; i < this.count; ++i)
        {
            // Entry indices do not change, so keys, hashes and values stay where they are. Only
            // the bucket heads and next links are recomputed, because the bucket depends on the
            // array size.
            final int bucket = newHashCodes[i] % newSize;
            newNextIndex[i] = newBuckets[bucket];
            newBuckets[bucket] = i;
        }
        this.buckets = newBuckets;
        this.hashCodes = newHashCodes;
        this.nextIndex = newNextIndex;
    }
    
    /**
     * A missing key and a stored null both return null.
     */
    public final TValue get(final ClassId key)
    {
        final int index = this.findEntry(key);
        if (index >= 0)
        {
            return this.values.get(index);
        }
        return null;
    }
}
