package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;

/**
 * Contains data about one dash and the following gap of a dashed stroke.
 */
final class DashSegment{
	/** {@inheritDoc} */
	@Override public final boolean equals(Object obj) {
		if (obj == this) return true;
		// Objects of any other type are never equal, which keeps the cast below from failing.
		if (!CollectionUtil.sameType(this, obj)) return false;
		DashSegment other = (DashSegment) obj;
		// Both components must agree under MathUtil.equalDoubles.
		return MathUtil.equalDoubles(other.dash, this.dash) && MathUtil.equalDoubles(other.gap, this.gap);
	}
	/** {@inheritDoc} */
	@Override public final int hashCode() {
		// XOR makes the hash independent of order: (2, 1) and (1, 2) collide, and when dash equals
		// gap the two terms cancel to 0. Collisions are allowed because those segments are not
		// equal.
		return 0 ^ BoolHash.hashDouble(dash) ^ BoolHash.hashDouble(gap);
	}
	/**
	 * Get the dash-component of the current segment.
	 * @return The dash-component of the current segment.
	 */
	final double getDash(){
		return dash;
	}
	/**
	 * Set the dash-component of the current segment.
	 * @param value The dash-component of the current segment.
	 */
	final void setDash(double value){
		dash = value;
	}
	/**
	 * Get the gap-component of the current segment.
	 * @return The gap-component of the current segment.
	 */
	final double getGap(){
		return gap;
	}
	/**
	 * Set the gap-component of the current segment.
	 * @param value The gap-component of the current segment.
	 */
	final void setGap(double value){
		gap = value;
	}
	/**
	 * Create a duplicated {@link DashSegment} instance.
	 *
	 * @return the duplicated {@link DashSegment} instance.
	 */
	public final DashSegment copy(){
		// Both fields are primitives, so the copy shares nothing with this segment.
		DashSegment res = new DashSegment();
		res.gap = gap;
		res.dash= dash;
		return res;
	}

	private double dash;
	private double gap;
}
