/*
 * Represents a keyed solver variable that holds a start/end margin pair and lists the indexed
 * SolverVariables it stands for. Both margins begin at positive infinity, meaning unset.
 * getLeftMargin prefers a finite end over the start, and getKeyframes fans that value out as one
 * keyframe per entry. getValueKeyframe instead derives a value from the entries' own top margins.
 * Calling clearHeaders before clearFooters makes the reset go to 0 instead of infinity.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;


class BoundedItem implements KeyedVariable
{
	private AnimationNode owner;
	private ArrayList<SolverVariable> entries;
	private float start, end;
	private TokenKey variable;
	/**
	 * infinite decides what clearFooters resets the margins to; it starts true and only
	 * clearHeaders turns it off.
	 */
	private boolean flagged, infinite = true, resolved;

	public BoundedItem(TokenKey var, AnimationNode fmt)
	{
		this.start = Float.POSITIVE_INFINITY;
		this.end = Float.POSITIVE_INFINITY;
		this.variable = var;
		this.owner = fmt;
		this.entries = new ArrayList<SolverVariable>();
	}

	@Override
	public final TokenKey getKey()
	{
		return this.variable;
	}

	@Override
	public final int getType()
	{
		return this.variable.getType();
	}

	@Override
	public final float getTopMargin()
	{
		return this.start;
	}

	@Override
	public final void setTopMargin(float value)
	{
		this.start = NodeUtils.normalizeValue(this.variable.getType(), value);
	}

	@Override
	public final float getBottomMargin()
	{
		return this.end;
	}

	@Override
	public final void setBottomMargin(float value)
	{
		this.end = NodeUtils.normalizeValue(this.variable.getType(), value);
	}

	@Override
	public final float getLeftMargin()
	{
		// A finite end wins: start 4 with end 9 gives 9, while start 4 with an infinite end gives
		// 4.
		if (!Float.isInfinite(this.end))
			return this.end;
		return this.start;
	}

	@Override
	public final float getRightMargin()
	{
		return Float.POSITIVE_INFINITY;
	}

	public final ArrayList<SolverVariable> getEntries()
	{
		return this.entries;
	}

	@Override
	public final void setMirrorMargins(boolean value)
	{
	}

	@Override
	public final AnimationNode getBorders()
	{
		return this.owner;
	}

	@Override
	public final boolean isEnabled()
	{
		return resolved;
	}

	@Override
	public final void setEnabled(boolean value)
	{
		this.resolved = value;
	}

	@Override
	public final boolean isLandscape()
	{
		return this.flagged;
	}

	@Override
	public final void setTitlePage(boolean value)
	{
		this.flagged = value;
	}

	@Override
	public final ArrayList<Keyframe> getKeyframes()
	{
		ArrayList<Keyframe> names = new ArrayList<Keyframe>();
		float num = this.getLeftMargin();
		if (Float.isInfinite(num))
			return names;
		for (SolverVariable name : this.entries)
			NodeUtils.add(names, new FloatKeyframe(num, name));
		return names;
	}

	@Override
	public final ValueKeyframe getValueKeyframe()
	{
		// Only an enabled item with at least one landscape-flagged entry yields a keyframe. The
		// value is the largest finite entry top margin if any entry is resolved, otherwise the
		// smallest; entries at 3, infinity and 7 give 7 or 3.
		if (!this.resolved)
			return null;
		if (!this.hasFlaggedEntry())
			return null;
		float margin = this.computeExtreme(this.hasMinEntry());
		if (Float.isInfinite(margin))
			return null;
		return new ValueKeyframe(margin, this);
	}

	private boolean hasFlaggedEntry()
	{
		for (SolverVariable var : this.entries)
			if (var.isLandscape())
				return true;
		return false;
	}

	private boolean hasMinEntry()
	{
		for (SolverVariable var : this.entries)
			if (var.isResolved())
				return true;
		return false;
	}

	private float computeExtreme(boolean useMax)
	{
		float val = Float.POSITIVE_INFINITY;
		for (SolverVariable var : this.entries)
		{
			if (Float.isInfinite(var.getTopMargin()))
				continue;
			// The first finite margin seeds val, so infinite entries never take part and an
			// all-infinite list returns infinity.
			if (Float.isInfinite(val))
				val = var.getTopMargin();
			else if (useMax)
				val = Math.max(val, var.getTopMargin());
			else
				val = Math.min(val, var.getTopMargin());
		}

		return val;
	}

	@Override
	public final void clearHeaders()
	{
		this.infinite = false;
	}

	@Override
	public final void clearFooters()
	{
		this.setTopMargin((this.infinite ? Float.POSITIVE_INFINITY : 0));
		this.setBottomMargin((this.infinite ? Float.POSITIVE_INFINITY : 0));
		this.flagged = false;
	}
}
