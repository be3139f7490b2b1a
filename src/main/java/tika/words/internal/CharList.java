/*
 * Implements a growable char array with index-checked get, set, insert and range removal, where
 * length counts the used slots and chars may hold spare capacity. Capacity grows on demand through
 * ensureCapacity and setCapacity, doubling from 4. Equality and hashing depend only on the used
 * chars, and toString joins them with spaces.
 */
package tika.words.internal;

public class CharList
{
    /**
     * A shared zero-length array represents the empty state, so an empty list allocates nothing.
     */
    private static char[] EMPTY = new char[0];
    private char[] chars;
    private int length;

    public CharList()
    {
        chars = EMPTY;
    }

    public CharList(int capacity)
    {
        // A negative capacity is rejected; zero gives an empty array that grows to 4 on the first
        // append.
        CollectionUtil.checkNonNegative(capacity, "capacity");
        chars = new char[capacity];
    }

    /**
     * Appends the specified item to the end of this list.
     */
    public final void append(char item)
    {
        ensureCapacity(length + 1);
        chars[length++] = item;
    }

    private void checkIndex(int index)
    {
        // Element indexes must lie in 0..length-1.
        CollectionUtil.checkRange(index, 0, length - 1, "index");
    }

    private void checkPosition(int position)
    {
        // Insert positions may also equal length, which appends.
        CollectionUtil.checkRange(position, 0, length, "index");
    }

    private void checkRange(int offset, int count)
    {
        CollectionUtil.checkNonNegative(offset, "index");
        CollectionUtil.checkNonNegative(count, "count");

        // For example, length 5 allows offset 3 with count 2 but rejects offset 4 with count 2.
        if (offset + count > length)
        {
            throw new IllegalArgumentException(
                "The given index or/and count specify an invalid offset length.");
        }
    }

    private void ensureCapacity(int min)
    {
        if (chars.length >= min)
        {
            return;
        }

        // Doubles the array, starting at 4 when empty, but never goes below the requested minimum;
        // for example, capacity 4 with min 5 gives 8.
        int num = (chars.length == 0) ? 4 : (chars.length << 1);
        if (num < min)
            num = min;
        setCapacity(num);
    }

    /**
     * Inserts the item at a specified position.
     * 
     * @param position
     *            The zero-based index at which the item should be inserted.
     * @param item
     *            The object to insert.
     */
    public final void insert(int position, char item)
    {
        checkPosition(position);
        ensureCapacity(length + 1);
        // Shifts the tail right by one to open the slot; when position equals length, nothing
        // moves.
        if (position < length)
        {
            ArrayUtil2.copy(chars, position, chars, position + 1, length
                - position);
        }
        chars[position] = item;
        length++;
    }

    /**
     * Removes a range of items.
     * 
     * @param offset
     *            The zero-based index of the first item to remove.
     * @param count
     *            The number of items to remove.
     */
    public final void removeRange(int offset, int count)
    {
        checkRange(offset, count);
        if (count == 0)
            return;

        // For example, length 6, offset 1 and count 2 make length 4, and the three chars from
        // index 3 move down to index 1.
        length -= count;
        if (offset < length)
        {
            ArrayUtil2.copy(chars, offset + count, chars, offset,
                length - offset);
        }

        // Clears the count vacated slots that now lie past the new length.
        ArrayUtil2.clear(chars, length, count);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
        {
            // Chars are separated by single spaces, so 'a' then 'b' prints as "a b".
            if (i != 0)
                CollectionUtil.append(sb, " ");
            sb.append(chars[i]);
        }
        return sb.toString();
    }

    private void setCapacity(int value)
    {
        if (value == chars.length)
            return;

        CollectionUtil.checkNonNegative(value, "value");
        // A capacity below the used length would drop chars, so it is refused.
        if (value < length)
        {
            throw new IllegalArgumentException(
                "The specified capacity is less than the current size.\r\n"
                    + "Parameter name: value");
        }
        if (value > 0)
        {
            char[] tmp = new char[value];
            if (length > 0)
            {
                ArrayUtil2.copy(chars, 0, tmp, 0, length);
            }
            chars = tmp;
        }
        else
        {
            // A zero capacity reuses the shared empty array.
            chars = EMPTY;
        }
    }

    /**
     * Gets the number of elements actually contained in this list.
     */
    public final int getCount()
    {
        return length;
    }

    /**
     * Gets the element at the specified position.
     * 
     * @param offset
     *            The zero-based index of the element wanted.
     */
    public final char charAt(int offset)
    {
        checkIndex(offset);
        return chars[offset];
    }

    /**
     * Sets the element at the specified position.
     * 
     * @param offset
     *            The zero-based index of the element wanted.
     */
    public final void setCharAt(int offset, char value)
    {
        checkIndex(offset);
        chars[offset] = value;
    }

    private boolean contentEquals(CharList rr)
    {
        if (CollectionUtil.referenceEquals(null, rr))
            return false;
        if (CollectionUtil.referenceEquals(this, rr))
            return true;

        if (this.getCount() != rr.getCount())
            return false;

        for (int i = 0; i < this.getCount(); i++)
        {
            if (charAt(i) != rr.charAt(i))
                return false;
        }

        return true;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (CollectionUtil.referenceEquals(null, obj))
            return false;
        if (CollectionUtil.referenceEquals(this, obj))
            return true;
        // An argument whose class is a subclass of CharList is never equal unless it is this same
        // object.
        if (obj.getClass() != CharList.class)
            return false;

        return contentEquals((CharList) obj);
    }

    @Override
    public int hashCode()
    {
        // Hashes only the used chars, consistent with equals; spare capacity never contributes.
        int h = 1;
        for (int i = 0; i < length; i++)
            h = 31 * h + chars[i];
        return h;
    }
}
