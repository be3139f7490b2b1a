/*
 * Keeps a backing array, data, and a live count, size, and checks every read and write against
 * size rather than against the array length. ensureCapacity grows the list by calling setCapacity,
 * which copies the live prefix into a larger array. All emptied lists share one zero-length array.
 * equals and hashCode look only at the live values, so capacity never affects them.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Growable list of primitive longs. Only the first size slots of data are live; the rest is spare
 * capacity.
 */
public class LongList
{
	public LongList() {
	}

	public LongList(int capacity) {
		setCapacity(capacity);
	}

	/**
	 * Holds a copy of values.
	 */
	public LongList(long[] values) {
		this(values, true);
	}

	/**
	 * Holds values, copied when copy is true; otherwise the list works on the array itself until
	 * it has to grow.
	 */
	public LongList(long[] values, boolean copy) {
		data = copy ? values.clone() : values;
		// With copy false the caller's array becomes data. Since size equals its length, the next
		// add must grow, and after that the list no longer writes to the caller's array.
		size = values.length;
	}

	private void checkIndex(int index) {
		// Valid indexes are 0 to size - 1, so an empty list rejects every index.
		NodeUtils.checkRange(index, 0, size - 1, "index");
	}

	public final void add(long value) {
		ensureCapacity(size + 1);
		// ensureCapacity runs first, so at the store size is always below the array length.
		data[size++] = value;
	}

	private void ensureCapacity(int value) {
		if (data.length >= value)
			return;
		// Growth starts at 4 slots and then doubles: needing 5 slots with capacity 4 gives 8.
		int num = data.length == 0 ? 4 : data.length << 1;
		// A request larger than double the capacity is used as it is.
		if (num < value)
			num = value;
		setCapacity(num);
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		// Values are separated by single spaces, for example "1 2 3". An empty list gives "".
		for (int i = 0; i < size; i++) {
			if (i != 0)
				NodeUtils.append(stringBuilder, " ");
			stringBuilder.append(data[i]);
		}
		return stringBuilder.toString();
	}

	public final int getCapacity() {
		return data.length;
	}

	/**
	 * Capacity cannot drop below size. Zero switches to the shared empty array instead of
	 * allocating one.
	 */
	public final void setCapacity(int value) {
		if (value == data.length)
			return;
		// Negative values are rejected before the size check, and the early return above lets the
		// current capacity be set again without any check.
		NodeUtils.checkNonNegative(value, "value");
		if (value < size)
			throw new IllegalArgumentException(
					"The specified capacity is less than the current size.\r\nParameter name: value");
		if (value > 0) {
			long[] numArray = new long[value];
			// Only the live prefix is copied; anything beyond size is dropped.
			if (size > 0)
				ArrayUtil.copy(data, 0, numArray, 0, size);
			data = numArray;
		} else
			data = EMPTY;
	}

	public final int getCount() {
		return size;
	}

	public final long get(int index) {
		checkIndex(index);
		return data[index];
	}

	public final void set(int index, long value) {
		checkIndex(index);
		data[index] = value;
	}

	public final void addAll(LongList values) {
		int count = values.size;
		ensureCapacity(size + count);
		// Adding a list to itself works: count is read before growing, and values.data is read
		// after it, so the copy reads the current array.
		ArrayUtil.copy(values.data, 0, data, size, count);
		size += count;
	}

	/**
	 * Removes the value at index; the values after it move down one slot.
	 */
	public final void removeAt(int index) {
		checkIndex(index);
		// size drops first, so the shift moves exactly the values after the removed slot; the old
		// last slot keeps a stale value outside the live range.
		size--;
		if (index < size)
			ArrayUtil.copy(data, index + 1, data, index, size - index);
	}

	/**
	 * Reverses the order of the live values in place.
	 */
	public final void reverse() {
		for (int i = 0, j = size - 1; i < j; i++, j--) {
			long value = data[i];
			data[i] = data[j];
			data[j] = value;
		}
	}

	/**
	 * Empties the list and keeps its capacity.
	 */
	public final void clear() {
		// The old values stay in data, but they lie outside the live range and are overwritten by
		// later adds.
		size = 0;
	}

	/**
	 * A new array holding the live values.
	 */
	public final long[] toArray() {
		long[] result = new long[size];
		if (size > 0)
			ArrayUtil.copy(data, 0, result, 0, size);
		return result;
	}

	/**
	 * Compares element by element in order. Two lists with the same count and the same values are
	 * equal whatever their capacity.
	 */
	private boolean contentEquals(LongList intList) {
		if (NodeUtils.refEquals(null, intList))
			return false;
		if (NodeUtils.refEquals(this, intList))
			return true;
		if (size != intList.size)
			return false;
		for (int i = 0; i < size; i++) {
			if (get(i) != intList.get(i))
				return false;
		}
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (NodeUtils.refEquals(null, obj))
			return false;
		if (NodeUtils.refEquals(this, obj))
			return true;
		// Only an exact LongList can be equal, not a subclass.
		if (obj.getClass() != LongList.class)
			return false;
		return contentEquals((LongList) obj);
	}

	@Override
	public int hashCode() {
		int hash = 1;
		for (int i = 0; i < size; i++) {
			long v = data[i];
			// Each long is folded to an int by XOR of its halves and combined with a factor of 31,
			// so lists with equal live values hash equal.
			hash = 31 * hash + (int) (v ^ (v >>> 32));
		}
		return hash;
	}

	private static long[] EMPTY = new long[0];
	private long[] data = LongList.EMPTY;
	private int size;

}
