/*
 * Growable list of primitive longs backed by an array that holds size live entries followed by
 * spare capacity. Adding an item grows the array by doubling. Reads are range-checked against the
 * size, not the array length, and equality, hashing and the text form look only at the live
 * entries.
 */
package tika.words.internal;

public class LongList {
    private long[] items = LongList.EMPTY;

    private int size;

    public LongList() {
    }

    /**
     * Grows first so that items[size] exists before the write.
     */
    public final void add(long item) {
        ensureCapacity((size + 1));
        items[size++] = item;
    }

    private void checkIndex(int value) {
        // Checks against the logical size, so slots in spare capacity past the last added item are
        // excluded.
        CollectionUtil.checkRange(value, 0, (size - 1), "index");
    }

    /**
     * Starts at 4 from an empty array and doubles otherwise, taking min if doubling falls short.
     * For example, at capacity 4 and size 4, adding a fifth item gives capacity 8.
     */
    private void ensureCapacity(int min) {
        if (items.length >= min) {
            return;
        }

        int num = ((items.length == 0) ? 4 : (items.length << 1));

        if (num < min) {
            num = min;
        }

        setCapacity(num);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < size; ++i) {
            if (i != 0) {
                CollectionUtil.append(sb, " ");
            }

            sb.append(items[i]);
        }

        return sb.toString();
    }

    public final int getCapacity() {
        return items.length;
    }

    /**
     * Rejects negative values and values below size. Zero switches back to the shared empty array;
     * any other value copies the live entries into a new array.
     */
    public final void setCapacity(int value) {
        if (value == items.length) {
            return;
        }

        CollectionUtil.checkNonNegative(value, "value");

        if (value < size) {
            throw new IllegalArgumentException(
                    "The specified capacity is less than the current size.\r\nParameter name: value");
        }

        if (value > 0) {
            long[] objArray = new long[value];

            if (size > 0) {
                ArrayUtil2.copy(items, 0, objArray, 0, size);
            }

            items = objArray;
        } else {
            items = EMPTY;
        }
    }

    public final int getCount() {
        return size;
    }

    public final long get(int index) {
        checkIndex(index);
        return items[index];
    }

    /**
     * Returns false for null or a different size; otherwise compares the entries one by one.
     */
    private boolean contentEquals(LongList other) {
        if (CollectionUtil.isSameRef(null, other)) {
            return false;
        }

        if (CollectionUtil.isSameRef(this, other)) {
            return true;
        }

        if (size != other.size) {
            return false;
        }

        for (int i = 0; i < size; ++i) {
            if (get(i) != other.get(i)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (CollectionUtil.isSameRef(null, obj)) {
            return false;
        }

        if (CollectionUtil.isSameRef(this, obj)) {
            return true;
        }

        // Requires an exact class match, so an instance of a subclass never equals a LongList.
        if (obj.getClass() != LongList.class) {
            return false;
        }

        return contentEquals((LongList) obj);
    }

    /**
     * Uses the same per-element mixing as Arrays.hashCode on a long array, over the first size
     * entries only. Equal lists therefore hash equally whatever their capacity.
     */
    @Override
    public int hashCode() {
        int hash = 1;

        for (int i = 0; i < size; ++i) {
            long v = items[i];
            hash = 31 * hash + (int) (v ^ (v >>> 32));
        }

        return hash;
    }

    /**
     * One zero-length array shared by all empty lists, so a new list allocates nothing until its
     * first add.
     */
    private static long[] EMPTY = new long[0];
}
