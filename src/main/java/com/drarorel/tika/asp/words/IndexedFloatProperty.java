/*
 * Adapts one typed value of a ConstraintSet to the KeyedVariable interface. The key is built once
 * in the constructor from holdType and the owner's height source name, and every read or write
 * goes to the owner by that key's type. The top, bottom and left bounds all map to that one stored
 * value, the right bound is fixed at positive infinity, and the flag and keyframe members return
 * constants. The instance keeps no value of its own, so several wrappers over the same owner and
 * type see each other's writes.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Solver target backed by one typed value of a constraint set, without levels.
 */
final class IndexedFloatProperty implements KeyedVariable
{
	public IndexedFloatProperty(ConstraintSet owner, int holdType)
	{
		this.owner = owner;
		// The token's type is holdType, and every value accessor looks up the owner by that type.
		this.property = new TokenKey(holdType, 0, owner.getHeightSource().getName());
	}

	private ConstraintSet owner;
	private TokenKey property;

	@Override
	public final TokenKey getKey()
	{
		return this.property;
	}

	@Override
	public final int getType()
	{
		return this.property.getType();
	}

	@Override
	public final float getTopMargin()
	{
		// The owner is asked on every call, so a change made directly on the owner shows here at
		// once.
		return this.owner.getOrValue(this.property.getType());
	}

	@Override
	public final void setTopMargin(float value)
	{
		this.owner.setValue(this.property.getType(), value);
	}

	@Override
	public final float getBottomMargin()
	{
		// Both bounds are the same single value; setting the bottom writes that value.
		return this.getTopMargin();
	}

	@Override
	public final void setBottomMargin(float value)
	{
		this.setTopMargin(value);
	}

	@Override
	public final float getLeftMargin()
	{
		return this.getTopMargin();
	}

	@Override
	public final float getRightMargin()
	{
		// The far bound is always unbounded.
		return Float.POSITIVE_INFINITY;
	}

	@Override
	public final boolean isLandscape()
	{
		// Always flagged; the setters of the flags ignore their arguments.
		return true;
	}

	@Override
	public final void setTitlePage(boolean value)
	{
	}

	@Override
	public final void setMirrorMargins(boolean value)
	{
	}

	@Override
	public final AnimationNode getBorders()
	{
		// The borders come straight from the owner's width source; nothing is cached here.
		return this.owner.getWidthSource();
	}

	@Override
	public final void clearHeaders()
	{
	}

	@Override
	public final void clearFooters()
	{
		// Clearing footers resets the owner's guides, while clearing headers does nothing.
		this.owner.resetGuides();
	}

	/** Always returns a new empty list, so callers may change it without affecting this node. */
	@Override
	public final ArrayList<Keyframe> getKeyframes()
	{
		return new ArrayList<Keyframe>();
	}

	@Override
	public final ValueKeyframe getValueKeyframe()
	{
		// There is never a value keyframe, so callers must handle null.
		return null;
	}

	@Override
	public final boolean isEnabled()
	{
		// Always reports disabled, and setEnabled does not change that.
		return false;
	}

	@Override
	public final void setEnabled(boolean value)
	{
	}
}
