/*
 * A growable array of chars with an explicit length, where only the first length slots of chars
 * are meaningful. Appends and inserts go through ensureCapacity, which doubles the storage
 * starting from 4 and lets setCapacity allocate and copy; removals shift the tail left and clear
 * the freed slots. Index checks are routed through NodeUtils, with charAt and setCharAt limited to
 * occupied slots and insert also allowing the end position. Equality and hashing look only at
 * occupied characters, so lists with different capacities but the same contents are equal.
 */
package com.drarorel.tika.asp.words.internal;

public class CharList {
	/// <summary>
	/// Initializes a new instance of the <see cref="CharList"/> class that is empty.
	/// </summary>
	public CharList() {
	    // Every list created this way shares the one zero-length array; it is never written to,
	    // because ensureCapacity replaces it before the first store.
	    chars = EMPTY;
	}

    /// <summary>
    /// Initializes a new instance of the <see cref="CharList"/> class that is empty and has the
    /// specified initial capacity.
    /// </summary>
    /// <param name="capacity">The number of characters that the new list can initially store.</param>
    /// <exception cref="ArgumentOutOfRangeException"><paramref name="capacity"/> is less than zero.
	/// </exception>
    public CharList(int capacity) {
        NodeUtils.checkNotNegative(capacity, "capacity");
        // A negative capacity is rejected first; a capacity of 0 allocates its own zero-length
        // array instead of sharing EMPTY.
        chars = new char[capacity];
    }

    /// <summary>
    /// Adds a char to the end of the list.
    /// </summary>
    /// <param name="item">The item to be appended to the end of the list.</param>
    public final void append(char item) {
        // With capacity 4 and length 4, appending first grows the array to 8 and then stores at
        // index 4.
        ensureCapacity(length + 1);
        chars[length++] = item;
    }
    
    /// <summary>
    /// Inserts the specified element into this list at the specified position.
    /// </summary>
    /// <param name="index">The index at which the character must be inserted.</param>
    /// <param name="ch">The character to insert.</param>
    /// <exception cref="ArgumentOutOfRangeException">The index of <see cref="index"/> is less
    /// than 0 or greater than {@link #getCount()}.</exception>
    public final void insert(int index, char ch) {
        checkInsertIndex(index);
        // Capacity is ensured before the shift so that copying into index + 1 stays in bounds;
        // inserting 'x' at 1 into "abc" moves "bc" one slot right and gives "axbc", and an index
        // equal to the length simply appends.
        ensureCapacity(length + 1);
        
        /*
    	    If the element is not inserted at the end, just shift all elements at
            [index .. endIndex] to the [index + 1 .. endIndex + 1] positions.
         */
        if (index < length)
        	ArrayUtil.copy(chars, index, chars, index + 1, length - index);
        
        chars[index] = ch;
        length++;
    }

    /// <summary>
    /// Removes a range of characters from this list.
    /// </summary>
    /// <param name="index">The starting (zero-based) index of the range of characters to remove.
    /// </param>
    /// <param name="count">The number of characters to remove.</param>
    /// <exception cref="ArgumentOutOfRangeException">The index or count parameter is less than zero.
    /// </exception>
    /// <exception cref="ArgumentException">The index and count parameters do not denote a valid range
    /// of characters in this list.</exception>
    public final void removeRange(int index, int count) {
        checkRange(index, count);
        // A zero count returns before anything changes; otherwise, removing index 1 with count 2
        // from "abcde" drops the length to 3, moves "de" to slots 1 and 2 to give "ade", and
        // clears slots 3 and 4, the shift condition using the reduced length so it holds exactly
        // when characters remain after the removed range.
        if (count == 0)
            return;

        // Calculate new size of the character array.
        length -= count;
        
        // If there is data to the right of the deleted range, we must shift it.
        if (index < length)
        	ArrayUtil.copy(chars, index + count, chars, index, length - index);
        
        // Clear the slots freed by the removed elements.
        ArrayUtil.clear(chars, length, count);
    }
    
    @Override
    public String toString() {
        // A single space is placed between characters, so "abc" prints as "a b c" and an empty
        // list prints as an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; ++i) {
            if (i != 0)
            	NodeUtils.append(builder, " ");

            builder.append(chars[i]);
        }

        return builder.toString();
    }

    /// <summary>
    /// Sets the total number of elements the internal data structure can hold without
    /// resizing.
    /// </summary>
    /// <value>
    /// The number of characters that the list can contain before resizing is required.
    /// </value>
    private void setCapacity(int value) {
        // Returning before validation means a request for the current capacity never throws.
        if (value == chars.length)
        	// If the current and new capacities are equal, do nothing.
            return;

        NodeUtils.checkNotNegative(value, "value");
        // A capacity below the length would drop stored characters, so it is refused.
        if (value < length)
            throw new IllegalArgumentException("The specified capacity is less than the current size.\r\n" + "Parameter name: value");

        // If the new capacity is positive, replace the internal array with a new one of
        // the specified size.
        if (value > 0) {
        	char[] newChars = new char[value];
            if (length > 0)
            	// Copy only occupied items.
            	ArrayUtil.copy(chars, 0, newChars, 0, length);
            chars = newChars;
        } else {
        	// An empty list uses the shared empty array rather than allocating one.
        	chars = EMPTY;
        }
    }
    
    /// <summary>
    /// Gets the number of characters contained in the list.
    /// </summary>
    /// <value>
    /// The number of characters contained in the list.
    /// </value>
    public final int getCount() {
        return length;
    }

    /// <summary>
    /// Gets the character with the specified index.
    /// </summary>
    /// <param name="index">The index.</param>
    /// <value>
    /// The character located at the specified <paramref name="index"/>.
    /// </value>
    /// <exception cref="ArgumentOutOfRangeException">
    /// <paramref name="index"/> is less than zero or not less than <see cref="getCount()"/>.
    /// </exception>
    public final char charAt(int index) {
        checkIndex(index);
        return chars[index];
    }

    /// <summary>
    /// Sets the character at the specified index.
    /// </summary>
    /// <param name="index">The index.</param>
    /// <param name="c">The new character value at the specified <paramref name="index"/>.</param>
    /// <exception cref="ArgumentOutOfRangeException">
    /// <paramref name="index"/> is less than zero or not less than <see cref="getCount"/>.
    /// </exception>
    public final void setCharAt(int index, char c) {
        checkIndex(index);
        chars[index] = c;
    }
    
    /**
     * Ensures the specified index refers to an occupied element of the list.
     *
     * @param index The index.
     */
    private void checkIndex(int index) {
        // The bounds passed are 0 and length - 1, so charAt and setCharAt can only touch occupied
        // slots.
        NodeUtils.checkInRange(index, 0, length - 1, "index");
    }

    /**
     * Checks the range. The range is considered correct when index and count are not negative
     * and the range [index .. index + count) lies within the occupied elements.
     *
     * @param index The index.
     * @param count The count.
     */
    private void checkRange(int index, int count) {
        NodeUtils.checkNotNegative(index, "index");
        NodeUtils.checkNotNegative(count, "count");
        
        if (index + count > length)
            throw new IllegalArgumentException(
            	"The given index or/and count specify an invalid offset length.");
    }

    /**
     * Checks the insert index. The insertion index is considered correct when it is in the range [0 .. length].
     *
     * @param index The insertion index.
     */
    private void checkInsertIndex(int index) {
        // Unlike checkIndex, the upper bound here is the length itself, which allows insertion at
        // the end.
        NodeUtils.checkInRange(index, 0, length, "index");
    }
    /**
     * Enlarges the buffer to accommodate the capacity given.
     *
     * @param min The minimum number of elements to be leaved for storing.
     */
    private void ensureCapacity(int min){
        if (chars.length >= min)
            // If internal array already has enough space, do nothing.
            return;
        
        // Buffer size is doubling each time.
        int newCapacity = chars.length == 0 ? DEFAULT_CAPACITY : (chars.length << 1);
        // Growing from an empty array gives 4, and from 4 to hold 5 gives 8; if doubling falls
        // short, e.g. capacity 4 with min 20, exactly 20 is allocated, although append and insert
        // only ever ask for length + 1.
        if (newCapacity < min)
        	// In case doubling the storage is not enough, allocate the exactly requested size.
            newCapacity = min;

        setCapacity(newCapacity);
    }
    
    /**
     * Returns a hash code of the list's content, so equal lists give equal hash codes.
     */
    @Override
    public int hashCode() {
        // Uses the same 31-multiplier scheme as Arrays.hashCode over the occupied characters only,
        // so "ab" gives (31 * 1 + 97) * 31 + 98 = 4066 regardless of spare capacity.
        int h = 1;
        for (int i = 0; i < length; i++)
            h = 31 * h + chars[i];
        return h;
    }
    
    /**
     * Determines whether the specified object is equal to the current object.
     */
    @Override
    public boolean equals(Object obj) {
        // If parameter is null return false.
        if (NodeUtils.referenceEquals(null, obj))
            return false;
        
        // In case when compared with it self.
        if (NodeUtils.referenceEquals(this, obj))
            return true;
        
        // If parameter is not exactly of this type, return false.
        if (obj.getClass() != CharList.class)
        	return false;
        
        // The exact class check means an instance of a subclass never equals a CharList, which
        // keeps equals symmetric.
        return contentEquals((CharList)obj);
    }
    
    /**
     * Checks if all elements in the two assigned lists are equal in respect of the element order.
     *
     * @param other The list to compare to.
     *
     * @return Returns <b>true</b> if all elements in the list are <b>equal</b>.
     */
    private boolean contentEquals(CharList other) {
        // Check for case when passed value is NULL.
        if (NodeUtils.referenceEquals(null, other))
            return false;
        
        // In case when compared with it self.
        if (NodeUtils.referenceEquals(this, other))
            return true;
        
        // Compare amount of items and content.
        if (length != other.length)
            return false;

        // The lengths already match, so charAt's index check never throws inside this loop.
        for (int i = 0; i < length; i++)
            if (this.charAt(i) != other.charAt(i))
                return false;

        return true;
    }
    
    private static final int DEFAULT_CAPACITY = 4;
    private static final char[] EMPTY;
    private char[] chars;
    private int length;
    
    static{
    	EMPTY = new char[0];
    }
}
