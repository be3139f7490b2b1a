package tika.words;

import tika.words.internal.AttrMap;

/**
 * Allows accessing outline levels of bookmarks.
 **/
public class BookmarksOutlineLevelCollection implements Iterable<java.util.Map.Entry<String, Integer>> {

    ///<summary>
    /// Returns the number of elements in the collection that have outline levels specified.
    ///</summary>
    public int getCount() {
        return levels.getCount();
    }

    ///<summary>
    /// Specifies the outline level of a bookmark.
    ///
    /// Valid values are 0-9.
    ///</summary>
    ///<param name="name">Name of the bookmark.</param>
    ///<returns>Bookmark outline level.</returns>
    public int get(String name) {
        return levels.getValue(name).intValue();
    }

    ///<summary>
    /// Specifies the outline level of a bookmark.
    ///
    /// Valid values are 0-9.
    ///</summary>
    ///<param name="name">Name of the bookmark.</param>
    public void set(String name, int value) {
        // The range 0 to 9 is checked before the map is touched, so a rejected value leaves the
        // existing entry unchanged.
        if (!(value >= 0 && value <= 9))
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: value");

        levels.set(name, value);
    }

    ///<summary>
    /// Specifies the outline level of a bookmark.
    ///
    /// Valid values are 0-9.
    ///</summary>
    ///<param name="index">Zero-based index of the bookmark.</param>
    ///<returns>Bookmark outline level.</returns>
    public int get(int index) {
        // The position is taken from the value list, which the index-based setter assumes lines up
        // with the key list.
        return (Integer) levels.getValues().get(index);
    }

    ///<summary>
    /// Specifies the outline level of a bookmark.
    ///
    /// Valid values are 0-9.
    ///</summary>
    ///<param name="index">Zero-based index of the bookmark.</param>
    public void set(int index, int value) {
        if (!(value >= 0 && value <= 9))
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: value");

        // Index access assumes the key list and the value list share one order: the key is found
        // by position, then the value is written by name.
        String key = (String) levels.getKeys().get(index);
        levels.set(key, value);
    }

    ///<summary>
    /// Specifies the outline level of a bookmark.
    ///
    /// Valid values are 0-9.
    ///</summary>
    ///<param name="name">Name of the bookmark.</param>
    ///<param name="outlineLevel">Bookmark outline level.</param>
    public void add(String name, int outlineLevel) {
        // Same 0 to 9 rule as set, checked first so nothing is stored when the level is out of
        // range.
        if (!(outlineLevel >= 0 && outlineLevel <= 9))
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: outlineLevel");

        levels.add(name, outlineLevel);
    }

    ///<summary>
    /// Returns whether the specified bookmark is in the collection.
    ///</summary>
    public boolean contains(String name) {
        return levels.containsKey(name);
    }

    ///<summary>
    /// Returns the zero-based index of the specified bookmark.
    ///</summary>
    public int indexOfKey(String name) {
        return levels.indexOfKey(name);
    }

    ///<summary>
    /// Removes the outline level entry for the specified bookmark.
    ///</summary>
    public void remove(String name) {
        levels.remove(name);
    }

    ///<summary>
    /// Removes the outline level entry for the specified bookmark.
    ///</summary>
    public void removeAt(int index) {
        levels.removeAt(index);
    }

    ///<summary>
    /// Removes all outline level entries from the collection.
    ///</summary>
    public void clear() {
        levels.clear();
    }

    private AttrMap<Integer> levels = new AttrMap<Integer>(false);

    @Override
    public java.util.Iterator<java.util.Map.Entry<String, Integer>> iterator() {
        // Entries come straight from the underlying map, in that map's own iteration order.
        return levels.iterator();
    }
}
