package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.OrderedMap;

import java.util.Iterator;
import java.util.Map;

/**
 * Specifies a list of bookmark outline levels for a document.
 *
 */
public class BookmarksOutlineLevelCollection implements Iterable<Map.Entry<String, Integer>> {
    /**
     * Gets the number of bookmark outline levels in the collection.
     */
    public int getCount() {
        return mLevels.getCount();
    }

    /**
     * Gets the outline level of the specified bookmark.
     */
    public int get(String name) {
        return mLevels.get(name);
    }

    /**
     * Sets the outline level for the specified bookmark.
     *
     * @param name  The name of the bookmark.
     * @param value The outline level. Valid values are from 0 to 9.
     */
    public void set(String name, int value) {
        // The range is checked before the map is touched, so a rejected level leaves the
        // collection unchanged.
        if (value < 0 || value > 9)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");

        mLevels.set(name, value);
    }

    /**
     * Gets the outline level of the bookmark at the specified index.
     */
    public int get(int index) {
        // The index addresses the map's value list. set(int, int) resolves its key from the key
        // list at the same index.
        return mLevels.getValues().get(index);
    }

    /**
     * Sets the outline level of the bookmark at the specified index.
     *
     * @param index The index of the outline level collection to change.
     * @param value The outline level.
     */
    public void set(int index, int value) {
        if (value < 0 || value > 9)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");

        // The entry is found by position and then updated by name, so it keeps its bookmark name
        // and only the level changes.
        String key = mLevels.getKeys().get(index);
        mLevels.set(key, value);
    }

    /**
     * Adds a new outline level for the specified bookmark.
     *
     * @param name         The name of the bookmark.
     * @param outlineLevel The outline level. Valid values are from 0 to 9.
     */
    public void add(String name, int outlineLevel) {
        // All three mutators apply the same 0 to 9 rule; only the parameter name in the message
        // differs.
        if (outlineLevel < 0 || outlineLevel > 9)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: outlineLevel");

        mLevels.add(name, outlineLevel);
    }

    /**
     * Determines whether the collection contains a specified bookmark name.
     */
    public boolean contains(String name) {
        return mLevels.containsKey(name);
    }

    /**
     * Gets the index of the specified bookmark in this collection.
     *
     * @return The zero-based index.
     */
    public int indexOfKey(String name) {
        return mLevels.indexOfKey(name);
    }

    /**
     * Removes the outline level for the specified bookmark from the collection.
     */
    public void remove(String name) {
        mLevels.remove(name);
    }

    /**
     * Removes the level at the specified index.
     *
     * @param index The index of the bookmark level to remove.
     */
    public void removeAt(int index) {
        mLevels.removeAt(index);
    }

    /**
     * Removes all levels from the collection.
     */
    public void clear() {
        mLevels.clear();
    }

    /**
     * Supports iteration using for each.
     */
    @Override
    public Iterator<Map.Entry<String, Integer>> iterator() {
        return mLevels.iterator();
    }

    private OrderedMap<Integer> mLevels = new OrderedMap<Integer>(false);
}
