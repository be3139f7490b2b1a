/*
 * Holds two long values plus a LineSegmentBase built from them. findValues and matchesKey work on
 * the segment, while equals compares the raw values through FixedPoint.
 */
package com.drarorel.tika.asp.words;

/// <summary>
/// Pair of long values, also kept as a segment built from the same two values.
/// </summary>
final class LongPair
{
    LongPair(long first, long second)
    {
        this.firstLong = first;
        this.secondLong = second;
        // The segment is built once, and the class has no setters, so it always matches the two
        // values.
        this.keyPair = new com.drarorel.tika.asp.words.internal.LineSegmentBase(first, second);
    }

    @Override
	public final boolean equals(Object obj) {
        if (com.drarorel.tika.asp.words.internal.NodeUtils.referenceEquals(null, obj))
        {
            return false;
        }
        if (com.drarorel.tika.asp.words.internal.NodeUtils.referenceEquals(this, obj))
        {
            return true;
        }
        // Only an exact class match can be equal.
        if (obj.getClass() != this.getClass())
        {
            return false;
        }
        return equalsComponents((LongPair)obj);
    }

    @Override
	public final int hashCode() {
        // The 397 multiplier and XOR mix the two hashes, so swapped pairs usually hash
        // differently.
        return (com.drarorel.tika.asp.words.internal.BooleanHasher.hash(this.firstLong) * 397) ^
            com.drarorel.tika.asp.words.internal.BooleanHasher.hash(this.secondLong);
    }

    final long[] findValues(LongPair pair)
    {
        long[] values = new long[1];
        // On intersection, the single value that LineSegmentBase.intersect writes is returned;
        // otherwise the result is an empty array.
        if (com.drarorel.tika.asp.words.internal.LineSegmentBase.intersect(this.keyPair, new com.drarorel.tika.asp.words.internal.LineSegmentBase(pair.firstLong, pair.secondLong), values, true))
        {
            return values;
        }

        return new long[0];
    }

    final boolean matchesKey(LongPair fixedPair)
    {
        return com.drarorel.tika.asp.words.internal.LineSegmentBase.areEqual(this.keyPair, fixedPair.keyPair);
    }

    final boolean isValid()
    {
        // True when FixedPoint.getY of both values compare equal under DoubleUtil.areEqual.
        return com.drarorel.tika.asp.words.internal.DoubleUtil.areEqual(com.drarorel.tika.asp.words.internal.FixedPoint.getY(this.firstLong), com.drarorel.tika.asp.words.internal.FixedPoint.getY(this.secondLong));
    }

    private boolean equalsComponents(LongPair other) {
        return com.drarorel.tika.asp.words.internal.FixedPoint.areEqual(this.firstLong, other.firstLong) && com.drarorel.tika.asp.words.internal.FixedPoint.areEqual(this.secondLong, other.secondLong);
    }

    final long getFirstLong() {
        return this.firstLong;
    }

    final long getSecondLong() {
        return this.secondLong;
    }

    private long firstLong = 0;
    private long secondLong = 0;
    private com.drarorel.tika.asp.words.internal.LineSegmentBase keyPair;
}
