package tika.words;

import tika.words.internal.FloatList;
import java.util.ArrayList;

/**
 * State shared by two point rings.
 */
final class PointRingState {
	/**
	 * Per-point slots are sized from each ring's size at construction and filled lazily on first
	 * access. An index outside that range throws ArrayIndexOutOfBoundsException.
	 */
	PointRingState(PointRing first, PointRing second) {
		firstRing = first;
		secondRing = second;
		firstLists = new Object[first.size()];
		secondLists = new Object[second.size()];
		firstFloats = new FloatList[first.size()];
		secondFloats = new FloatList[second.size()];
	}

	/**
	 * Gets the first point ring.
	 */
	final PointRing getFirstRing() {
		return firstRing;
	}

	private PointRing firstRing;

	/**
	 * Gets the second point ring.
	 */
	final PointRing getSecondRing() {
		return secondRing;
	}

	private PointRing secondRing;

	/**
	 * Gets the position value 1.
	 */
	final long getPos1() {
		return pos1;
	}

	/**
	 * Sets the position value 1.
	 */
	final void setPos1(long value) {
		pos1 = value;
	}

	private long pos1 = 0;

	/**
	 * Gets the position value 2.
	 */
	final long getPos2() {
		return pos2;
	}

	/**
	 * Sets the position value 2.
	 */
	final void setPos2(long value) {
		pos2 = value;
	}

	private long pos2 = 0;

	/**
	 * Gets the position value 3.
	 */
	final long getPos3() {
		return pos3;
	}

	/**
	 * Sets the position value 3.
	 */
	final void setPos3(long value) {
		pos3 = value;
	}

	private long pos3 = 0;

	/**
	 * Indicates whether this state is flagged.
	 */
	final boolean isFlagged() {
		return flagged;
	}

	final void setFlagged(boolean value) {
		flagged = true;
	}

	private boolean flagged;

	/**
	 * Gets count value 1.
	 */
	final int getCount1() {
		return count1;
	}

	/**
	 * Sets count value 1.
	 */
	final void setCount1(int value) {
		count1 = value;
	}

	private int count1;

	/**
	 * Gets count value 2.
	 */
	final int getCount2() {
		return count2;
	}

	/**
	 * Sets count value 2.
	 */
	final void setCount2(int value) {
		count2 = value;
	}

	private int count2;

	/**
	 * Gets value 1.
	 */
	final int getValue1() {
		return value1;
	}

	/**
	 * Sets value 1.
	 */
	final void setValue1(int value) {
		value1 = value;
	}

	private int value1;

	/**
	 * Gets value 2.
	 */
	final int getValue2() {
		return value2;
	}

	/**
	 * Sets value 2.
	 */
	final void setValue2(int value) {
		value2 = value;
	}

	private int value2;

	/**
	 * Every call for the same index returns the same list, so callers accumulate into it.
	 */
	final ArrayList<PackedPoint> getFirstList(int pt) {
		if (firstLists[pt] == null)
			firstLists[pt] = new ArrayList<PackedPoint>();
		// The slots are kept as Object[] because Java cannot create an array of a generic type.
		// Only ArrayList<PackedPoint> is ever stored, so the cast holds.
		return (ArrayList<PackedPoint>) firstLists[pt];
	}

	final ArrayList<PackedPoint> getSecondList(int pt) {
		if (secondLists[pt] == null)
			secondLists[pt] = new ArrayList<PackedPoint>();
		return (ArrayList<PackedPoint>) secondLists[pt];
	}

	final FloatList getFirstFloats(int pt) {
		if (firstFloats[pt] == null)
			firstFloats[pt] = new FloatList();
		return firstFloats[pt];
	}

	final FloatList getSecondFloats(int pt) {
		if (secondFloats[pt] == null)
			secondFloats[pt] = new FloatList();
		return secondFloats[pt];
	}

	private FloatList[] firstFloats;
	private FloatList[] secondFloats;
	private Object[] firstLists;
	private Object[] secondLists;
}
