package tika.words.internal;

public class ItemList
{
    public ItemList() {
        items = EMPTY;
    }

    /**
     * The array is copied, so later changes by the caller do not affect the list.
     */
    public ItemList(Rect[] array) {
        this(array, true);
    }

    private ItemList(Rect[] array, boolean flag) {
        Checks.requireNonNull(array, "array");

        count = array.length;
        items = new Rect[array.length];
        System.arraycopy(array, 0, items, 0, array.length);
    }

    /**
     * Adds an item to the tail of the list.
     *
     * @param item The item to be added at the end of the list.
     */
    public final void add(Rect item) {
        ensureCapacity(count + 1);
        items[count++] = item;
    }

    /**
     * Adds the elements of the specified collection to the end of this list.
     *
     * @param collection The collection whose elements should be added to the end of this list. The collection itself cannot be null, but it can contain elements that are null.
     */
    public final void addAll(ItemList collection) {
        insertAll(count, collection);
    }

    private void checkIndex(int index) {
        Checks.checkRange(index, 0, count - 1, "index");
    }

    private void checkInsertIndex(int insert_index) {
        Checks.checkRange(insert_index, 0, count, "index");
    }

    /**
     * Removes all items from this list.
     */
    public final void clear() {
        ArrayUtil2.clearRange(items, 0, count);
        count = 0;
    }

    /**
     * Ensure the array capacity is at least capacity.
     */
    private void ensureCapacity(int capacity) {
        if (items.length >= capacity) return;
        // Capacity doubles, or starts at 4 when empty. For example, a length of 8 needing 9 grows
        // to 16, and a length of 8 needing 20 grows to 20.
        int new_capacity = items.length == 0 ? DefaultCapacity : items.length << 1;
        if (new_capacity < capacity) new_capacity = capacity;

        setCapacity(new_capacity);
    }

    /**
     * Inserts the elements of a collection into this list at the specified index.
     *
     * @param index      The zero-based index at which the new elements should be inserted.
     * @param collection The collection whose elements should be inserted into this list. The collection itself cannot be null, but it can contain elements that are null.
     */
    public final void insertAll(int index, ItemList collection) {
        Checks.requireNonNull(collection, "list");
        insertArray(index, collection.items, collection.count);
    }

    private void insertArray(int index, Rect[] array, int count) {
        checkInsertIndex(index);
        // The index is checked before the empty case returns, so a bad index still throws.
        if (count == 0) return;
        ensureCapacity(this.count + count);
        // Items from the index onward are moved up first to open a gap of count slots.
        if (index < (this.count)) ArrayUtil2.copy(items, index, items, index + count, this.count - index);
        if (items == array) {
            // Special case : when adding the array into itself we split the arraycopy into two
            ArrayUtil2.copy(items, 0, items, index, index);
            ArrayUtil2.copy(items, index + count, items, (index << 1), this.count - index);
        } else {
            ArrayUtil2.copy(array, 0, items, index, count);
        }
        this.count += count;
    }

    /**
     * Removes the element at the specified index of this list.
     *
     * @param index The zero-based index of the element to remove.
     */
    public final void removeAt(int index) {
        checkIndex(index);
        count--;
        if (index < count) ArrayUtil2.copy(items, index + 1, items, index, count - index);
        // The vacated slot is nulled so the removed item is no longer referenced.
        items[count] = null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        Rect item;
        for (int i = 0; i < count; ++i) {
            if (i != 0) Checks.appendText(builder, " ");
            Checks.appendValue(builder, item = get(i));
        }
        return builder.toString();
    }

    /**
     * Sets the capacity of this list.  The capacity is the size of
     * the internal array used to hold items.  When set, the internal
     * array of the list is reallocated to the given capacity.
     */
    private void setCapacity(int value) {
        // A zero capacity reuses the shared empty array instead of allocating one.
        if (value == items.length) // Optimization if capacity already equals the given value
            return;

        Checks.requireNonNegative(value, "value");
        if (value < count)
            throw new IllegalArgumentException("The specified capacity is less than the current size.\r\n" + "Parameter name: value");

        if (value > 0) {
            Rect[] objArray = new Rect[value];
            if (count > 0)
                ArrayUtil2.copy(items, 0, objArray, 0, count);
            items = objArray;
        } else {
            items = EMPTY;
        }
    }

    /**
     * The current number of items in this list.
     */
    public final int getCount() {
        return count;
    }

    /**
     * Gets the element at the specified index.
     *
     * @param index The zero-based index of the element to get.
     */
    public final Rect get(int index) {
        checkIndex(index);
        return items[index];
    }

    private boolean contentEquals(ItemList rhs) {
        if (Checks.refEquals(null, rhs)) return false;
        if (Checks.refEquals(this, rhs)) return true;

        if (count != rhs.count) return false;
        for (int i = 0; i < count; i++) if (!Rect.equalBounds(get(i), rhs.get(i))) return false;

        return true;
    }

    private int count;

    private Rect[] items;

    private static Rect[] EMPTY = new Rect[0];

    private static int DefaultCapacity = 4;

    @Override
    public boolean equals(Object obj)
    {
        if (Checks.refEquals(null, obj)) return false;
        if (Checks.refEquals(this, obj)) return true;
        // Only an exact ItemList can be equal; subclasses never are. Items are compared by their
        // bounds.
        if (obj.getClass() != ItemList.class) return false;

        return contentEquals((ItemList) obj);
    }

    @Override
    public int hashCode()
    {
        // Items compare by bounds only, so the hash rests on the count, which equal lists share.
        return count;
    }
}
