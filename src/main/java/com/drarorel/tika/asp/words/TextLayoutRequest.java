/*
 * Serves as a lookup key built from a bullet layout stage, insets and a rotated extent. equals
 * compares the three components by value through NodeUtils.objectEquals, and hashCode mixes their
 * hashes so that equal keys hash alike.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

// Value key made of a frame, an offset and an extent.
final class TextLayoutRequest
{
	private BulletLayoutStage frame;
	private InsetValues offset;
	private RotatedExtent extent;

	/**
	 * Any component may be null. Equality treats two nulls as equal, and the hash uses 0 for a
	 * null component.
	 */
	public TextLayoutRequest(BulletLayoutStage frame, InsetValues offset, RotatedExtent extent)
	{
		this.frame = frame;
		this.offset = offset;
		this.extent = extent;
	}

	private boolean sameLayout(TextLayoutRequest other)
	{
		return
			NodeUtils.objectEquals(frame, other.frame) &&
			NodeUtils.objectEquals(offset, other.offset) &&
			NodeUtils.objectEquals(extent, other.extent);
	}

	@Override
	public final boolean equals(Object obj)
    {
        if (NodeUtils.referenceEquals(null, obj))
        {
            return false;
        }

        if (NodeUtils.referenceEquals(this, obj))
        {
            return true;
        }
        else if (obj.getClass() != getClass())
        {
            // Classes must match exactly, so an object of another type never equals this key, even
            // when it holds equal components.
            return false;
        }

        return sameLayout((TextLayoutRequest)obj);
    }

	@Override
	public final int hashCode()
    {
		// Combines the components' hashes, so the key's hash changes if a component's hash changes
		// while the key is stored.
		int hash = frame != null ? frame.hashCode() : 0;

        // Each step multiplies by 397 and XORs in the next hash, wrapping on overflow: hashes 1, 2
        // and 0 give (1*397)^2 = 399, then 399*397^0 = 158403.
        hash = (hash * 397) ^ (offset != null ? offset.hashCode() : 0);
        hash = (hash * 397) ^ (extent != null ? extent.hashCode() : 0);

        return hash;
	}
}
