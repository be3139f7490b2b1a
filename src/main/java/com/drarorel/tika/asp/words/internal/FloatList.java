/*
 * Keeps floats in a growable array, with count marking how many slots are in use. Adds and inserts
 * grow the storage as needed, and reads check the index against count, not against the array
 * length.
 */
package com.drarorel.tika.asp.words.internal;

public class FloatList
{
	private float[] values;
	private int count;
	private static float[] EMPTY;

	public static FloatList create() {
		return new FloatList(16);
	}

	public FloatList() {
		// Starts on the shared empty array, so the first add grows it to 4 slots.
		this.values = FloatList.EMPTY;
	}

	private FloatList(final int n) {
		NodeUtils.checkPositive(n, "capacity");
		this.values = new float[n];
	}

	public final void add(final float n) {
		this.ensureCapacity(this.count + 1);
		this.values[this.count++] = n;
	}

	private void checkIndex(final int n) {
		NodeUtils.checkRange(n, 0, this.count - 1, "index");
	}

	private void checkInsertIndex(final int n) {
		NodeUtils.checkRange(n, 0, this.count, "index");
	}

	private void ensureCapacity(final int capacity) {
		if (this.values.length >= capacity) {
			return;
		}
		// Doubles the length, starting at 4 from empty: adding a fifth value to a full array of 4
		// grows it to 8. A larger request is taken as it stands.
		int capacity2 = (this.values.length == 0) ? 4 : (this.values.length << 1);
		if (capacity2 < capacity) {
			capacity2 = capacity;
		}
		this.setCapacity(capacity2);
	}

	public final void insert(final int n, final float n2) {
		this.checkInsertIndex(n);
		this.ensureCapacity(this.count + 1);
		if (n < this.count) {
			// Shifts the tail one slot right to open index n; inserting at count appends without a
			// shift.
			ArrayUtil.copy(this.values, n, this.values, n + 1, this.count - n);
		}
		this.values[n] = n2;
		++this.count;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < this.count; ++i) {
			if (i != 0) {
				// Values are separated by one space, so 1 and 2.5 print as 1.0 2.5.
				NodeUtils.appendText(sb, " ");
			}
			sb.append(this.values[i]);
		}
		return sb.toString();
	}

	private void setCapacity(final int n) {
		if (n == this.values.length) {
			return;
		}
		NodeUtils.checkPositive(n, "value");
		// Shrinking below count would drop stored values, so it is refused.
		if (n < this.count) {
			throw new IllegalArgumentException("The specified capacity is less than the current size.\r\nParameter name: value");
		}
		if (n > 0) {
			final float[] values = new float[n];
			if (this.count > 0) {
				ArrayUtil.copy(this.values, 0, values, 0, this.count);
			}
			this.values = values;
		}
		else {
			this.values = FloatList.EMPTY;
		}
	}

	public final int getCount() {
		return this.count;
	}

	public final float get(final int n) {
		this.checkIndex(n);
		return this.values[n];
	}

	private boolean contentEquals(final FloatList list) {
		if (!NodeUtils.referenceEquals(null, list)) {
			if (NodeUtils.referenceEquals(this, list)) {
				return true;
			}
			if (this.count != list.count) {
				return false;
			}
			for (int i = 0; i < this.count; ++i) {
				if (this.get(i) != list.get(i)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(final Object o) {
		return !NodeUtils.referenceEquals(null, o) && (NodeUtils.referenceEquals(this, o) || (o.getClass() == FloatList.class && this.contentEquals((FloatList)o)));
	}

	@Override
	public int hashCode() {
		int hash = this.count;
		for (int i = 0; i < this.count; ++i) {
			final float v = this.values[i];
			// Both 0.0f and -0.0f hash to 0, matching equals, which compares with != and so treats
			// them as equal.
			hash = 31 * hash + (v == 0.0f ? 0 : Float.floatToIntBits(v));
		}
		return hash;
	}

	static {
		FloatList.EMPTY = new float[0];
	}
}
