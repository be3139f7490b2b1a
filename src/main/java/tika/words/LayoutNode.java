/*
 * Placement data for one element in a layout track. A packed size supplies gap and trailing weight
 * from its low float and lead weight from its high float. All three are multiplied by scale when
 * read. The track assigns the node's position. A node is fixed when its source's start point has
 * type 5. It is expandable only when it is not fixed and its gap is non-negative.
 */
package tika.words;

import tika.words.internal.PackedFloatPair;

final class LayoutNode {
	
	public LayoutNode(Element2 source, long size) {
		this.source = source;
		pos = 0L;
		// gap keeps the sign, while trailWeight reads the same float clamped to zero. For example,
		// a low float of -3 gives gap -3, trail 0 and negative true.
		gap = Float.intBitsToFloat((int) size);
		// Negative components count as zero extent.
		leadWeight = PackedFloatPair.unpackY(size) >= 0.0f ? PackedFloatPair.unpackY(size) : 0.0f;
		trailWeight = Float.intBitsToFloat((int) size) >= 0.0f ? Float.intBitsToFloat((int) size) : 0.0f;
		negative = Float.intBitsToFloat((int) size) < 0.0f || PackedFloatPair.unpackY(size) < 0.0f;
		fixed = source.getStartPoint().getType() == 5;
	}

	/**
	 * scale defaults to 0, so every extent and gap reads 0 until this is called.
	 */
	public final void setScale(float size) {
		this.scale = size;
	}
	
	public final Element2 getSource() {
		return source;
	}
	
	public final long getPos() {
		return pos;
	}

	public final void setPos(long pos) {
		this.pos = pos;
	}
	
	public final float getTrailExtent() {
		return trailWeight * this.scale;
	}
	
	public final float getLeadExtent() {
		return leadWeight * this.scale;
	}
	
	public final long getSpan() {
		 // The trailing extent goes in the low half and the lead extent in the high half, the same
		 // layout as the size the constructor reads.
		 return PackedFloatPair.packFloats(getTrailExtent(), getLeadExtent());
	}
	
	public final float getGap() {
		return gap * scale;
	}
	
	public final boolean isNegative() {
		return negative;
	}
	
	public final boolean isFixed() {
		return this.fixed;
	}
	
	public final boolean isExpandable() {
		return !this.fixed && gap >= 0;
	}

	private Element2 source;
	private long pos;
	private float gap;
	private float trailWeight;
	private float leadWeight;
	private float scale;
	private boolean negative;
	private boolean fixed;
}
