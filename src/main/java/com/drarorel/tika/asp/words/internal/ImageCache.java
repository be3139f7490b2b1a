/*
 * Caches values under an int key derived from image bytes and an optional crop. Each byte array's
 * content hash is remembered, so it is computed once per array.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;

final class ImageCache<T>
{
    public final T get(byte[] imageKey, ImageCrop crop)
    {
        return store.get(computeKey(imageKey, crop));
    }

    public final T valueAt(int index)
    {
        return store.getValueAt(index);
    }

    public final void put(byte[] imageKey, ImageCrop crop, T item)
    {
        store.set(computeKey(imageKey, crop), item);
    }

    private int computeKey(byte[] imageBytes, ImageCrop crop)
    {
        return combineKey(hashOf(imageBytes), crop);
    }

    private int hashOf(byte[] bytes)
    {
        // The map compares arrays by identity, so equal bytes held in a different array are hashed
        // again.
        if (hashKeys.containsKey(bytes))
        {
            return hashKeys.get(bytes);
        }
        int hashCode = hashBytes(bytes);
        hashKeys.put(bytes, hashCode);
        return hashCode;
    }

    private static int hashBytes(byte[] bytes)
    {
        return NodeUtils.toByteKey(bytes).hashCode();
    }

    private static int combineKey(int hash, ImageCrop crop)
    {
        // A crop with no positive edge adds nothing, so it keys the same as a null crop.
        return (hash * 0x18D) ^ ((crop != null && crop.hasCrop()) ? crop.hashCode() : 0x0);
    }

    public final int getCount()
    {
        return store.getCount();
    }

    private HashMap<byte[], Integer> hashKeys = new HashMap<byte[], Integer>();

    private IntKeyMap<T> store = new IntKeyMap<T>();
}
